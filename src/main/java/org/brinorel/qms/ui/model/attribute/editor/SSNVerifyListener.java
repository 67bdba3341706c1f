/*
 * Keeps an SWT Text field in the shape of the mask 999-99-9999, where each 9 is a digit slot and
 * the dashes are fixed. verifyText cancels every edit it sees. When it accepts one, it writes its
 * own formatted text with setSelection and insert, detaching itself for that write so it is not
 * re-entered, and re-attaching in finally. Deleted characters become blanks while separators stay,
 * and typed or pasted digits get separators added where the mask has them. verifyText2 takes the
 * same path but finds slots as the spaces of DEFAULT_VALUE.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

public class SSNVerifyListener implements VerifyListener {

	public static final String MASK_VALUE = "999-99-9999";
	/**
	 * Blank form of the mask, "   -  -    ": separators stay and each digit slot becomes a space,
	 * so an empty field still has 11 characters.
	 */
	public static final String DEFAULT_VALUE = MASK_VALUE.replace('9', ' ');

	public void verifyText(VerifyEvent e) {
		Text textField = (Text) e.widget;
		// The edit is refused by default; accepted input is written by this method itself.
		e.doit = false;
		
		// Writing the blank form passes through SWT unchanged, which lets the field be cleared or
		// initialised.
		if (e.text.equals(DEFAULT_VALUE)) {
			e.doit = true;
			return;
		}
		
		int dataLength = e.text.length();

		StringBuilder buffer = new StringBuilder(e.text);
		char[] chars = new char[buffer.length()];
		buffer.getChars(0, chars.length, chars, 0);
		// Text longer than the mask can never fit it, so the edit is rejected.
		if (chars.length > MASK_VALUE.length()) {
			return;
		}
		// Checks the event text against the mask from its first position, not from e.start, so any
		// character landing on a 9 slot there must be a digit.
		for (int i = 0; i < chars.length; i++) {
			if ((MASK_VALUE.charAt(i) == '9') && (('0' > chars[i]) || (chars[i] > '9'))) {
				return;
			}
		}
		
		// A complete 11-character value is written as is at e.start when it is literally the mask
		// or Ctrl is held; the caret is then put back where it was if it lies inside the mask.
		if (e.text.trim().length() == MASK_VALUE.length() && (e.text.equals(MASK_VALUE) || 
			(e.stateMask & SWT.CTRL) != 0)) {

			int carPos = textField.getCaretPosition();

			textField.setSelection(e.start, e.start + buffer.length());
			textField.removeVerifyListener(this);
			try {
				textField.insert(buffer.toString());
				
				if (carPos < MASK_VALUE.length()) {
					textField.setSelection(carPos, carPos);
					textField.insert("");					
				}
			} finally {
				textField.addVerifyListener(this);
			}
			
			return;

		} else {
			// For a deletion, the removed range is rebuilt from the mask so the field never
			// shrinks; for example, backspace over position 3 writes "-" and over position 4
			// writes " ". The range indexes the mask directly, so it must lie within its 11
			// characters.
			if ((e.character == SWT.BS) || (e.character == SWT.DEL) || (e.text.length() == 0)) {
				StringBuilder masked = new StringBuilder();
				for (int i = e.start; i < e.end; i++) {
					if (MASK_VALUE.charAt(i) != '9') {
						masked.append(MASK_VALUE.charAt(i));
					} else {
						masked.append(' ');
					}
				}
				
				textField.setSelection(e.start, e.start + masked.length());
				textField.removeVerifyListener(this);
				try {
					textField.insert(masked.toString());		
				} finally {
					textField.addVerifyListener(this);
				}
				
				if (buffer.toString().trim().equals(DEFAULT_VALUE.trim())) {
					textField.setSelection(0, 0);
					textField.insert("");					
				}
				
				// Leaves the caret at the start of the cleared range.
				textField.setSelection(e.start, e.start);

				return;
			}
			
			int start = e.start;
			if (start > MASK_VALUE.length() - 1) {
				return;
			}

			// index is the current offset into buffer and from e.start; each inserted separator
			// advances it one extra step.
			int index = 0;
			for (int i = 0; i < chars.length; i++) {
				// Text that runs past the last slot does not fit, so the edit is rejected.
				if (start + index > MASK_VALUE.length() - 1) {
					return;
				}
				// For a typed character, separators between the caret and the next slot are
				// inserted before it; for example, "4" at caret 3 becomes "-4", written over
				// positions 3 and 4.
				if (dataLength <= 1) {
					int pos = start + index;
					while (MASK_VALUE.charAt(pos) != '9') {
						char nextChar = MASK_VALUE.charAt(pos);
						
						if ((i == pos) && (chars[i] == nextChar) && (nextChar != '9')) {
							pos = start + (++index);
							continue;
						}
						
						buffer.insert(index++, nextChar);
						pos = start + index;
					}

					if ((chars[i] < '0') || ('9' < chars[i])) {
						return;
					}

					index++;
					continue;
					
				} else if (MASK_VALUE.charAt(start + index) != '9') {
					char nextChar = MASK_VALUE.charAt(start + index);

					if ((chars[i] == MASK_VALUE.charAt(i) && (MASK_VALUE.charAt(i) != '9'))) {
						index++;
						
						continue;
					}
					
					buffer.insert(index++, nextChar);
				}

				if ((chars[i] < '0') || ('9' < chars[i])) {
					return;
				}

				index++;
			}

			String newText = buffer.toString();
			int length = newText.length();

			StringBuilder updated = new StringBuilder(textField.getText());
			updated.replace(e.start, e.start + length, newText);

			boolean fullSel = false;
			int newCharIndex = 0;
			
			// With the whole field selected, the rest of the replaced range is padded with
			// separators and blanks so the field keeps the full mask, and newCharIndex becomes the
			// caret position after the typed part. For example, typing "5" gives "5  -  -    "
			// with the caret at 1. With Ctrl held, padding starts one position later.
			if (textField.getSelectionText().length() == MASK_VALUE.length()) {
				fullSel = true;
				
				int startPos = e.start;
				if ((e.stateMask & SWT.CTRL) != 0) {
					startPos++;
				}
								
				for (int i = startPos; i < e.end; i++) {
					if (i < buffer.length()) {
						if (MASK_VALUE.charAt(i) != '9') {
							if (buffer.charAt(i) == MASK_VALUE.charAt(i)) {
								newCharIndex++;
								continue;
							}
							
							buffer.insert(i, MASK_VALUE.charAt(i));
						}
						
						newCharIndex++;
						
					} else if (MASK_VALUE.charAt(i) != '9') {
						buffer.append(MASK_VALUE.charAt(i));
						
					} else {
						buffer.append(' ');
					}
				}
				
				newText = buffer.toString();
				length = newText.length();

				updated.replace(e.start, e.start + length, newText);				
			}

			// Overwrites as many characters as the formatted text has, instead of inserting, so
			// later slots keep their place.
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

			return;
		}
	}

	/**
	 * Same steps as verifyText, with digit slots found as the spaces of DEFAULT_VALUE and without
	 * the single-character separator walk.
	 */
	public void verifyText2(VerifyEvent e) {
		Text textField = (Text) e.widget;
		e.doit = false;
		
		if (e.text.equals(DEFAULT_VALUE)) {
			e.doit = true;
			return;
		}

		StringBuilder buffer = new StringBuilder(e.text);
		char[] chars = new char[buffer.length()];
		buffer.getChars(0, chars.length, chars, 0);
		for (int i = 0; i < chars.length; i++) {
			if ((DEFAULT_VALUE.charAt(i) == ' ') && (('0' > chars[i]) || (chars[i] > '9'))) {
				return;
			}
		}
		
		if (e.text.trim().length() == MASK_VALUE.length() && (e.text.equals(MASK_VALUE) || 
			(e.stateMask & SWT.CTRL) != 0)) {

			int carPos = textField.getCaretPosition();

			textField.setSelection(e.start, e.start + buffer.length());
			textField.removeVerifyListener(this);
			try {
				textField.insert(buffer.toString());
				
				if (carPos < MASK_VALUE.length()) {
					textField.setSelection(carPos, carPos);
					textField.insert("");					
				}
			} finally {
				textField.addVerifyListener(this);
			}
			
			return;

		} else {
			if ((e.character == SWT.BS) || (e.character == SWT.DEL) || (e.text.length() == 0)) {
				StringBuilder masked = new StringBuilder();
				for (int i = e.start; i < e.end; i++) {
					if (DEFAULT_VALUE.charAt(i) != ' ') {
						masked.append(DEFAULT_VALUE.charAt(i));
					} else {
						masked.append(' ');
					}
				}
				
				textField.setSelection(e.start, e.start + masked.length());
				textField.removeVerifyListener(this);
				try {
					textField.insert(masked.toString());		
				} finally {
					textField.addVerifyListener(this);
				}
				
				if (buffer.toString().trim().equals(DEFAULT_VALUE.trim())) {
					textField.setSelection(0, 0);
					textField.insert("");					
				}
				
				textField.setSelection(e.start, e.start);
				
				return;
			}

			int start = e.start;
			if (start > MASK_VALUE.length() - 1) {
				return;
			}

			int index = 0;
			for (int i = 0; i < chars.length; i++) {
				if (DEFAULT_VALUE.charAt(start + index) != ' ') {
					char nextChar = DEFAULT_VALUE.charAt(start + index);

					if ((chars[i] == DEFAULT_VALUE.charAt(i))) {
						index++;
						continue;
					}
					
					buffer.insert(index++, nextChar);
				}

				if ((chars[i] < '0') || ('9' < chars[i])) {
					return;
				}

				index++;
			}

			String newText = buffer.toString();
			int length = newText.length();

			StringBuilder updated = new StringBuilder(textField.getText());
			updated.replace(e.start, e.start + length, newText);
						
			boolean fullSel = false;
			int newCharIndex = 0;
			if (textField.getSelectionText().length() == MASK_VALUE.length()) {
				fullSel = true;
				
				int startPos = e.start;
				if ((e.stateMask & SWT.CTRL) != 0) {
					startPos++;
				}
												
				for (int i = startPos; i < e.end; i++) {
					if (i < buffer.length()) {
						if (DEFAULT_VALUE.charAt(i) != ' ') {
							if (chars[i] == DEFAULT_VALUE.charAt(i)) {
								newCharIndex++;
								continue;
							}
							
							buffer.insert(i, DEFAULT_VALUE.charAt(i));
						}
						
						newCharIndex++;
						
					} else if (DEFAULT_VALUE.charAt(i) != ' ') {
						buffer.append(DEFAULT_VALUE.charAt(i));
						
					} else {
						buffer.append(' ');
					}
				}
				
				newText = buffer.toString();
				length = newText.length();

				updated.replace(e.start, e.start + length, newText);				
			}
			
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

			return;
		}
	}
}
