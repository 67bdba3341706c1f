/*
 * Edits a phone number in a text field that starts with a DEFAULT_VALUE template and is checked by
 * a PhoneVerifyListener. Blank values fall back to the template, and formatStringValue turns the
 * template into an empty string.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class PhoneFieldEditor extends StringFieldEditorEx
{
	private PhoneVerifyListener verifyListener = new PhoneVerifyListener ();
	public static final String DEFAULT_VALUE = PhoneVerifyListener.DEFAULT_VALUE;
	/**
	 * The text limit is the template's length, so the input can never grow wider than it.
	 */
	private static final int TEXT_LIMIT = DEFAULT_VALUE.length ();
	
	public PhoneFieldEditor (IWidgetSettings settings) 
	{
		super(settings);
	}

	public Control createTextControl(final Composite parent) 
	{
		setTextLimit (TEXT_LIMIT);
		Control control = super.createTextControl(parent);
		Text text = getTextField ();
		// The template is set before the verify listener is attached, so this text is not checked
		// by it.
		text.setText (DEFAULT_VALUE);
		getTextField().addVerifyListener (verifyListener);
		return control;
	}
	
	public void setStringValue(String value) 
	{
		//If UTD, let the base class handle it
		if (valueProvider != null && valueProvider.isUTD ())
		{
			super.setStringValue (value, true);
			return;
		}
		Text textField = getTextField();
		if (textField != null) 
		{
			String text = value;
			if (text == null || text.trim ().length () == 0) 
			{
				// Null or whitespace-only input shows the template rather than an empty field.
				text = DEFAULT_VALUE;
			}
			textField.setText(text);
			// Runs only when a text field exists; before the control is created the call does
			// nothing.
			valueChanged();
		}
	}
	
	public void dispose() 
	{
		if (getTextField() != null && !getTextField().isDisposed()) 
		{
			if (accessibleListener != null)
			{
				getTextField().getAccessible().removeAccessibleListener(accessibleListener);
				accessibleListener = null;	
			}
			
			if (verifyListener != null) 
			{
				getTextField().removeVerifyListener (verifyListener);
				verifyListener = null;
				getTextField().dispose();
			}
		}

		super.dispose();
	}
	
	public String formatStringValue ()
	{
		String textValue = getStringValue ();
		//If no value has been set, use empty string
		if (textValue.equals (DEFAULT_VALUE))
		{
			return "";
		}
		//Otherwise, format the value to strip off the ()-
		String stringValue= textValue.substring (1,4) + textValue.substring (5,8) + textValue.substring (9);
		return stringValue.trim ();
	}
}
