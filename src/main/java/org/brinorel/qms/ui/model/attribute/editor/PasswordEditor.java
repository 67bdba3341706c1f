/*
 * Edits a string as a password. No cell editor is provided (null), and the field editor is one
 * that masks the typed characters.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class PasswordEditor extends StringEditor 
{
	public PasswordEditor ()
	{
	
	}
	public PasswordEditor (IWidgetSettings settings)
	{
		super (settings);
	}
	
	protected CellEditor createCellEditor (Composite parent)
	{
		return null;
	}
	
	protected QMSFieldEditor createFieldEditor (Composite parent)
	{
		return new PasswordFieldEditor(settings);
	}
}
