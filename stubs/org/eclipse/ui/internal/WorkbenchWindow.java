/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.internal;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class WorkbenchWindow implements IWorkbenchWindow {

	private final Shell shell;

	private final WorkbenchPage page;

	public WorkbenchWindow(Display display, String perspectiveId) {
		shell = new Shell(display);
		page = new WorkbenchPage(() -> perspectiveId);
	}

	public Shell getShell() {
		return shell;
	}

	public IWorkbenchPage getActivePage() {
		return page;
	}

	public boolean close() {
		shell.dispose();
		return true;
	}
}
