package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Question;

/**
 * This class validates the date {format mm-dd-yyyy} in Date Editor attribute.
 */

public class DateVerifyListener implements VerifyListener {

	/**
	 * This constant represents the initial value that is preprinted in 
	 * the date text field.
	 */
	public static final String DEFAULT_VALUE = "  -  -    ";
	/**
	 * This constant represents the use of -- or - when the question could not be assessed for any reason.
	 */
	public static final String NON_ASSESSED = "-";
	/**
	 * This constant represents the use of = when the user voluntarily skipped the question.
	 */
	public static final String VOLUNTARILY_SKIPPED = "=";

	/**
	 * This constant represents the use of ONGOING when the date answer is available but the activity is still ongoing.
	 */
	public static final String ONGOING = "--------";
	
	/**
	 * This constant represents the use of 99-99-9999 when date is not availably for the attribute for any reason.
	 */
	public static final String NINE_DATE = "99-99-9999";

	/**
	 * The pattern to match on and get the values for the date.
	 * 
	 * The pattern consists of 3 units separated by '-'.
	 *  - first (up to 2 chars) represents month
	 *  - second (up to 2 chars) represents day
	 *  - third (up to 4 chars) represents year
	 */
	public final Pattern datePattern = Pattern.compile("(.{0,2})-(.{0,2})-(.{0,4})");

	/**
	 * The calendar instance used to validate the date typed in
	 */
	private final Calendar calendar = Calendar.getInstance();
	
	/**
	 * This is a reference to the text widget area that holds the use of <b>-</b> or <b>--</b> 
	 * which represents the not able to respond date answer to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 */
	private Text textFieldNonAssessed;

	/**
	 * This is a reference to the text widget area that holds the use of <b>=</b> 
	 * which represents the voluntarily skipped date answer to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 */
	private Text textFieldVoluntarilySkipped;
	
	/**
	 * This is a reference to the DateFieldEditor instance.
	 */
	private DateFieldEditor dateFieldEditor;

	/**
	 * This is a marker to go through without error if the past user has entered <b>-</b> or <b>--</b> 
	 * which represents the not able to respond date answer to the passed in question or <b>=</b> 
	 * which represents the voluntarily skipped date answer to the passed in question.
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#NON_ASSESSED
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#VOLUNTARILY_SKIPPED
	 */	
	private StringBuilder checkField = new StringBuilder() ;
	
	/**
	 * This is a marker to check if the attribute only allows for date (no ongoing values).
	 */		
	private boolean dateOnly = false;
	
	/**
	 * This is a marker to check if the date ongoing value is available for the selected attribute.
	 */	
	private boolean ongoing = true;

	/**
	 * The question being answered.
	 * @see org.brinorel.qms.datamodel.Question
	 */	
	private Question question;

