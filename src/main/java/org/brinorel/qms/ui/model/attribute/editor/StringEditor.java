/*
 * Collects text options for a string attribute, which are text limit, trim, upper case,
 * editability and validation strategy. For a table cell it returns a plain TextCellEditor. For a
 * form it builds a StringFieldEditorEx and copies these options into it at creation, so setters
 * here reach only editors created afterwards.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class StringEditor extends ValueEditor {

	/**
	 * Sentinel value meaning no limit; when textLimit equals it, createFieldEditor does not
	 * forward a limit.
	 */
	public static int UNLIMITED = -1;

	private int textLimit = UNLIMITED;
	private boolean enableUpperCase = false;
	private boolean enableTrim = false;
	private boolean editable = true;
	/**
	 * StringFieldEditor.setValidateStrategy asserts the value is one of its two strategy
	 * constants.
	 */
	private int validateStrategy = 0;

	

	public StringEditor() {
	}
	
	public StringEditor(IWidgetSettings settings){
		super(settings);
		setEditable(true);
	} 
 
	@Override
	protected CellEditor createCellEditor(Composite parent) {
		return new TextCellEditor(parent, SWT.NONE);
	}
	
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent){
	 
		StringFieldEditorEx fieldEditor = new StringFieldEditorEx(settings);
		fieldEditor.setEditable(editable);

		// The limit is forwarded only when it differs from UNLIMITED; otherwise the field editor
		// keeps its own default.
		if( textLimit != UNLIMITED )
		fieldEditor.setTextLimit( textLimit );
		// In StringFieldEditor these flags act on read: with both enabled, " ab " is returned as
		// "AB".
		fieldEditor.setEnableTrim(enableTrim);
		fieldEditor.setEnableUpperCase(enableUpperCase);
		fieldEditor.setValidateStrategy(validateStrategy);
		return fieldEditor;
	}	

	public int getTextLimit() {
		return textLimit;
	}

	/**
	 * Stored only; an editor that already exists keeps its earlier limit.
	 */
	public void setTextLimit(int limit) {
		this.textLimit = limit;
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
		return this.editable;
	}

	/**
	 * Stored only; an editor that already exists is not updated.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		
	}

}
