package org.brinorel.qms.ui.model.table.action;

import org.eclipse.jface.action.Action;
import org.brinorel.qms.ui.model.table.Grid;

/**
 * An action of the Grid window. Grid's delegates such as delete() call run() whether or not the
 * action is enabled, so each run() checks its own preconditions.
 */
public abstract class AbstractGridAction extends Action {

	private Grid grid;

	protected AbstractGridAction(Grid grid) {
		this.grid = grid;
	}

	protected Grid getGrid() {
		return grid;
	}
}
