/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.internal;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class WorkbenchPage implements IWorkbenchPage {

	private IPerspectiveDescriptor perspective;

	private IWorkbenchPart activePart;

	public WorkbenchPage(IPerspectiveDescriptor perspective) {
		this.perspective = perspective;
	}

	public IWorkbenchPart getActivePart() {
		return activePart;
	}

	public void activate(IWorkbenchPart part) {
		activePart = part;
	}

	public IPerspectiveDescriptor getPerspective() {
		return perspective;
	}

	public void setPerspective(IPerspectiveDescriptor perspective) {
		this.perspective = perspective;
	}
}
