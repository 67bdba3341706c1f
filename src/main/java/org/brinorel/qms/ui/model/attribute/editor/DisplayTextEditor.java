/*
 * Configures display-text values: it keeps flags for editability, trimming, upper-casing and a
 * validation strategy, and copies them into a DisplayTextFieldEditor whenever createFieldEditor
 * builds one. Table cells get a plain single-line TextCellEditor instead. Because the flags are
 * copied only at creation, they must be set before the field editor is built.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class DisplayTextEditor extends ValueEditor
{
	public static int UNLIMITED = -1;
	
	/**
	 * Starts at UNLIMITED and is only stored and returned here.
	 */
	private int textLimit = UNLIMITED;
	
	private boolean enableUpperCase = false;
	
	private boolean enableTrim = false;
	
	private boolean editable = true;
	
	private int validateStrategy = 0;
	
	public DisplayTextEditor()
	{
		super();
	}
	
	public DisplayTextEditor( IWidgetSettings settings )
	{
		super(settings);
		setEditable(true);
	}

	protected CellEditor createCellEditor( Composite parent )
	{
		// SWT.NONE adds no extra style bits to the text cell.
		return new TextCellEditor( parent, SWT.NONE );
	}
	
	protected QMSFieldEditor createFieldEditor(Composite composite)
	{
		DisplayTextFieldEditor fieldEditor;
		
		// Each call builds a new field editor; a setter called afterwards does not reach an editor
		// that already exists.
		fieldEditor = new DisplayTextFieldEditor(settings);
		fieldEditor.setEditable(editable);
		fieldEditor.setEnableTrim(enableTrim);
		fieldEditor.setEnableUpperCase(enableUpperCase);
		fieldEditor.setValidateStrategy(validateStrategy);
		return fieldEditor;
	}

	public int getTextLimit()
	{
		return textLimit;
	}

	public void setTextLimit( int textLimit )
	{
		this.textLimit = textLimit;
	}

	public boolean isEnableTrim() {
		return enableTrim;
	}

	public void setEnableTrim(boolean enableTrim) {
		this.enableTrim = enableTrim;
	}
	
	public boolean isEnableUpperCase() {
		return enableUpperCase;
	}

	public void setEnableUpperCase(boolean enableUpperCase) {
		this.enableUpperCase = enableUpperCase;
	}
	
	public int getValidateStrategy() {
		return validateStrategy;
	}

	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
