package org.brinorel.qms.util;

import org.eclipse.ui.PlatformUI;

public class PerspectiveUtils {

	/**
	 * @return the id of the perspective shown by the active workbench page
	 */
	public static String getCurrentPerspectiveId() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
	}
}
