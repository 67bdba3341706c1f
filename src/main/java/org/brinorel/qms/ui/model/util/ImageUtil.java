/*
 * Loads SWT icon images through the UI plugin from the icons folder of a fixed bundle.
 */
package org.brinorel.qms.ui.model.util;

import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.ui.UiPlugin;

public class ImageUtil {

	public static Image getImage(String iconFileName) {
		// Callers pass a bare file name, so "a.gif" becomes "icons/a.gif".
		iconFileName = "icons/" + iconFileName;
		return UiPlugin.getDefault().getImage("org.brinorel.qms.ui.model", iconFileName);
	}

}