	/**
	 * Verifies the date {format mm-dd-yyyy} in Date Editor attribute.
	 * 
	 * This method checks to determine if the character entered is a number.
	 * If it is a number then the date will be verified to ensure it is a 
	 * valid date typed in.
	 * Month and year parts not yet typed in are validated against 
	 * default date information.
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#datePattern
	 * 
	 * @param e Verify event and its data.
	 * @see org.eclipse.swt.events.VerifyEvent
	 */	
	public void verifyText(VerifyEvent e) {
	    // The listener must be attached to a Text widget.
	    Text textField = (Text)e.widget;	
	    
		// The event is rejected by default. Every accepted edit either passes the exact
		// DEFAULT_VALUE through, or is written by this listener itself with the listener detached
		// and then returns with doit still false, so SWT never applies the original keystroke as
		// well.
		e.doit = false;

		// Passing DEFAULT_VALUE through is how the field gets blanked.
		if (e.text.equals(DateVerifyListener.DEFAULT_VALUE)) {
			e.doit = true;
			return;
		}
		
		StringBuilder buffer = new StringBuilder(e.text);	
		char[] chars = new char[buffer.length()];
		buffer.getChars(0, chars.length, chars, 0);		
		boolean nonAssessed = false;
		
		for (int i = 0; i < chars.length; i++) {
			if (!dateOnly) {
				// Markers are typed in the first two places, as the marker buffer is indexed by the
				// caret. A dash further on, as at a separator, is refused below like any non-digit.
				if (e.start < 2 && (e.text.trim().equals(NON_ASSESSED) || (e.text.trim().equals(ONGOING) && ongoing == true) || e.text.trim().equals(VOLUNTARILY_SKIPPED))) {
					if (this.checkField == null || this.checkField.length() == 0) {
						this.checkField.append(NON_ASSESSED);
					}
					// Overwrites the marker buffer at the caret. Typing "-" at 0 into an empty
					// buffer gives "-". A second "-" at 1 gives "--", which matches below and
					// becomes ONGOING.
					this.checkField.replace(e.start, e.start + 1, e.text.trim());
					
					// "=" is accepted only for the six listed question names. Other questions, and
					// a field without a question, fall through to the ONGOING or digit checks.
					if (this.checkField.toString().trim().equals(VOLUNTARILY_SKIPPED)&& getQuestion() != null &&
						(getQuestion().getName().equals("A2520A1")||
							getQuestion().getName().equals("A2520A2")||
								getQuestion().getName().equals("A2520B1")||
							getQuestion().getName().equals("A2520B2")||
								getQuestion().getName().equals("A2520C1")||
								getQuestion().getName().equals("A2520C2"))) {
						
						nonAssessed = true;
						// Detached so that setText does not re-enter verifyText. It is re-attached
						// right after. The same pairing recurs below and must stay balanced.
						textField.removeVerifyListener(this);
						
						textField.setText(VOLUNTARILY_SKIPPED);
						textField.setSelection(1,1);
						setDisplayValue(this.checkField.toString());
						
						textField.addVerifyListener(this);
						continue;
					} else if (this.checkField.toString().trim().equals(NON_ASSESSED)) {
						nonAssessed = true;
						textField.removeVerifyListener(this);
						
						textField.setText(NON_ASSESSED);
						textField.setSelection(1,1);						
						setDisplayValue(this.checkField.toString());
						
						textField.addVerifyListener(this);
						continue;
					} else if (ongoing) {
					  if  (this.checkField.toString().trim().equals("--") || this.checkField.toString().trim().equals(ONGOING)) {
						  nonAssessed = true;
						  textField.removeVerifyListener(this);

						  textField.setText(ONGOING);	
						  
						  setDisplayValue(this.checkField.toString());
						  // Only ONGOING clears the marker buffer, so the next keystroke starts
						  // fresh. "-" and "=" keep it.
						  this.resetCheckField();
						  
						  textField.addVerifyListener(this);
						  continue;
					  }
					} else {
						if (i == 2 || i == 5) continue;
						if ( '0' <= chars[i] && chars[i] <= '9'); else return;
					}
					
				} else {
					char beginning = textField.getText().charAt(0);
					if (e.text.length() == 1) {
				    	char dataEntered = e.text.charAt(0);
				    	// A digit typed while the field shows "-" or ONGOING first clears the
				    	// field to DEFAULT_VALUE, so the digit lands in a blank date.
				    	if (dataEntered >= '0' && dataEntered <= '9' && beginning == '-') {
								this.resetCheckField();
					    	textField.removeVerifyListener(this);
								textField.setText(DateVerifyListener.DEFAULT_VALUE);
					    	setDisplayValue("");	
								textField.addVerifyListener(this);
				    		nonAssessed = false;
				    	}
					}
				    // Field text starting with anything other than a digit or a marker, including
				    // a blank month such as "  -15-2024", is reset to DEFAULT_VALUE before the
				    // keystroke applies.
				    if ((beginning < '0' || beginning > '9') && beginning != '=' && !textField.getText().equals(DateVerifyListener.NON_ASSESSED) && !textField.getText().equals(DateVerifyListener.ONGOING) && !textField.getText().equals(DateVerifyListener.VOLUNTARILY_SKIPPED)) {
							this.resetCheckField();
				    	textField.removeVerifyListener(this);	
							textField.setText(DateVerifyListener.DEFAULT_VALUE);
				    	setDisplayValue("");	
				    	textField.addVerifyListener(this);
				    	nonAssessed = false;
				    }
				}
			}
			
			// i indexes the typed text, not the field. Dashes are tolerated only at 2 and 5, as in
			// a pasted "03-15-2024". When no marker was taken, any other non-digit rejects the
			// edit.
			if (!nonAssessed && i != 2 && i != 5 && !('0' <= chars[i] && chars[i] <= '9')) return;
		}
		
		// A full date pasted with Ctrl held, or the nine date, is inserted unchanged
		if (e.text.trim().length() == 10 && (e.text.equals(NINE_DATE) ||
				(e.stateMask & SWT.CTRL) != 0)) {
			int carPos = textField.getCaretPosition();
			textField.setSelection(e.start, e.start + buffer.length());
			textField.removeVerifyListener(this);
			
			try {
				textField.insert(buffer.toString());
				if (carPos < 10) {
					textField.setSelection(carPos, carPos);
					textField.insert("");
				}
			} finally {
				textField.addVerifyListener(this);
			}
			return;
		} 
		
		// A deletion fills the removed range with blanks, keeping dashes at 2 and 5, so the field
		// keeps its 10-character layout. Deleting [1,4) of "03-15-2024" gives "0 - 5-2024". The
		// marker buffer is cleared and the caret is left at e.start.
		if (e.character == SWT.BS || e.character == SWT.DEL || e.text.length()==0) {
		    StringBuilder b = new StringBuilder();
		    for ( int i = e.start; i < e.end; i++) {
				if (i == 2 || i == 5) 	b.append('-');
				else 			b.append(' ');
			}
		    this.checkField = new StringBuilder();
		    this.checkField.append("");
			textField.setSelection(e.start, e.start+b.length());
			textField.removeVerifyListener(this);
			
			try {
			    textField.insert(b.toString());	
			    if (b.toString().equals("  -  -  ")||
						b.toString().equals(" ")){
			    	setDisplayValue("");
			    }
			} finally {
				textField.addVerifyListener(this);
			}
			if( buffer.toString().trim().equals(DEFAULT_VALUE.trim())){
			    textField.setSelection(0,0);
			    textField.insert("");	
			}
			textField.setSelection(e.start,e.start);
			return;
		}
		
		int start = e.start;
		// Nothing can be inserted past the last of the 10 positions.
		if (start > 9) return;
		int index = 0;
		if (!nonAssessed) {
			for (int i=0; i<chars.length; i++) {
				// A digit landing on a separator position gets a dash in front of it. Typing "1"
				// at 2 after "03" yields "03-1". A typed "-" at that position is taken as is.
				if (start+index == 2 || start+index == 5) {
					if (chars[i] == '-') {
						index++;
						continue;
					} else {
						buffer.insert(index++, '-');
					}
				}
				if (nonAssessed || ('0' <= chars[i] && chars[i] <= '9'));
				else return;
	
			    // The first digit of the month must be 0 or 1, and the first digit of the day 0 to
			    // 3, unless the nine date is being typed.
			    if (!this.is99Entered(textField.getText(),chars[i],start+index)) {
					if (start+index == 0 && '1' < chars[i]) return;
					if (start+index == 3 && '3' < chars[i]) return;
			    }
	
				index++;
			}
		}
	
		String newText = buffer.toString();
		int length = newText.length();		
		StringBuilder date = new StringBuilder(textField.getText());
		// Overwrites rather than inserts, because the field has a fixed layout. The result is only
		// used for validation, except in the full-selection case.
		date.replace(e.start, e.start+length, newText);
		
	    boolean fullSel = false;
	    int newCharIndex = 0;
		// A whole 10-character selection was typed over. The typed text is padded to the selection
		// end with blanks and with dashes at 2 and 5, and newCharIndex becomes the caret target. Select
		// all and type "0" gives "0 -  -    " with the caret at 1.
		if(textField.getSelectionText().length()==10){
		    
		    fullSel=true;
			int startPos = e.start;
		    if ((e.stateMask & SWT.CTRL) != 0) {
				startPos += 1;
		    }
		    
		    for ( int i = startPos; i < e.end; i ++) {
				if (i < buffer.length()) {
					if (i == 2 || i == 5) {
						if (buffer.charAt(i) == '-') {
							newCharIndex++;
						} else {
							buffer.insert(i, '-');
							newCharIndex++;
						}
					} else {
						newCharIndex++;
					}
					
				} else if (i == 2 || i == 5) {
					buffer.append('-');			
				} else {
					buffer.append(' ');			
				}
			}
		    
		    newText = buffer.toString();
		    length = newText.length();		
			date.replace(e.start, e.start+length, newText);
		}
			
		
		// Baseline for parts not yet typed is 1 February 2000 (Calendar months are 0-based). While
		// the month is blank, the day limit is therefore 29, so a day starting with 3 is rejected
		// until a month is typed. DATE is set to 1 before any month is applied, so a change of
		// month never rolls over.
		calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.YEAR, 2000);
		
