package org.brinorel.qms.ui.model.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

/**
 * The grid's keys in a text field cell editor, which has the focus while it edits, so the table
 * gets no key events: the same keys as on the table. Before Tab moves on, the typed text is
 * applied as the cell's answer.
 */
public class CellEditorKeyListener extends TableKeyListener {

	private Grid grid;

	public CellEditorKeyListener(TableViewerKeyBoardSupporter keyBoardSupporter, Grid grid) {
		super(keyBoardSupporter, grid);
		this.grid = grid;
	}

	public void keyPressed(KeyEvent e) {
		if (e.keyCode == SWT.TAB) {
			grid.saveAllTextEntries();
		}
		super.keyPressed(e);
	}
}
