/*
 * Cell editor whose button opens a TextDialog, or the subclass chosen by createDialog, on the
 * cell's String value. openDialogBox passes its default empty value and verify listener to the
 * dialog. It then opens the dialog, blocking, and returns the dialog's value on OK or null
 * otherwise. updateContents shows the value itself in the cell label, or empty text for null.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TextDialogCellEditor extends DialogCellEditor {
	private String selectedString = null;
	private String[] items;
	private Button button;
	private String title;
	private VerifyListener verifyListener;
	private String defaultEmptyValue = "";

	public TextDialogCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style);
		this.items = items;
		this.title = title;
	}
	
	public TextDialogCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}
	
	protected Object openDialogBox(Control cellEditorWindow) {
		selectedString = (String)getValue();
		TextDialog dialog = createDialog((Composite)cellEditorWindow, items, title);
		dialog.setDefaultEmptyValue(defaultEmptyValue);
		dialog.setVerifyListener(verifyListener);
		
		// A non-empty default empty value also sets the text limit to its length, overriding any
		// limit createDialog set. TimeCellEditor's blank pattern, for example, gives a limit of 5.
		if (!StringUtils.isEmpty(defaultEmptyValue)) {
			dialog.setTextLimit(defaultEmptyValue.length());
		}

		dialog.setValue(selectedString);
	
		int returnValue = dialog.open();

		if (returnValue == Dialog.OK) {
			selectedString = dialog.getValue();
		}
		else {
			// On cancel the result is null rather than the previous value; DialogCellEditor treats
			// a null result as no change.
			selectedString = null;
		}
		return selectedString;
	}
	
	/**
	 * Factory hook that subclasses override to substitute the dialog type, which can then apply
	 * its own settings before openDialogBox adds its own.
	 */
	protected TextDialog createDialog(Composite parent, String[] items, String title) {
		return new TextDialog(parent, items, title);
	}
	
	protected Button createButton(Composite parent) {
		// Keeps the button created by DialogCellEditor so getButton can expose it.
		button = super.createButton(parent);
		return button;
	}
	
	public Button getButton() {
		return button;
	}
	
	protected void updateContents(Object value) {
	    selectedString = (String)value;
		if (getDefaultLabel() == null) {
			return;
		}

		String text = null;
		if (selectedString != null) {
			text = selectedString;
		}
		else {
			text = "";
		}
		
		getDefaultLabel().setText(text);
	}

	public VerifyListener getVerifyListener() {
		return verifyListener;
	}

	public void setVerifyListener(VerifyListener verifyListener) {
		this.verifyListener = verifyListener;
	}

	public String getDefaultEmptyValue() {
		return defaultEmptyValue;
	}

	public void setDefaultEmptyValue(String defaultValue) {
		this.defaultEmptyValue = defaultValue;
	}
	
	
}
