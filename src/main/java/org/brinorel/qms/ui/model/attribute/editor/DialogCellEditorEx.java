package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.model.table.editor.TextAreaDialogCellEditor;
import org.brinorel.qms.ui.model.table.editor.TextDialog;

/**
 * The cell editor of a note: its button opens the note dialog of the grid (4000 characters),
 * titled with the label text of the property editor that made it.
 */
public class DialogCellEditorEx extends TextAreaDialogCellEditor {
	private IPropertyEditor propertyEditor;

	public DialogCellEditorEx(Composite parent, int style) {
		super(parent, style, null, null);
	}

	public void setPropertyEditor(IPropertyEditor propertyEditor) {
		this.propertyEditor = propertyEditor;
	}

	/**
	 * The shell needs a title, so a missing label gives an empty one.
	 */
	@Override
	protected TextDialog createDialog(Composite parent, String[] items, String title) {
		String label = propertyEditor == null ? null : propertyEditor.getLabelText();
		return super.createDialog(parent, items, label == null ? "" : label);
	}
}
