package org.brinorel.qms.ui.model.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Keeps Tab and Shift+Tab from moving the focus out of the grid table or its text cell editor,
 * so that the key reaches their key listeners as a key event, which move to another cell.
 */
public class CellEditorTraverseListener implements TraverseListener {

	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			e.doit = false;
		}
	}
}
