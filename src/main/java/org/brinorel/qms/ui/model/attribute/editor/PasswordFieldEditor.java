/*
 * Masks a string field editor's text. The echo character can only be set after super has created
 * the text field, which getTextField then returns.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class PasswordFieldEditor extends StringFieldEditorEx 
{

	public PasswordFieldEditor (IWidgetSettings settings) 
	{
		super(settings);
	}
	
	public Control createTextControl(Composite parent) 
	{
		Control control = super.createTextControl(parent);
		Text text = getTextField();
		text.setEchoChar('*');
		return control;
	}

}
