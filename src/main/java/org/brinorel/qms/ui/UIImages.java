package org.brinorel.qms.ui;

import org.eclipse.swt.graphics.Image;

/**
 * The images of the org.brinorel.qms.ui plug-in, from its icons/ folder.
 */
public class UIImages {

	/**
	 * Returns the shared image of the given file name; callers must not dispose it.
	 */
	public static Image getImage(String fileName) {
		return UiPlugin.getDefault().getImage(UiPlugin.PLUGIN_ID, "icons/" + fileName);
	}
}
