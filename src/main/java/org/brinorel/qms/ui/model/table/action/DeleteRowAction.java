package org.brinorel.qms.ui.model.table.action;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.brinorel.qms.ui.model.table.Grid;

/**
 * Deletes the selected rows from the grid.
 */
public class DeleteRowAction extends AbstractGridAction {

	public DeleteRowAction(Grid grid) {
		super(grid);
	}

	public void run() {
		TableViewer viewer = getGrid().getTableViewer();
		int[] indices = viewer.getTable().getSelectionIndices();
		if (indices.length == 0) return;
		// GridContentProvider.remove(int[]) needs the positions in ascending order.
		Arrays.sort(indices);
		getGrid().getGridContentProvider().remove(indices);
		viewer.refresh();
		getGrid().refreshButtons();
	}
}
