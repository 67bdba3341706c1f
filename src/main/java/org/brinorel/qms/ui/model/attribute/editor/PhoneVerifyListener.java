package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps an SWT Text in the shape of MASK_VALUE by cancelling each verify event and writing the
 * masked text into the field itself.
 */
public class PhoneVerifyListener implements VerifyListener
{
  /**
   * A '9' marks a digit position and every other character is a fixed separator; the mask is 13
   * characters long.
   */
  public static final String MASK_VALUE = "(999)999-9999";
  // Default text: the mask with every digit placeholder blanked out.
  public static final String DEFAULT_VALUE = MASK_VALUE.replace('9', ' ');
  /**
   * Every path except the blank-mask one leaves doit false, so any change reaches the field only
   * through the insert calls below.
   */
  public void verifyText(VerifyEvent e)
  {
    // Only valid on a Text widget; any other widget throws ClassCastException here.
    Text textField = (Text)e.widget;
    // Reject the original event; the field is updated manually below.
    e.doit = false;
    // The exact blank mask passes through unchanged.
    if(e.text.equals(DEFAULT_VALUE))
    {
      e.doit = true;
      // assume field will be cleared by owning widget
      return;
    }    
    // this is the modified text
    int dataLength = e.text.length();
    
    StringBuilder buffer = new StringBuilder(e.text);
        
    /*
     * if we're inserting text in the text field, we'll need to fill in the
     * non-digits and replace text if text is SELECTED
     */
    char [] value = new char[buffer.length()];
    buffer.getChars(0, value.length, value, 0);
    // Text longer than the mask can never fit it, so the whole event is rejected.
    if(value.length > MASK_VALUE.length())
    {
      return;
    }
    // Any non-digit at a digit placeholder rejects the whole event. Separator positions are not
    // checked here. Positions count from the start of the mask, not from e.start.
    for(int i = 0; i < value.length; i++)
    {
      if(MASK_VALUE.charAt(i) == '9')
      {
        if(value[i] < '0' || '9' < value[i])
        {
          return;
        }
      }
    }
    /*
     * let's deal with the paste.
     * 1) It is either CTRL-V, or it is a replacement of all selected text.
     * 2) If it's not either of those, then it is an insertion.
     */
    if(e.text.trim().length() == MASK_VALUE.length()
      && (e.text.equals(MASK_VALUE) || (e.stateMask & SWT.CTRL) != 0))
    {
      /*
       * in this case, we're replacing text with text of the same length, so
       * we can do some cheap replacements and skip a lot of complex pattern
       * checking.
       */
      int carPos = textField.getCaretPosition();
      // set the new field text
      textField.setSelection(e.start, e.start + buffer.length());
      // this is a simple one, replace throughout, maintain length
      textField.removeVerifyListener(this);
      // The listener is detached so its own insert does not re-enter verifyText. The finally block
      // re-attaches it even if insert throws.
      try
      {
       textField.insert(buffer.toString());
       // put the caret back where supposed to be
       if(carPos < MASK_VALUE.length())
       {
         // The caret is put back only when it was inside the mask.
         textField.setSelection(carPos, carPos);
         textField.insert("");
       }
      }
      finally
      {
        textField.addVerifyListener(this);
      }
      return;
    }
    // Backspace, delete and an empty replacement are all treated as deletion.
    if(e.character == SWT.BS || e.character == SWT.DEL || e.text.length() == 0)
    {
      StringBuilder b = new StringBuilder();
      // Each deleted position becomes its separator or a blank, so the field keeps its length. For
      // example, deleting range 0..3 writes "(  ".
      for(int i = e.start; i < e.end; i++)
      {
        if(MASK_VALUE.charAt(i) != '9')
        {
          b.append(MASK_VALUE.charAt(i));
        }
        else
        {
          b.append(' ');
        }
      }
      textField.setSelection(e.start, e.start + b.length());
      textField.removeVerifyListener(this);
      try
      {
        textField.insert(b.toString());
      }
      finally
      {
        textField.addVerifyListener(this);
      }
      /*
       * if we remove all the text, let's pad the string instead.
       */
      if(b.toString().trim().equals(DEFAULT_VALUE.trim()))
      {
        textField.setSelection(0, 0);
        textField.insert("");
      }
      // put the caret back at the start of the deleted range
      textField.setSelection(e.start, e.start);
      return;
    }
    
    /*
     * check if we're past the length of the mask string, and if so, do not
     * proceed
     */
    int start = e.start;
    // At 13 or beyond, the field is full, so the input is dropped.
    if(start > MASK_VALUE.length()-1)
    {
      return;
    }

    int index = 0;
    for(int i = 0; i < value.length; i++)
    {
      // Text that runs past the end of the mask does not fit, so the event is rejected.
      if(start + index > MASK_VALUE.length()-1)
      {
        return;
      }
      // For a single typed character, separators at the caret are added in front of it. Typing "5"
      // at 0 gives "(5", and typing "5" at 4 gives ")5".
      if(dataLength <= 1)
      {
        /* 
         * if we're inserting one character, we're going to assume we may 
         * need to insert non-digits, too!
         */

        int pos = start+index;
        // fill non-pattern characters if they are not digit placeholders
        while(MASK_VALUE.charAt(pos) != '9')
        {
          // This loop always ends, because the mask's last character is a digit placeholder.
          char nextChar = MASK_VALUE.charAt(pos);
          /*
           * if the character we're trying to insert is a non-digit, then we
           * want to move the cursor position up, but only if the character
           * we're trying to enter matches the character from the pattern.
           * This enforces the pattern.
           */
          if(i == pos && value[i] == nextChar && nextChar != '9')
          {
              // move to the next character, but only if the match matches
              // this is for the separators
              index++;
              pos = start+index;
              continue;
          }
          else
          {
           /*
            * in this case, the character we attempt to insert does not match
            * the pattern at the insertion position, so the pattern value is
            * forced into the field in front of it.
            */
            buffer.insert(index++, nextChar);
            pos = start+index;
          }
        }
        /*
         * the non-digits in the pattern were already handled by the loop
         * above, so no need to check them here.
         */
        if(value[i] < '0' || '9' < value[i])
        {
          /*
           * This character is not a match for the pattern, so do not accept
           * the event.
           */
          return;
        }
        else
        {
          // increment to the next character position to add
          index++;
        }
      }
      else
      {
       /*
        * this block deals with inserting several characters at once.  We want
        * to know if the character we want to insert matches the pattern.  If
        * yes, then we want to move to the next character, if not, do not
        * accept the event.
        */
        if(MASK_VALUE.charAt(start+index) != '9')
        {
          char nextChar  = MASK_VALUE.charAt(start + index);
          /* 
           * if the character we wish to enter is the same as the character in
           * insert location, and the match is non-digit, then allow it.
           */
          if(value[i] == nextChar)
          {
            index++;
            continue;
          }
          else
          {
           /*
            * in this case, the character we attempt to insert does not match
            * the pattern at the insertion position, so the pattern value is
            * forced into the field in front of it.
            */
            // insert the non-digit
            buffer.insert(index++, nextChar);
          }
        }

        // After any separator has been added, this character must still be a digit.
        if(value[i] < '0' || '9' < value[i])
        {
          /*
           * This character is not a match for the pattern, so do not accept
           * the event.
           */
          return;
        }
        else
        {
          index++;
        }
      }
    }
    String newText = buffer.toString();

    int length = newText.length();
    StringBuilder fieldText = new StringBuilder(textField.getText());
    fieldText.replace(e.start, e.start + length, newText);
    boolean fullSel = false;
    int newCharIndex = 0;
    // check to see if we're selecting all the characters
    if(textField.getSelectionText().length() == MASK_VALUE.length())
    {
      fullSel = true;
      // pad the rest of the selected range with the mask
      int startPos = e.start;
      if((e.stateMask & SWT.CTRL) != 0)
        startPos++;
      for(int i = startPos; i < e.end; i++)
      {
        if(i < buffer.length())
        {
          if(MASK_VALUE.charAt(i) != '9')
          {
            if(buffer.charAt(i) == MASK_VALUE.charAt(i))
            {
              newCharIndex++;
              continue;
            }
            else
            {
              buffer.insert(i, MASK_VALUE.charAt(i));
            }
          }
          newCharIndex++;
        }
        else
        {
          if(MASK_VALUE.charAt(i) != '9')
          {
            buffer.append(MASK_VALUE.charAt(i));
          }
          else
          {
            buffer.append(' ');
          }
        }
      }
      
      newText = buffer.toString();
      length = newText.length();
      fieldText.replace(e.start, e.start + length, newText);
    }
    
    // set the new field text
    textField.setSelection(e.start, e.start + length);
    // This uses the same detach-and-restore guard against re-entry as above.
    textField.removeVerifyListener(this);
    try
    {
     textField.insert(newText);
     if(fullSel)
     {
       // Puts the caret at the count of characters the padding loop stepped over.
       textField.setSelection(newCharIndex, newCharIndex);
       textField.insert("");
     }
    }
    finally
    {
      textField.addVerifyListener(this);
    }
    return;
  }
}
