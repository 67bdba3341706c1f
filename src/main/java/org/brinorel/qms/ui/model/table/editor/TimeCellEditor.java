/*
 * Text cell editor for a time typed into a fixed HH:MM pattern. The field starts with
 * DEFAULT_VALUE, is limited to its length, and a TimeVerifyListener filters the input.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.model.attribute.editor.TimeVerifyListener;

public class TimeCellEditor extends TextCellEditor {
	/**
	 * TimeDialogCellEditor also uses this as its default empty value, which TextDialogCellEditor
	 * turns into a text limit of 5.
	 */
	public static final String DEFAULT_VALUE = "  :  ";
	
	// HH:MM = 5
	private static final int TEXT_LIMIT = DEFAULT_VALUE.length();
	
	public TimeCellEditor(Composite parent, int style) {
		super(parent, style);
	}

	public TimeCellEditor(Composite parent) {
		super(parent);
	}

	protected Control createControl(Composite parent) {
		super.createControl(parent);
		
		text.setTextLimit(TEXT_LIMIT);
		// The blank pattern is set before the verify listener is attached, so it is not filtered.
		text.setText(DEFAULT_VALUE);
		
		text.addVerifyListener(new TimeVerifyListener());
		
		return text;
	}
}
