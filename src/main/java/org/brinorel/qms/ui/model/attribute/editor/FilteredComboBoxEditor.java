/*
 * Specializes the combo box editor so that form fields use a FilteredComboBoxFieldEditor built
 * from the shared settings, while createCellEditor returns null instead of a cell editor.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class FilteredComboBoxEditor extends ComboBoxEditor
{
	public FilteredComboBoxEditor( IWidgetSettings settings )
	{
		super(settings);
	}
	
	protected CellEditor createCellEditor(Composite parent)
	{
		return null;
	}
	
	protected QMSFieldEditor createFieldEditor(Composite composite)
	{
		return new FilteredComboBoxFieldEditor(settings);
	}
}
