/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.internal;

import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;

public class PartSite implements IWorkbenchPartSite {

	private final PartPane pane;

	public PartSite(PartPane pane) {
		this.pane = pane;
	}

	public PartPane getPane() {
		return pane;
	}

	public IWorkbenchPartReference getPartReference() {
		return pane.getPartReference();
	}

	public String getId() {
		return getPartReference().getId();
	}
}