		if(!nonAssessed && !this.is99Entered(textField.getText(),e.character, e.start)){	
			Matcher m = datePattern.matcher(date);
		
			if (m.find()) {
				String mm = m.group(1).trim();
				// The month is checked only once both digits are present. "00" gives -1 and "13"
				// gives 12, and both are rejected.
				if (mm.length() == 2) {
					int month = Integer.parseInt(mm) - 1;
					int maxMonth = calendar.getActualMaximum(Calendar.MONTH);
					if (month < 0 || month > maxMonth) {
						return;
					}
					calendar.set(Calendar.MONTH, month);
				}
					
				// A year with a blank inside, left by deleting one of its digits, is not complete yet.
				String yyyy = m.group(3).trim();
				if (yyyy.length() == 4 && yyyy.indexOf(' ') < 0) {
					int year = Integer.parseInt(yyyy.trim());
					calendar.set(Calendar.YEAR, year);
				
				}
					
				String dd = m.group(2);
				if (dd.trim().length() > 0) {	
					int maxDay = calendar.getActualMaximum(Calendar.DATE);
					// day has first digit
					if (dd.charAt(0) != ' ') {
						// The tens digit of the day is bounded by the month's maximum. February
						// 2001 has 28 days, so the limit is 2.
						int tensDigit = Integer.parseInt(String.valueOf(dd.charAt(0)));
						int maxTensDigit = maxDay / 10;
						if (tensDigit > maxTensDigit) {
							return;
						}
					}
								
					int day = Integer.parseInt(dd.trim());
					
					// The full day must lie in 1..maxDay. "00" and April "31" are rejected.
					if (dd.charAt(1) != ' ') {
						if (1 <= day && day <= maxDay); else return;
						calendar.set(Calendar.DATE, day);
					}
				}														
			}
		}
				
