package org.brinorel.qms.ui.model.table.action;

import org.brinorel.qms.ui.model.table.GridReadOnly;

/**
 * Closes the read-only grid, which verifies it first.
 */
public class CloseActionReadOnly extends AbstractGridActionReadOnly {

	public CloseActionReadOnly(GridReadOnly grid) {
		super(grid);
	}

	public void run() {
		getGrid().quit();
	}
}
