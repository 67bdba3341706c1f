package org.brinorel.qms.ui.model.table;

import org.eclipse.jface.viewers.TableViewer;
import org.brinorel.qms.datamodel.Question;

/**
 * A table of grid rows whose columns show questions, as the cell modifiers see it.
 */
public interface IGridTable {

	/**
	 * @return the column of the question named property, or -1 if it is not a column
	 */
	public int indexOf(String property);

	/**
	 * @return the question shown in the given table column
	 */
	public Question getQuestion(int which);

	public TableViewer getTableViewer();
}
