package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.datamodel.Question;

/**
 * A cell editor that allows the user to select a date and time. 
 * 
 */
public class DateTimeDialogCellEditor extends DialogCellEditor {
	/**
	 * The empty date mask followed by an empty time mask. The adapter stores no answer for it.
	 */
	public static final String DEFAULT_VALUE = "  -  -       :  ";
	private Question question;
	private Button button;
	public DateTimeDialogCellEditor(Composite parent, int style,Question question) {
		super(parent, style);
		this.question = question;
	}
	
	public DateTimeDialogCellEditor(Composite parent,Question question) {
		this(parent, SWT.NONE,question);
	}
	
	/**
	 * Returns null on cancel. DialogCellEditor then leaves the cell value unchanged, while a
	 * non-null result is applied.
	 */
	protected Object openDialogBox(Control cellEditorWindow) {
		// Get the text from label & set it to the Dialog.
		String selectedString = (String)getValue();
		DateTimeDialog dialog = new DateTimeDialog((Composite)cellEditorWindow,question);
		dialog.setSelectedDateTime(selectedString);
		int returnValue = dialog.open();
		if (returnValue == Dialog.OK) {
			selectedString = dialog.getSelectedDateTime();
			setValue(selectedString);
		} else {
			selectedString = null;
		}
		return selectedString;
	}
	
	@Override
    protected Button createButton(Composite parent) {
        // Kept so callers can reach the button through getButton.
        button = super.createButton(parent);
        return button;
    }
	public Button getButton(){
		return button;
	}
	protected void updateContents(Object value) {
		// Updates the contents of this cell editor's primary control from the 
		// new value of this cell editor.
		String selectedString = (String) value;
		// Nothing to update when there is no default label. A null value is shown as empty text.
		if (getDefaultLabel() == null) {
			return;
		}
		String text = null;
		if (selectedString != null) {
			text = selectedString;
		} else {
			text = "";
		}
		getDefaultLabel().setText(text);
	}
}
