/*
 * Supplies a dialog-based cell editor and a note field editor for a value. The field editor copies
 * the text limit and validation strategy when it is built, so both must be set before
 * createFieldEditor runs; changing them afterwards does not reach an editor that already exists.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class NoteEditor extends ValueEditor 
{
	
	public NoteEditor (IWidgetSettings settings)
	{
		super (settings);
	}
	
	protected CellEditor createCellEditor (Composite parent)
	{
		DialogCellEditorEx cellEditor = new DialogCellEditorEx (parent, SWT.NONE);
		// The cell editor keeps a reference back to this editor.
		cellEditor.setPropertyEditor (this);
		return cellEditor;
	}
	
	protected QMSFieldEditor createFieldEditor(Composite parent) 
	{		
		NoteFieldEditor fieldEditor = new NoteFieldEditor(settings);
		// With the default of UNLIMITED (-1), the field editor keeps its own limit.
		if (this.textLimit != UNLIMITED) fieldEditor.setTextLimit(textLimit);
		fieldEditor.setValidateStrategy(this.validateStrategy);	
		return fieldEditor;
		
	}

	public static int UNLIMITED = -1;
	
	private int textLimit = UNLIMITED;
	
	public int getTextLimit() 
	{
		return textLimit;
	}

	public void setTextLimit(int textLimit) 
	{
		this.textLimit = textLimit;
	}

	/**
	 * Passed through unchanged to each field editor; 0 unless set.
	 */
	private int validateStrategy = 0;
	public int getValidateStrategy() {
		return validateStrategy;
	}
	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}
}
