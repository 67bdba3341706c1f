package org.brinorel.qms.ui.model.table;

/**
 * A grid window: a grid table whose rows come from a GridContentProvider.
 */
public interface IGrid extends IGridTable {

	public GridContentProvider getGridContentProvider();
}
