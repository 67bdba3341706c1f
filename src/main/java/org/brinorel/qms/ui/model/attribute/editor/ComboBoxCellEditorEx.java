package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A combo cell editor; its value is the index of the chosen item. Made without items, it gets
 * them through setItems.
 */
public class ComboBoxCellEditorEx extends ComboBoxCellEditor {

	public ComboBoxCellEditorEx(Composite parent) {
		super(parent, new String[0]);
	}

	public ComboBoxCellEditorEx(Composite parent, String[] items, int style) {
		super(parent, items, style);
	}
}
