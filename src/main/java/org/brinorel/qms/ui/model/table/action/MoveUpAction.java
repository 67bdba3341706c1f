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
 * Moves the selected rows up by one. Nothing moves when the first row is selected.
 */
public class MoveUpAction extends AbstractGridAction {

	public MoveUpAction(Grid grid) {
		super(grid);
	}

	public void run() {
		TableViewer viewer = getGrid().getTableViewer();
		int[] indices = viewer.getTable().getSelectionIndices();
		Arrays.sort(indices);
		if (indices.length == 0 || indices[0] == 0) return;
		GridContentProvider provider = getGrid().getGridContentProvider();
		List<RowData> moved = new ArrayList<RowData>();
		for (int index : indices) {
			// remove and add keep every question's rows aligned with the grid rows.
			RowData row = provider.remove(index);
			provider.add(index - 1, row);
			moved.add(row);
		}
		viewer.refresh();
		// Selecting the moved rows refreshes the buttons.
		viewer.setSelection(new StructuredSelection(moved));
	}
}
