package org.brinorel.qms.ui.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * The default settings on a white background, for widgets placed on white panels such as the
 * calendar pop-up.
 */
public class WhiteSettings extends DefaultSettings {

	public Color getColor(String key) {
		if (key.equals("Label.Background")) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		}
		return super.getColor(key);
	}

	public void setupControl(Control control) {
		super.setupControl(control);
		control.setBackground(getColor("Label.Background"));
	}
}
