package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A zip-formatted field editor.
 */
public class ZipFieldEditor extends StringFieldEditorEx
{
	/**
	 * The default valueof this <code>ZipFieldEditor</code>.
	 */
	public static final String DEFAULT_VALUE = "     -    ";

	/**
	 * Ten characters: five digits, a '-' at offset 5, then four digits.
	 */
	private static final int TEXT_LIMIT = DEFAULT_VALUE.length();
	
	/**
	 * Creates a new zip field editor 
	 */
	public ZipFieldEditor(IWidgetSettings settings)
    {
		super(settings);
	}

    /* (non-Javadoc)
     * Method declared on StringFieldEditorEx.
     */
    @Override
	public Control createTextControl(Composite parent)
    {
    	setTextLimit(TEXT_LIMIT);
    	
    	final Control control = super.createTextControl(parent);
	   
		final Text text = this.getTextField();
		text.setText(DEFAULT_VALUE);
		
		text.addVerifyListener(new VerifyListener() {
			// Set while this listener inserts text itself, so the nested verify event is not
			// processed again.
			boolean ignore;
			
			public void verifyText(VerifyEvent e)
			{
				if (ignore)
					return;
				
				// Events are always rejected. Accepted input is written through text.insert
				// instead.
				e.doit = false;
				
			    // Ten selected characters means the whole field is selected.
			    final boolean fullSel = text.getSelectionText().length()==10;
			    
				final StringBuffer buffer = new StringBuffer(e.text.trim());
				final char[] chars = new char[buffer.length()];
				buffer.getChars(0, chars.length, chars, 0);
				
				// Any non-digit outside offset 5 of the trimmed input rejects the whole edit. For
				// example, "12345-6789" passes but "1234a" does not.
				for (int i=0; i<chars.length; i++)
					if (i!=5)
						if ('0' > chars[i] || chars[i] > '9')
							return;
				
				//If the control is a delete or a backspace, or there is no incoming text
				if (e.character==SWT.BS || e.character==SWT.DEL || 
					e.text.length()==0) 
				{
					// Deleted positions are refilled with spaces, and offset 5 with '-', so the
					// length stays at ten.
					for (int i=e.start; i<e.end; i++)
					{
						if (i==5)
							buffer.append('-');
						else
							buffer.append(' ');
					}
					
					text.setSelection(e.start, e.start+buffer.length());
					ignore = true;
					text.insert(buffer.toString());
					ignore = false;
					
					//position the cursor
					if (e.character!=SWT.DEL || 
							((fullSel && e.character==SWT.DEL)))
						text.setSelection(e.start, e.start);
					
					return;
				}
				
				//If all text is selected and its replacement is a different size
				if (fullSel && e.text.length()!=10)
				{
					for (int i=e.start; i<e.end; i++)
					{
						if (i<buffer.length())
						{
							if (i==5)
								buffer.insert(i, '-');
						}
						else if (i==5)
							buffer.append('-');
						else
							buffer.append(' ');
					}
					
					text.setSelection(e.start, e.start + buffer.length());
					ignore = true;
					text.insert(buffer.toString());
					ignore = false;
					
					// Length of the text without surrounding spaces, used to place the cursor
					// after the last entered character.
					final int index = buffer.toString().trim().length();
					
					//position the cursor at the end of the input
					if (chars.length<5)
						text.setSelection(chars.length, chars.length);
					else
						text.setSelection(index, index);
					
					return;
				}
				//Otherwise, insert the incoming text at the current position
				else
				{
					//past the end of the field, just ignore it
					if (e.start>9)
						return;
					
					
					int index = 0;
					// Offsets count the dash too, so input reaching offset 5 gets a '-' inserted
					// when it lacks one. For example, typing 6 at offset 5 writes "-6".
					for (int i=0; i<chars.length; i++)
					{
						//perform this test in case there are spaces!
						if (e.start+index==5)
						{
							if (chars[i]=='-')
							{
								index++;
								continue;
							}
							else
								buffer.insert(index++, '-');
						}
							
						if (chars[i]<'0' || '9'<chars[i])
							return;
						
						index++;
					}
					
				
					//Put the value back into the text field
					final String newText = buffer.toString();
					final int nChars = newText.length();
					
					// Selecting as many characters as are inserted makes the insert overwrite in
					// place rather than shift the text.
					text.setSelection(e.start, e.start + nChars);
					ignore = true;
					text.insert(newText);
					ignore = false;
					return;
				}
				
			}
		});		
		
		return control;
	}
    
    /*
     * Returns the text value of the field without the dash
     * separator, trimmed.
     */
	public String formatStringValue()
    {
    	String textValue = this.getStringValue();
    	// Drops the '-' at offset 5, so "12345-6789" becomes "123456789". The value must be at
    	// least six characters long.
    	textValue = textValue.substring(0,5) + textValue.substring(6);
    	return textValue.trim();
    }
}
