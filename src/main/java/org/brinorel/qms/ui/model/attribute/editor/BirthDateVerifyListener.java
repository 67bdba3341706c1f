/*
 * Checks every change to a date text field and applies accepted changes itself, keeping the text a
 * ten-character MM-dd-yyyy mask with hyphens at indexes 2 and 5. Each event is vetoed first;
 * accepted input is written with Text.insert while the listener is detached, so its own write does
 * not re-enter verifyText. Deletions become blanks, typed digits are checked by position and then
 * against the whole resulting date, and the all-nines date and full dates pasted with Ctrl held
 * skip the date rules. The calendar field is kept between calls and reset to 1 February 2000
 * before each date check.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class BirthDateVerifyListener implements VerifyListener{

	public static final String DEFAULT_VALUE = "  -  -    ";
	public static final String NINE_DATE     = "99-99-9999";
	/**
	 * Matches month, day and year as up to 2, 2 and 4 characters of any kind, blanks included,
	 * between two hyphens.
	 */
	public Pattern datePattern = Pattern.compile("(.{0,2})-(.{0,2})-(.{0,4})");
	private final Calendar calendar = Calendar.getInstance();
	
	public void verifyText(VerifyEvent e) {
		Text textField = (Text) e.widget;
        // Every early return leaves the edit vetoed; accepted edits are inserted further down
        // instead of being let through.
        e.doit = false;

        // Accept the default (empty) date as is
        if (e.text.equals(DEFAULT_VALUE)) {
            e.doit = true;
            return;
        }
        // Only accepts numbers as input
        StringBuilder buffer = new StringBuilder(e.text);
        char[] chars = new char[buffer.length()];
        buffer.getChars(0, chars.length, chars, 0);
        // Indexes 2 and 5 may hold anything here, blanks pass at 0, 1, 3 and 4, and every other
        // character must be a digit; "1-" is refused because the hyphen at index 1 is neither.
        for (int i = 0; i < chars.length; i++) {
            if ((i != 2) && (i != 5)
                    && !(((i == 0) || (i == 1) || (i == 3) || (i == 4)) && (chars[i] == ' '))) {
                if (('0' > chars[i]) || (chars[i] > '9')) {
                    return;
                }
            }
        }

        // A complete date entered with Ctrl held, or the all-nines date, is inserted without validation
        if(e.text.trim().length() == 10 && (e.text.equals(NINE_DATE) || (e.stateMask & SWT.CTRL) != 0) ) {
    	    // The caret is put back only when it was before the end of the ten-character text.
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
        
        // On backspace or delete, blank the affected range while keeping the hyphens
        else if((e.character == SWT.BS) || (e.character == SWT.DEL) || (e.text.length() == 0)) {
        	StringBuilder b = new StringBuilder();
			// Deleting the range 1 to 6 of "07-24-2024" inserts a blank, a hyphen, two blanks and
			// a hyphen, giving "0 -  -2024".
			for (int i = e.start; i < e.end; i++) {
				if (i == 2 || i == 5)
					b.append('-');
				else
					b.append(' ');
			}
			textField.setSelection(e.start, e.start + b.length());
			textField.removeVerifyListener(this);
			try {
				textField.insert(b.toString());
			} finally {
				textField.addVerifyListener(this);
			}
			textField.setSelection(e.start, e.start);
			return;
        }

        // Validate the inputted date.
        int start = e.start;
        // Typing at index 10 or beyond, past the end of the mask, is refused.
        if (start > 9) {
            return;
        }

        // index counts positions in buffer, which grows when a hyphen is inserted, so start +
        // index is the field position each character lands in; typing "1" at index 2 becomes "-1".
        int index = 0;
        for (int i = 0; i < chars.length; i++) {
            // Validate hyphen '-' position
            if ((start + index == 2) || (start + index == 5)) {
                if (chars[i] != '-') {
                    buffer.insert(index++, '-');
                } else {
                    index++;
                    continue;
                }
            }
            boolean isValidSingleDigit = chars[i] >= '0' && '9' >= chars[i];
            boolean isValidLocationForSpace = ((i == 0) || (i == 1) || (i == 3) || (i == 4)) && (chars[i] == ' ');
            if (!((isValidSingleDigit) || (isValidLocationForSpace))) {
            	return;
            }
            
            // The month tens digit may only be 0 or 1, and the day tens digit only 0 to 3, unless
            // the text is heading for the all-nines date.
            if(!is99Entered(textField.getText(), chars[i], (start + index))){
	            // Validate month
	            if (start + index == 0) {
	                if ('1' < chars[i]) {
	                    return;
	                }
	            }
	
	            // Validate day
	            if (start + index == 3) {
	                if ('3' < chars[i]) {
	                    return;
	                }
	            }
            }
            
            index++;
        }

        String newText = buffer.toString();
        int length = newText.length();
        // date is the whole text as it would read after the replacement, and the whole-date checks
        // below run against it.
        StringBuilder date = new StringBuilder(textField.getText());
        date.replace(e.start, e.start + length, newText);
        
        boolean fullSel = false;
        int newCharIndex = 0;
		// When all ten characters are selected, the replacement is padded with spaces and hyphens
		// to full width, and newCharIndex becomes the caret position afterwards.
		if (textField.getSelectionText().length() == 10) {
			fullSel = true;
			int startPos = e.start;
			if ((e.stateMask & SWT.CTRL) != 0) {
				startPos++;
			}
			for (int i = startPos; i < e.end; i++) {
				if (i < buffer.length()) {
					if ((i == 2 || i == 5)) {
						if (buffer.charAt(i) == '-')
							newCharIndex++;
						else {
							buffer.insert(i, '-');
							newCharIndex++;
						}
					} else
						newCharIndex++;
				} else {
					if (i == 2 || i == 5)
						buffer.append('-');
					else
						buffer.append(' ');
				}
			}
			newText = buffer.toString();
			length = newText.length();
			date.replace(e.start, e.start + length, newText);
		}

        // Validate the date, starting from 1 February 2000 (a leap year)
        calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, 2000);
        if(!is99Entered(textField.getText(), e.character, e.start)) {
	        Matcher m = datePattern.matcher(date);
	        if (m.find()) {
	            // validate month
	            String mm = m.group(1).trim();
	            // The month is checked only once both digits are in; "00" passes, while "13" gives
	            // 12, past the maximum of 11, and is refused.
	            if (mm.length() == 2) {
	                int month = Integer.parseInt(mm) - 1;
	                int maxMonth = calendar.getActualMaximum(Calendar.MONTH);
	
	                // allows only values between 00 to 12
	                if ((!mm.equals("00")) && ((month < 0) || (month > maxMonth))) {
	                    return;
	                }
	                calendar.set(Calendar.MONTH, month);
	            }
	
	            // validate year
	            // A year with a blank inside, left by deleting one of its digits, is not complete yet.
	            String yyyy = m.group(3).trim();
	            if (yyyy.length() == 4 && yyyy.indexOf(' ') < 0) {
	                int year = Integer.parseInt(yyyy.trim());
	                calendar.set(Calendar.YEAR, year);
	            }
	            
	            // validate day
	            String dd = m.group(2);
	            if (dd.trim().length() > 0) {
	                // maxDay comes from the month and year set above, and stays at February 2000's
	                // 29 when neither is complete; with month "02" and year "2023" it is 28, so a
	                // tens digit of 3 is refused, and "29" is refused once both digits are in.
	                int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	                if (dd.charAt(0) != ' ') {
	                    int i = Integer.parseInt(String.valueOf(dd.charAt(0)));
	                    int maxTensDigit = maxDay / 10;
	                    if (i > maxTensDigit) {
	                        return;
	                    }
	                }
	
	                int day = Integer.parseInt(dd.trim());
	                if (!dd.equals("00")) {
	                    if (dd.charAt(1) != ' ') {
	                        if ((1 > day) || (day > maxDay)) {
	                            return;
	                        }
	                        calendar.set(Calendar.DAY_OF_MONTH, day);
	                    }
	                }
	                else {
	                	calendar.set(Calendar.DAY_OF_MONTH, day);
	                }
	            }
	        }
        }

        // Overwrites exactly the length of the new text from the edit point, so the mask keeps ten
        // characters instead of shifting.
        textField.setSelection(e.start, e.start + length);
        textField.removeVerifyListener(this);
        try {
            textField.insert(newText);
            if (fullSel) {
            	textField.setSelection(newCharIndex, newCharIndex);
            	textField.insert("");
            }
        } finally {
            textField.addVerifyListener(this);
        }
	}
	
	/**
	 * Tells whether typing a 9 at pos continues the text toward "99-99-9999": the trimmed text
	 * must hold just the nines typed so far for that position, with positions 2 and 3 sharing one
	 * check, or already be the full all-nines date.
	 */
	private boolean is99Entered(String fieldText, char typedChar, int pos) {
		if(typedChar == '9' && NINE_DATE.equals(fieldText))
			return true;
		if(pos == 0) {
			if(typedChar == '9' && DEFAULT_VALUE.equals(fieldText))
				return true;
		} else if(pos == 1) {
			if(typedChar == '9' && StringUtils.equals(StringUtils.trimToEmpty(fieldText), "9 -  -"))
				return true;
		} else if(pos == 2 || pos == 3) {
			if(typedChar == '9' && StringUtils.equals(StringUtils.trimToEmpty(fieldText), "99-  -"))
				return true;
		} else if(pos == 4) {
			if(typedChar == '9' && StringUtils.equals(StringUtils.trimToEmpty(fieldText), "99-9 -"))
				return true;
		} else {
			if(typedChar == '9' && StringUtils.startsWith(StringUtils.trimToEmpty(fieldText), "99-99-"))
				return true;
		}
		return false;
	}
	

}
