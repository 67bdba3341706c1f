package org.brinorel.qms.ui.model.table.action;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.table.Grid;
import org.brinorel.qms.ui.model.table.GridContentProvider;
import org.brinorel.qms.ui.model.table.RowData;

/**
 * Adds an empty row to the grid and opens its first question column for editing. New Row
 * appends it; Insert Row puts it at the first selected row and needs a selection.
 */
public class InsertRowAction extends AbstractGridAction {

	private boolean insert;

	/**
	 * @param insert false to append the row, true to insert it at the selection
	 * @param question the grid's question, possibly null; the row is built from the answer's
	 *            column questions, so it is not needed here
	 */
	public InsertRowAction(Grid grid, boolean insert, Question question) {
		super(grid);
		this.insert = insert;
	}

	public void run() {
		TableViewer viewer = getGrid().getTableViewer();
		GridContentProvider provider = getGrid().getGridContentProvider();
		int position = provider.size();
		if (insert) {
			int[] indices = viewer.getTable().getSelectionIndices();
			if (indices.length == 0) return;
			Arrays.sort(indices);
			position = indices[0];
		}
		RowData row = provider.add(position);
		viewer.refresh();
		// This selects the row, so the buttons are refreshed too.
		viewer.editElement(row, 1);
	}
}
