/*
 * Base of the read-only grid's actions, which keeps the GridReadOnly given at construction and
 * hands it to subclasses through getGrid.
 */
package org.brinorel.qms.ui.model.table.action;

import org.eclipse.jface.action.Action;
import org.brinorel.qms.ui.model.table.GridReadOnly;

/**
 * An action of the GridReadOnly window.
 */
public abstract class AbstractGridActionReadOnly extends Action {

	private GridReadOnly grid;

	protected AbstractGridActionReadOnly(GridReadOnly grid) {
		this.grid = grid;
	}

	protected GridReadOnly getGrid() {
		return grid;
	}
}
