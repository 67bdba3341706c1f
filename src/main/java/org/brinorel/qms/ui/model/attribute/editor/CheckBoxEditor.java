/*
 * Edits a boolean value, in a table cell as a read-only true/false combo and on a form through a
 * CheckBoxFieldEditor labelled with this editor's label text.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class CheckBoxEditor extends ValueEditor {

	public CheckBoxEditor() {
		super();
	}
	
	public CheckBoxEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected CellEditor createCellEditor(Composite parent) {
		return new CheckBoxCellEditorEx(parent, SWT.READ_ONLY | SWT.NULL);
	}
	
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		CheckBoxFieldEditor fieldEditor = new CheckBoxFieldEditor(settings);
		fieldEditor.setLabelText(getLabelText());
		return fieldEditor;
	}
}
