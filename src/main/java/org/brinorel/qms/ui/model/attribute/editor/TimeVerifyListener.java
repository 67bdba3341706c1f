package org.brinorel.qms.ui.model.attribute.editor;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Listener for validating time field input.
 */
public class TimeVerifyListener implements VerifyListener
{
	/**
	 * Set while this listener calls text.insert itself, so the nested verify event that insert
	 * raises passes through unchanged.
	 */
	private boolean ignore = false;

	/** String representation of default time value: "  :  " */
	public static final String DEFAULT_VALUE = "  :  ";

	/** Regex defining valid time format: (XX:XX) */
	public static final Pattern timePattern = Pattern.compile("(.{0,2}):(.{0,2})");

	/* (non-Javadoc)
     * Method declared on VerifyListener.
     */
	@Override
	public void verifyText(VerifyEvent e)
	{
		if (ignore)
			return;

		// Every event is rejected by default. Accepted edits are written through text.insert below
		// instead.
		e.doit = false;

		// The default value is accepted unchanged.
		if (e.text.equals(DEFAULT_VALUE))
		{
			e.doit = true;
			return;
		}

		final Text text 	= (Text)e.widget;
		final StringBuffer buffer = new StringBuffer(e.text);
		final char[] chars 	= new char[buffer.length()];
		buffer.getChars(0, chars.length, chars, 0);

		// Five selected characters means the whole field is selected, since the text limit is
		// five.
		final boolean fullSel 		= text.getSelectionText().length()==5;
		int newCharIndex 	= 0;

		if (fullSel)
		{
			for (int i=e.start; i<e.end; i++)
			{
				if (i<buffer.length())
				{
					if (i==2)
					{
						if (buffer.charAt(i)!=':')
							buffer.insert(i, ':');
					}
					newCharIndex++;
				}
				else if (i==2)
					buffer.append(':');
				else
					buffer.append(' ');
			}
		}

		//If the control is a delete or a backspace
		if (e.character==SWT.BS || e.character==SWT.DEL)
		{

			// Deleted positions are refilled with spaces, and offset 2 with ':', so the field
			// keeps its five-character shape. For example, deleting the "2:" of "12:34" gives "1
			// :34".
			for (int i=e.start; i<e.end; i++)
			{
				if (i==2)
					buffer.append(':');
				else
					buffer.append(' ');
			}

			text.setSelection(e.start, e.start+buffer.length());
			ignore = true;
			text.insert(buffer.toString());
			ignore = false;

			//position the cursor
			text.setSelection(e.start, e.start);
			return;
		}

		//If there is incoming text
		if (e.text.length()!=0)
		{
			//past the end of the field, just ignore it
			if (e.start>4)
				return;

			//Check to see if the input text is correctly formatted
			int index = 0;
			for (int i=0; i<chars.length; i++)
			{

				//verify the colon is in the appropriate position
				if (e.start+index==2)
				{
					//If it is the correct character
					if (chars[i]==':')
					{
						index++;
						continue;
					}
					//Otherwise fix it
					else
						buffer.insert(index++, ':');
				}

				//If the character is invalid or
				//just more characters than the range
				//just ignore it
				if (chars[i]<'0' || '9'<chars[i])
					return;

				//Test for value boundaries
				if (e.start+index==0)
					if ('2'<chars[i])
						return;
				// A '2' typed alone over the first hour digit must not make an hour above 23 with
				// the second digit already there, as in "19:00".
				if (e.start+index==0 && chars[i]=='2' && i+1==chars.length && !fullSel)
					if (text.getText().length()>1 && '3'<text.getText().charAt(1))
						return;
				// With a leading '2', typed just before or already there, the second hour digit is
				// capped at 3, and the tens of minutes are capped at 5. Hours stay within 00-23 and
				// minutes within 00-59.
				if (e.start+index==1)
				{
					if ((i>0 ? chars[i-1] : text.getText().charAt(0))=='2')
						if ('3'<chars[i])
							return;
				}
				if (e.start+index==3)
					if ('5'<chars[i])
						return;
				index++;
			}

			//Put the value back into the text field
			final String newText = buffer.toString();
			final int nChars = newText.length();

			// Selecting as many characters as are inserted makes the insert overwrite rather than
			// shift. For example, typing 7 at offset 4 of "12:3 " gives "12:37".
			text.setSelection(e.start, e.start + nChars);
			ignore = true;
			text.insert(newText);
			ignore = false;

			if (fullSel)
			{
				text.setSelection(newCharIndex, newCharIndex);
				text.insert("");
			}


		}
		//Otherwise, fixup the input text
		else
		{
			for (int i=e.start; i<e.end; i++)
			{
				if (i==2)
					buffer.append(':');
				else
					buffer.append(' ');
			}

			text.setSelection(e.start, e.start+buffer.length());
			ignore = true;
			text.insert(buffer.toString());
			ignore = false;
			text.setSelection(e.start, e.start);

		}
	}
}
