package org.brinorel.qms.ui.model.table.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.brinorel.qms.ui.model.table.Grid;
import org.brinorel.qms.ui.model.table.GridContentProvider;
import org.brinorel.qms.ui.model.table.RowData;

/**
 * Moves the selected rows down by one. Nothing moves when the last row is selected.
 */
public class MoveDownAction extends AbstractGridAction {

	public MoveDownAction(Grid grid) {
		super(grid);
	}

	public void run() {
		TableViewer viewer = getGrid().getTableViewer();
		GridContentProvider provider = getGrid().getGridContentProvider();
		int[] indices = viewer.getTable().getSelectionIndices();
		Arrays.sort(indices);
		if (indices.length == 0 || indices[indices.length - 1] == provider.size() - 1) return;
		List<RowData> moved = new ArrayList<RowData>();
		// From the bottom up: top down, a moved row would land on the index of the next one to move.
		for (int i = indices.length - 1; i >= 0; i--) {
			RowData row = provider.remove(indices[i]);
			provider.add(indices[i] + 1, row);
			moved.add(row);
		}
		viewer.refresh();
		// Selecting the moved rows refreshes the buttons.
		viewer.setSelection(new StructuredSelection(moved));
	}
}
