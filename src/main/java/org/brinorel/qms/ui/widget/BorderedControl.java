package org.brinorel.qms.ui.widget;

import org.brinorel.qms.ui.Insets;
import org.brinorel.qms.ui.widget.border.Border;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A wrapper that holds one control and paints a border around it. The child fills the wrapper
 * inside the border's insets; disposing the wrapper disposes the child.
 */
public class BorderedControl extends Composite {

	private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

	private Border border;
	private Color borderColor;

	/**
	 * @param border
	 *            the border to paint; null paints none
	 */
	public BorderedControl(Composite parent, int style, Border border) {
		super(parent, style);
		this.border = border;
		setLayout(new BorderLayout());
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				if (BorderedControl.this.border != null) {
					BorderedControl.this.border.paint(e.gc, getClientArea(), borderColor);
				}
			}
		});
	}

	/**
	 * Swaps the border, for example between the enabled and the disabled one; null removes it.
	 */
	public void setBorder(Border border) {
		this.border = border;
		layout(true);
		redraw();
	}

	/**
	 * Paints the border's line in color instead of the border's own color.
	 */
	public void setBorderColor(Color color) {
		borderColor = color;
		redraw();
	}

	private Insets getInsets() {
		return border == null ? NO_INSETS : border.getInsets();
	}

	/**
	 * Places the child inside the insets. The child's size comes from its own size, or from the
	 * width and height hints of the GridData that callers set on it.
	 */
	private class BorderLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Insets in = getInsets();
			Point size = new Point(0, 0);
			Control[] children = getChildren();
			if (children.length > 0) {
				int width = wHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, wHint - in.left - in.right);
				int height = hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - in.top - in.bottom);
				Object data = children[0].getLayoutData();
				if (data instanceof GridData) {
					GridData gd = (GridData) data;
					if (width == SWT.DEFAULT) {
						width = gd.widthHint;
					}
					if (height == SWT.DEFAULT) {
						height = gd.heightHint;
					}
				}
				size = children[0].computeSize(width, height, flushCache);
			}
			return new Point(size.x + in.left + in.right, size.y + in.top + in.bottom);
		}

		protected void layout(Composite composite, boolean flushCache) {
			Insets in = getInsets();
			Rectangle area = getClientArea();
			for (Control child : getChildren()) {
				child.setBounds(area.x + in.left, area.y + in.top, Math.max(0, area.width - in.left - in.right),
						Math.max(0, area.height - in.top - in.bottom));
			}
		}
	}
}
