package org.brinorel.qms.ui.model.table;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationListener;
import org.eclipse.jface.viewers.ColumnViewerEditorDeactivationEvent;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.brinorel.qms.ui.model.table.editor.TextFieldCellEditor;

/**
 * Keyboard support for the grid table: Tab and Shift+Tab open the next or previous editable
 * cell, row by row. Tab past the last cell of the last row runs the append row action.
 */
public class TableViewerKeyBoardSupporter {

	private TableViewer viewer;

	private IAction appendRowAction;

	/** The column of the cell last opened for editing. */
	private int lastEditedColumn = 1;

	private TableKeyListener keyListener;

	private CellEditorTraverseListener traverseListener = new CellEditorTraverseListener();

	private ColumnViewerEditorActivationListener activationListener = new ColumnViewerEditorActivationListener() {

		public void beforeEditorActivated(ColumnViewerEditorActivationEvent event) {
			lastEditedColumn = ((ViewerCell) event.getSource()).getColumnIndex();
		}

		public void afterEditorActivated(ColumnViewerEditorActivationEvent event) {
		}

		public void beforeEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
		}

		public void afterEditorDeactivated(ColumnViewerEditorDeactivationEvent event) {
		}
	};

	private Grid grid;

	public TableViewerKeyBoardSupporter(TableViewer viewer, Grid grid) {
		this.viewer = viewer;
		this.grid = grid;
		this.keyListener = new TableKeyListener(this, grid);
	}

	public void setAppendRowAction(IAction appendRowAction) {
		this.appendRowAction = appendRowAction;
	}

	public void setLastEditedColumn(int column) {
		this.lastEditedColumn = column;
	}

	/**
	 * Registers the key handling on the table and on the cell editors, and follows the cell
	 * being edited. The cell editors must be set first. A text field cell editor takes the grid's
	 * keys; the others take Tab and Shift+Tab only, on the control that has the focus while they
	 * edit: a drop-down's combo, which passes its text's keys on and keeps its arrow keys, or a
	 * dialog cell's button, the last child of its control.
	 */
	public void startSupport() {
		Table table = viewer.getTable();
		table.addTraverseListener(traverseListener);
		table.addKeyListener(keyListener);
		for (CellEditor editor : viewer.getCellEditors()) {
			if (editor instanceof TextFieldCellEditor) {
				((TextFieldCellEditor) editor).addTraverseListener(traverseListener);
				((TextFieldCellEditor) editor).addKeyListener(new CellEditorKeyListener(this, grid));
			} else if (editor != null) {
				Control control = editor.getControl();
				if (editor instanceof DialogCellEditor) {
					Control[] children = ((Composite) control).getChildren();
					control = children[children.length - 1];
				}
				control.addTraverseListener(traverseListener);
				control.addKeyListener(new TableKeyListener(this, null));
			}
		}
		viewer.getColumnViewerEditor().addEditorActivationListener(activationListener);
	}

	/**
	 * Opens the next editable cell after the one last edited.
	 */
	public void editNextPossible() {
		editNextPossible(lastEditedColumn);
	}

	/**
	 * Opens the next editable cell after the given column of the selected row, or the first one
	 * of the grid when no row is selected.
	 */
	public void editNextPossible(int column) {
		int row = viewer.getTable().getSelectionIndex();
		if (row < 0) {
			row = 0;
			column = -1;
		}
		move(row, column, 1);
	}

	/**
	 * Opens the editable cell before the one last edited, if there is one.
	 */
	public void editPrevPossible() {
		move(viewer.getTable().getSelectionIndex(), lastEditedColumn, -1);
	}

	/**
	 * Walks the cells from the given one in reading order, forwards or backwards by step, and
	 * opens the first with a cell editor that the cell modifier allows.
	 */
	private void move(int row, int column, int step) {
		int columns = viewer.getCellEditors().length;
		int cells = viewer.getTable().getItemCount() * columns;
		for (int cell = row * columns + column + step; cell >= 0 && cell < cells; cell += step) {
			Object element = viewer.getElementAt(cell / columns);
			String property = (String) viewer.getColumnProperties()[cell % columns];
			if (viewer.getCellEditors()[cell % columns] != null && viewer.getCellModifier().canModify(element, property)) {
				viewer.editElement(element, cell % columns);
				return;
			}
		}
		if (step > 0 && appendRowAction != null) {
			appendRowAction.run();
		}
	}

	/**
	 * This runs after the grid's shell is disposed, when the table may be gone.
	 */
	public void dispose() {
		if (!viewer.getTable().isDisposed()) {
			viewer.getTable().removeKeyListener(keyListener);
			viewer.getTable().removeTraverseListener(traverseListener);
		}
		viewer.getColumnViewerEditor().removeEditorActivationListener(activationListener);
	}
}
