/*
 * Read-only counterpart of the text dialog cell editor. openDialogBox opens no dialog and returns
 * the cell's current String value unchanged. The items, title and default empty value given to it
 * are only stored, and the button created by the superclass is kept for getButton.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextDialogCellEditorReadOnly extends DialogCellEditorReadOnly {
	private String selectedString = null;
	private String[] items;
	private Button button;
	private String title;
	private String defaultEmptyValue = "";

	public TextDialogCellEditorReadOnly(Composite parent, int style, String[] items, String title) {
		super(parent, style);
		this.items = items;
		this.title = title;
	}
	
	public TextDialogCellEditorReadOnly(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}
	
	/**
	 * Nothing is shown to the user. The current value is cast to String, so a value of any other
	 * type throws ClassCastException.
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		selectedString = (String)getValue();
	
		return selectedString;
	}
	
	protected TextDialog createDialog(Composite parent, String[] items, String title) {
		return new TextDialog(parent, items, title);
	}
	
	protected Button createButton(Composite parent) {
		// Keeps the superclass's button so callers can reach it through getButton.
		button = super.createButton(parent);
		return button;
	}
	
	public Button getButton() {
		return button;
	}

	

	public String getDefaultEmptyValue() {
		return defaultEmptyValue;
	}

	public void setDefaultEmptyValue(String defaultValue) {
		this.defaultEmptyValue = defaultValue;
	}
	
	
}
