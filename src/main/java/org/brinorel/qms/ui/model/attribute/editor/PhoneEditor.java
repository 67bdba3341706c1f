/*
 * Edits a phone number string through a PhoneFieldEditor. No cell editor is provided (null), so
 * the value is edited only in the field editor.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A text editor that displays a string phone number field
 * of 10 digits.
 * 
 */
public class PhoneEditor extends StringEditor 
{
	private int validateStrategy = 0;	
	
	public PhoneEditor ()
	{
		
	}
	public PhoneEditor (IWidgetSettings settings)
	{
		super (settings);
	}
	
	protected CellEditor createCellEditor (Composite parent)
	{
		return null;
	}
	
	protected QMSFieldEditor createFieldEditor (Composite parent)
	{
		return new PhoneFieldEditor (settings);
	}
}
