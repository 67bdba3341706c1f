package org.brinorel.qms.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Factory methods for the widgets the editors and dialogs lay out in grids.
 */
public class WidgetToolkit {

	/**
	 * Returns the width in pixels of chars average characters in the control's font, or
	 * SWT.DEFAULT when chars is negative (no limit).
	 */
	public static int stringWidth(Control control, int chars) {
		if (chars < 0) {
			return SWT.DEFAULT;
		}
		GC gc = new GC(control);
		try {
			return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth() * chars);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Creates a titled group whose GridLayout has numColumns columns; the group fills the width
	 * and spans hspan columns of its parent's grid.
	 */
	public static Group createGroup(Composite parent, String text, int numColumns, int hspan) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(text);
		group.setLayout(new GridLayout(numColumns, false));
		group.setLayoutData(fill(hspan));
		return group;
	}

	/**
	 * Creates a composite whose layout is a GridLayout of numColumns columns; the composite fills
	 * the width and spans hspan columns of its parent's grid.
	 */
	public static Composite createComposite(Composite parent, int numColumns, int hspan) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(numColumns, false));
		composite.setLayoutData(fill(hspan));
		return composite;
	}

	/**
	 * Creates a label with the given text and a GridData of the given GridData style.
	 */
	public static Label createLabel(Composite parent, String text, int gridDataStyle) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(gridDataStyle));
		return label;
	}

	private static GridData fill(int hspan) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = hspan;
		return gd;
	}
}
