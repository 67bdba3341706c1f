package org.brinorel.qms.ui.model.table;

import java.util.List;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.brinorel.qms.datamodel.Answer;

/**
 * The cell modifier and label provider of the Grid table viewer: the read-only grid's, which
 * edits cells as well. Only the values handed to combo box cell editors differ, since the
 * read-only grid edits every cell as text.
 */
public class GridCellModifier extends GridCellModifierReadOnly {

	private Grid grid;

	public GridCellModifier(Grid grid) {
		super(grid);
		this.grid = grid;
	}

	/**
	 * A combo box cell editor (RADIO and CHECKBOX columns) takes the index of the cell's answer
	 * among the question's answers, which modify maps back; -1 for an empty cell.
	 */
	public Object getValue(Object element, String property) {
		int columnIndex = grid.indexOf(property);
		if (grid.getTableViewer().getCellEditors()[columnIndex] instanceof ComboBoxCellEditor) {
			List<Answer> selected = ((RowData) element).get(property).getSelected();
			return selected.isEmpty() ? -1 : grid.getQuestion(columnIndex).getAnswer().indexOf(selected.get(0));
		}
		return super.getValue(element, property);
	}
}
