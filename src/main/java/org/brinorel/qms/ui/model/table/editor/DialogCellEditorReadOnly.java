package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the read-only dialog cell editors of the read-only grid: the cell shows its value and
 * the button calls openDialogBox, which subclasses implement without changing the value.
 */
public abstract class DialogCellEditorReadOnly extends DialogCellEditor {

	public DialogCellEditorReadOnly(Composite parent, int style) {
		super(parent, style);
	}
}
