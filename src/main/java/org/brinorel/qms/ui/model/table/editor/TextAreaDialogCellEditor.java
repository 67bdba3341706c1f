/*
 * Text dialog cell editor that opens a multi-line TextAreaDialog instead of a plain TextDialog and
 * caps its input at 4000 characters.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class TextAreaDialogCellEditor extends TextDialogCellEditor {
	public TextAreaDialogCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style, items, title);
	}
	
	public TextAreaDialogCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}
	
	protected TextDialog createDialog(Composite parent, String[] items, String title) {
		TextDialog dialog = new TextAreaDialog(parent, items, title);
		// openDialogBox replaces this limit with the default empty value's length whenever that
		// value is non-empty.
		dialog.setTextLimit(4000);
		return dialog;
	}
}
