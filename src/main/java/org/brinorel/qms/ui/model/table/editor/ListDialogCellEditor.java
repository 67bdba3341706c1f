/*
 * Cell editor whose button opens a ListDialog on the cell's current String[] value and returns the
 * strings chosen there. openDialogBox hands the current value to the dialog. It replaces the
 * selection only when the dialog closes with OK. If anything inside the try fails, the stack trace
 * is printed and the previous selection is returned. updateContents does not list the strings in
 * the cell label; it shows a fixed marker text when at least one is selected.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ListDialogCellEditor extends DialogCellEditor {
	private String[] selectedStrings;
	private String[] items;
	private Button button;
	private String title;
	
	public ListDialogCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style);
		this.items = items;
		this.title = title;
	}
	
	public ListDialogCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}
	
	protected Object openDialogBox(Control cellEditorWindow) {
		// The value must be a String[] or null; any other type throws ClassCastException here,
		// before the try block can catch it.
		selectedStrings = (String[])getValue();
		ListDialog dialog = new ListDialog((Composite)cellEditorWindow, items, title);

		try {
			dialog.setSelectedItems(selectedStrings);
		
			int returnValue = dialog.open();
	
			if (returnValue == Dialog.OK) {
				selectedStrings = dialog.getSelectedItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cancel and failures both return the selection read at the start, not null.
		return selectedStrings;
	}
	
	protected Button createButton(Composite parent) {
		button = super.createButton(parent);
		return button;
	}
	
	public Button getButton() {
		return button;
	}
	
	protected void updateContents(Object value) {
		selectedStrings = (String[])value;
		if (getDefaultLabel() == null) {
			return;
		}

		String text = null;
		// A null array and a zero-length array both leave the label blank.
		if (selectedStrings != null && selectedStrings.length > 0) {
			text = "Entered";
		}
		else {
			text = "";
		}
		
		getDefaultLabel().setText(text);
	}

}
