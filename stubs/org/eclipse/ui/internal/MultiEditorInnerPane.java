/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.internal;

import org.eclipse.ui.IWorkbenchPartReference;

/** The pane of one editor inside a multi-editor; its parent pane holds the multi-editor's reference. */
public class MultiEditorInnerPane extends PartPane {

	private final PartPane parentPane;

	public MultiEditorInnerPane(PartPane parentPane, IWorkbenchPartReference partReference) {
		super(partReference);
		this.parentPane = parentPane;
	}

	public PartPane getParentPane() {
		return parentPane;
	}
}
