package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * An editor whose value is edited through a radio array field editor,
 * with a combo box cell editor.
 * 
 *
 */
public class RadioArrayEditor extends ValueEditor {
	
	public RadioArrayEditor() {
		
	}
	
	public RadioArrayEditor(IWidgetSettings settings) {
		super(settings);
	}
	
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		// Passes this editor's settings so that label formatting matches. The parent is not used
		// here.
		return new RadioArrayFieldEditor(settings);
	}
	
	@Override
	protected CellEditor createCellEditor(Composite parent) {
		 return new ComboBoxCellEditorEx(parent);
	}
}
