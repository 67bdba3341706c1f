/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;

public interface IWorkbench {

	Display getDisplay();

	IWorkbenchWindow getActiveWorkbenchWindow();

	/** Opens a new window, on a new Shell, showing the given perspective; it becomes the active one. */
	IWorkbenchWindow openWorkbenchWindow(String perspectiveId, IAdaptable input);
}