		// Writes the validated text itself, detached. The caret moves behind the typed text after
		// a full selection.
		textField.setSelection(e.start, e.start+length);
		textField.removeVerifyListener(this);
		
		try {
		    textField.insert(newText);	
		    
		    /* Move the caret behind the text typed over a full selection */
		    if (fullSel){
		    	textField.setSelection(newCharIndex,newCharIndex);
		    	textField.insert(""); 
		    }
		    
		} finally {
			textField.addVerifyListener(this);
		}
		
	}
	
	/**
	 * This method helps to determine if nine value is entered properly using the keyboard for date
	 * @param fieldText current text of the field
	 * @param typedChar typed key
	 * @param pos caret position
	 * @return true if can insert the nine value given the cursor position
	 */
	private boolean is99Entered(String fieldText, char typedChar, int pos) {
		// Lets "99-99-9999" be typed key by key past the month, day and calendar checks. Each
		// position accepts '9' only if the text so far is exactly the nine-date prefix; for
		// example "99-  -" admits a 9 at position 3.
		if (typedChar == '9' && NINE_DATE.equals(fieldText)) {
			return true;
			
		} else if (pos == 0) {
			if (typedChar == '9' && fieldText.equals(DateVerifyListener.DEFAULT_VALUE)) {
				return true;
			}
		} else if (pos == 1) {
			if (typedChar == '9' && fieldText.trim().equals("9 -  -")) {
				return true;
			}
		} else if (pos == 2 || pos == 3) {
			if (typedChar == '9' && fieldText.trim().equals("99-  -")) {
				return true;
			}
		} else if (pos == 4) {
			if (typedChar == '9' && fieldText.trim().equals("99-9 -")) {
				return true;
			}
		} else {
			if (typedChar == '9' && fieldText.trim().startsWith("99-99-")) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * This method returns a reference to the text widget area
	 * that holds the use of <b>-</b> or <b>--</b> 
	 * which represents the not able to respond date answer 
	 * to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 * 
	 * @return Reference to the text field for the use of <b>-</b>
	 * @see org.eclipse.swt.widgets.Text
	 */
	public Text getTextFieldNonAssessed() {
		return this.textFieldNonAssessed;
	}
	
	/**
	 * This method sets a reference to the text widget area
	 * that holds the use of <b>-</b> or <b>--</b> 
	 * which represents the not able to respond date answer 
	 * to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 * 
	 * @param textFieldNonAssessed The reference to the text field for the use of <b>-</b>
	 * @see org.eclipse.swt.widgets.Text
	 */
	public void setTextFieldNonAssessed(Text textFieldNonAssessed) {
		this.textFieldNonAssessed = textFieldNonAssessed;
	}

	
	/**
	 * This method returns a reference to the text widget area
	 * that holds the use of <b>=</b> 
	 * which represents the voluntarily skipped date answer 
	 * to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 *  
	 * @return Reference to the text field for the use of <b>=</b>
	 * @see org.eclipse.swt.widgets.Text
	 */
	public Text getTextFieldVoluntarilySkipped() {
		return this.textFieldVoluntarilySkipped;
	}
	
	/**
	 * This method sets a reference to the text widget area
	 * that holds the use of <b>=</b> 
	 * which represents the voluntarily skipped date answer 
	 * to the passed in question.
	 * @see org.eclipse.swt.widgets.Text
	 * 
	 * @param textFieldVoluntarilySkipped The reference to the text field for the use of <b>=</b>
	 * @see org.eclipse.swt.widgets.Text
	 */
	public void setTextFieldVoluntarilySkipped(Text textFieldVoluntarilySkipped) {
		this.textFieldVoluntarilySkipped = textFieldVoluntarilySkipped;
	}

	/**
	 * Shows the status of a marker in the DateFieldEditor's status box. The date-time editor and
	 * the date cell dialog have no status box, and so no DateFieldEditor.
	 */
	private void setDisplayValue(String value) {
		if (this.dateFieldEditor != null) {
			this.dateFieldEditor.setDisplayValue(value);
		}
	}

	/**
	 * This method returns a reference to the DateFieldEditor instance.
	 * 
	 * @return Reference to the DateFieldEditor instance
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor
	 */
	public DateFieldEditor getDateFieldEditor() {
		return dateFieldEditor;
	}
	
	/**
	 * This method sets a reference to the DateFieldEditor instance.
	 * 
	 * @param dateFieldEditor The DateFieldEditor instance to set
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateFieldEditor
	 */
	public void setDateFieldEditor(DateFieldEditor dateFieldEditor) {
		this.dateFieldEditor = dateFieldEditor;
	}
	
	/**
	 * This method is the helper to reset the marker
	 * to go through without error if the past user has entered <b>-</b> or <b>--</b> 
	 * which represents the not able to respond date answer to the passed in question or <b>=</b> 
	 * which represents the voluntarily skipped date answer to the passed in question.
	 */
	public void resetCheckField() {
		this.checkField = new StringBuilder();
		this.checkField.append("");
	}
	
	/**
	 * This method returns the marker
	 * to check if the attribute only allows for date (no ongoing values).
	 *  
	 * @return Marker to check if only dates are allowed
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#dateOnly
	 */
	public boolean isDateOnly() {
		return this.dateOnly;
	}
	
	/**
	 * This method sets the marker
	 * to check if the attribute only allows for date (no ongoing values).
	 * 
	 * @param dateOnly The marker to set to determine if only dates are allowed
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#dateOnly
	 */
	public void setDateOnly(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}
	
	/**
	 * This method returns the marker
	 * to check if the date ongoing value is available for the selected attribute.
	 *  
	 * @return Marker to check if the date ongoing value is available
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#ongoing
	 */
	public boolean isOngoing() {
		return this.ongoing;
	}
	
	/**
	 * This method sets the marker
	 * to check if the date ongoing value is available for the selected attribute.
	 * 
	 * @param ongoing The marker to set to determine if the date ongoing value is available
	 * @see org.brinorel.qms.ui.model.attribute.editor.DateVerifyListener#ongoing
	 */
	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}

	/**
	 * This method returns the reference to the question
	 * 
	 * @return The question
	 * @see org.brinorel.qms.datamodel.Question
	 */
	public Question getQuestion() {
		return this.question;
	}

	/**
	 * This method sets a reference to the question
	 * 
	 * @param question The question to set
	 * @see org.brinorel.qms.datamodel.Question
	 */
	public void setQuestion(Question question) {
		this.question = question;
	}

}
