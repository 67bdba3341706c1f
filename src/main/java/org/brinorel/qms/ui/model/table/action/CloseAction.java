package org.brinorel.qms.ui.model.table.action;

import org.brinorel.qms.ui.model.table.Grid;

/**
 * Closes the grid through Grid.quit(), which verifies it and keeps a grid with error edits open.
 */
public class CloseAction extends AbstractGridAction {

	public CloseAction(Grid grid) {
		super(grid);
	}

	/**
	 * Text typed in a text field cell is applied first: a toolbar button takes no focus from it.
	 */
	public void run() {
		getGrid().saveAllTextEntries();
		getGrid().quit();
	}
}
