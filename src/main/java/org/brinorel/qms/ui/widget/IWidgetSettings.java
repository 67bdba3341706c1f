package org.brinorel.qms.ui.widget;

import org.brinorel.qms.ui.widget.border.Border;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;

/**
 * The look of the editors' widgets, by key: "Text.Style", "Text.Background", "Label.Font.Bold",
 * "Text.Border" and so on. The settings own the colors, fonts and cursors they return; callers
 * must not dispose them.
 */
public interface IWidgetSettings {

	/**
	 * Returns the SWT style bits for key, or -1 when the key has no style.
	 */
	int getStyle(String key);

	/** Returns the color for key, or null when there is none. */
	Color getColor(String key);

	/** Returns the font for key, or null when there is none. */
	Font getFont(String key);

	/** Returns the border for key, or null when the control gets no border. */
	Border getBorder(String key);

	/** Returns the cursor for key, or null when there is none. */
	Cursor getCursor(String key);

	/**
	 * Gives a newly made control the defaults of its kind.
	 */
	void setupControl(Control control);
}
