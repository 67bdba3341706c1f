package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener;

/**
 * A cell editor that has combination of a date field and a button. When the
 * button is pressed, a date dialog pops up.
 * 
 * 
 */
public class DateDialogCellEditor extends TextDialogCellEditor {

	public DateDialogCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style, items, title);
		// Check the typed input against the date format.
		setVerifyListener( new DateVerifyListener() );
		// The MM-dd-yyyy shape with blanks. DateDialog treats text equal to it as no date.
		setDefaultEmptyValue("  -  -    ");
	}
	
	/**
	 * Creates a date dialog cell editor parented by the given control.
	 * @param parent The control that is used to parent the popup.
	 */
	public DateDialogCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}

	/**
	 * Hook that makes the popup a DateDialog with the calendar image.
	 */
	protected TextDialog createDialog(Composite parent, String[] items, String title) {
		return new DateDialog(parent, items, title);
	}
}
