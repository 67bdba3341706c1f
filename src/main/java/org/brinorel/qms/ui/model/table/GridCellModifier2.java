package org.brinorel.qms.ui.model.table;

import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;

/**
 * The label provider of the inline table of a GridFieldEditor: the same as the read-only grid
 * field editor's.
 */
public class GridCellModifier2 extends GridCellModifierReadOnly2 {

	public GridCellModifier2(GridFieldEditor grid) {
		super(grid);
	}
}
