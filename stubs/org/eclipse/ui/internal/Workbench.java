/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.internal;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

public final class Workbench implements IWorkbench {

	private static final Workbench INSTANCE = new Workbench();

	private IWorkbenchWindow activeWindow;

	public static Workbench getInstance() {
		return INSTANCE;
	}

	public Display getDisplay() {
		return Display.getDefault();
	}

	public IWorkbenchWindow getActiveWorkbenchWindow() {
		return activeWindow;
	}

	public IWorkbenchWindow openWorkbenchWindow(String perspectiveId, IAdaptable input) {
		final WorkbenchWindow window = new WorkbenchWindow(getDisplay(), perspectiveId);
		window.getShell().addDisposeListener(e -> {
			if (activeWindow == window)
				activeWindow = null;
		});
		activeWindow = window;
		return window;
	}
}
