/*
 * Text dialog cell editor for HH:MM times. Each dialog it opens gets a TimeVerifyListener and
 * TimeCellEditor's blank pattern as its default empty value, which also limits the dialog's text
 * to five characters.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.model.attribute.editor.TimeVerifyListener;

public class TimeDialogCellEditor extends TextDialogCellEditor {
	public TimeDialogCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style, items, title);
		
		// Stored once here; openDialogBox passes both to every dialog it opens.
		setVerifyListener(new TimeVerifyListener());
		setDefaultEmptyValue(TimeCellEditor.DEFAULT_VALUE);		
	}
	
	public TimeDialogCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}
}
