/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.Workbench;

public final class PlatformUI {

	private PlatformUI() {
	}

	public static IWorkbench getWorkbench() {
		return Workbench.getInstance();
	}

	public static Display createDisplay() {
		return Display.getDefault();
	}
}
