package org.brinorel.qms.ui.widget.border;

import org.brinorel.qms.ui.Insets;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A border that a BorderedControl paints around the control it holds.
 */
public interface Border {

	/**
	 * The space the border takes on each side, between the edge of the BorderedControl and its
	 * child.
	 */
	Insets getInsets();

	/**
	 * Paints the border into bounds, the whole area of the BorderedControl.
	 * 
	 * @param color
	 *            the line color to use in place of the border's own, or null
	 */
	void paint(GC gc, Rectangle bounds, Color color);
}
