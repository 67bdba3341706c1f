package org.brinorel.qms.ui.widget.border;

import org.brinorel.qms.ui.Insets;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A one-pixel line around a form field, with the space inside the insets filled with a background
 * color.
 */
public class FormControlBorder implements Border {

	private Color lineColor;
	private Color background;
	private Insets insets;

	public FormControlBorder(Color lineColor, Color background, Insets insets) {
		this.lineColor = lineColor;
		this.background = background;
		this.insets = insets;
	}

	public Insets getInsets() {
		return insets;
	}

	public void paint(GC gc, Rectangle bounds, Color color) {
		gc.setBackground(background);
		gc.fillRectangle(bounds);
		gc.setForeground(color != null ? color : lineColor);
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}
}
