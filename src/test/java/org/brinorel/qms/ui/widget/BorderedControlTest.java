package org.brinorel.qms.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brinorel.qms.ui.Insets;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.border.FormControlBorder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class BorderedControlTest {

	/** TextAreaDialog sizes its text through the GridData it sets on the text inside the wrapper. */
	@Test
	void childSitsInsideTheBorderAtItsGridDataSize() {
		Shell shell = HostFixture.newShell();
		try {
			Color color = shell.getBackground();
			BorderedControl bc = new BorderedControl(shell, SWT.NONE,
					new FormControlBorder(color, color, new Insets(3, 2, 4, 1)));
			Composite child = new Composite(bc, SWT.NONE);
			GridData gd = new GridData();
			gd.widthHint = 600;
			gd.heightHint = 100;
			child.setLayoutData(gd);
			assertEquals(new Point(603, 107), bc.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			bc.setSize(603, 107);
			bc.layout();
			assertEquals(new Rectangle(2, 3, 600, 100), child.getBounds());

			bc.setBorder(null);
			assertEquals(new Rectangle(0, 0, 603, 107), child.getBounds());
		} finally {
			shell.dispose();
		}
	}

	/** StringFieldEditor passes its unlimited width, -1, and puts the result in a width hint. */
	@Test
	void toolkitSizesAndLayouts() {
		Shell shell = HostFixture.newShell();
		try {
			Text text = new Text(shell, SWT.SINGLE);
			assertEquals(SWT.DEFAULT, WidgetToolkit.stringWidth(text, -1));
			assertTrue(WidgetToolkit.stringWidth(text, 10) > WidgetToolkit.stringWidth(text, 5));
			assertTrue(WidgetToolkit.createComposite(shell, 5, 1).getLayout() instanceof GridLayout);
		} finally {
			shell.dispose();
		}
	}
}
