/*
 * Variant of TextDialog whose text field takes the style stored under the "Note.Style" settings
 * key and is given a fixed, larger preferred size.
 */
package org.brinorel.qms.ui.model.table.editor;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TextAreaDialog extends TextDialog  {

	public TextAreaDialog(Composite parent, String[] items, String title) {
		super(parent, items, title);
		setTextStyle(getSettings().getStyle("Note.Style"));
	}	
	
	/**
	 * The cast assumes the field already has GridData, which the base createTextArea assigns only
	 * when a positive text limit is set. The width derived from that limit is replaced by 600 by
	 * 100. The same GridData object is also on the bordered wrapper, if there is one, so the
	 * wrapper changes with it.
	 */
	protected void createTextArea(Composite clientArea) {
		super.createTextArea(clientArea);
		
		Text textField = getTextField();
		GridData gridData = (GridData)textField.getLayoutData();
		
		gridData.widthHint = 600;
		gridData.heightHint = 100;
		
		textField.setLayoutData(gridData);		
	}
}
