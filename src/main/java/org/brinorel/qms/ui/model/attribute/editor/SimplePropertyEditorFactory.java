/*
 * Maps a numeric display-type code to a new property editor, then applies the question, label text
 * and input adapter to it when they are given. Several codes share an editor class and differ only
 * in flags set right after construction, and some codes pick a read-only variant when readOnly is
 * true or the question is display-only. An unknown code yields a trimming string editor in
 * read-only mode and null otherwise, so callers must handle a null result.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.LogUtils;

public class SimplePropertyEditorFactory {
	
	/**
	 * Builds an editable editor with no question by delegating with readOnly false and a null
	 * question.
	 */
	public PropertyEditor createEditor(
			IWidgetSettings settings,
			int displayType,
			String label,
			IModelPropertyEditorAdapter input) {
			return createEditor(settings, displayType, label, input, false, null);
		}
	
	public PropertyEditor createEditor(
			IWidgetSettings settings,
			int displayType,
			String label,
			IModelPropertyEditorAdapter input,
			boolean readOnly,
			Question question) {
		PropertyEditor pe = null;
		switch(displayType) {
		// Radio Button
		case 0:
			pe = new RadioArrayEditor(settings);
			break;
		// Choice (picklist)
		case 1:
			// The read-only picklist is used when readOnly is set or the question reports
			// isSetDisplayOnly; a null question counts as editable.
			if(!readOnly
					&& (question == null || !question.isSetDisplayOnly()))
				pe = new MultipleChoiceEditor(settings);
			else
				pe = new MultipleChoiceEditorReadOnly(settings);
			break;
		// Combo box (picklist)
		case 2:
			pe = new ComboBoxEditor(settings);
			break;
		// Date
		case 3:
			pe = new DateEditor(settings);
			break;
		// String
		case 4:
		case 10:
			// Codes 4 and 10 both get a string editor with trimming enabled.
			pe = new StringEditor(settings);
			((StringEditor)pe).setEnableTrim(true);
			break;
		// Notes
		case 5:
			// Notes are capped at 4000 characters through setTextLimit.
			pe = new NoteEditor(settings);
			((NoteEditor)pe).setTextLimit(4000);
			break;
		// List (not sure what it is supposed to do any different then Choice)
		case 6:
			pe = new ListEditor(settings);
			break;
		// Time Only
		case 7:
			pe = new TimeEditor(settings);
			break;
		// Date/Time
		case 8:
			pe = new DateTimeEditor(settings);
			break;
		// Grid
		case 9:
			// Grid picks its read-only variant on readOnly alone, without checking the question's
			// display-only flag.
			if(!readOnly)
				pe = new GridEditor(settings); 
			else
				pe = new GridEditorReadOnly(settings);
			break;
		// 2d Grid
		case 15:
			if(!readOnly
					&& (question == null || !question.isSetDisplayOnly()))
				pe = new MultipleChoiceEditor2d(settings); 
			else
				pe = new MultipleChoiceEditor2dReadOnly(settings);
			break;
		// SSN
		case 11:
			pe = new SSNEditor(settings); 
			break;
		// Phone
		case 12:
			pe = new PhoneEditor(settings); 
			break;
		// Birth Date
		case 13:
			pe = new BirthDateEditor(settings); 
			break;
		// Display text
		case 14:
		case 16:
			pe = new DisplayTextEditor(settings); 
			break;
		// Date Only
		case 17:
			// Codes 3, 17, 18, 19 and 20 all build a DateEditor and differ only in the flags set
			// here; code 3 sets none of them.
			pe = new DateEditor(settings);
			((DateEditor)pe).setDateOnly(true);
			break;
		// Ongoing/Date for Onset, Start, and End data
		case 18:
			pe = new DateEditor(settings);
			((DateEditor)pe).setOngoing(false);
			break;
		case 19:			
			pe = new DateEditor(settings);
			((DateEditor)pe).setOngoing(true);
			((DateEditor)pe).setNonAssessed(false);
			break;
		case 20:
			pe = new DateEditor(settings);
			((DateEditor)pe).setOngoing(false);
			((DateEditor)pe).setNonAssessed(false);
			break;
		case 21:
			if(!readOnly
					&& (question == null || !question.isSetDisplayOnly()))
				pe = new MultipleChoiceEditorSkip(settings);
			else
				pe = new MultipleChoiceEditorSkipReadOnly(settings);
			break;	
		default:
			// Only read-only requests fall back to a string editor; editable ones log and return
			// null.
			if(readOnly) {
				LogUtils.log("Unknown field type. Defaulting to the string editor.", this.getClass().getName());
				pe = new StringEditor(settings);
				((StringEditor)pe).setEnableTrim(true);
			} else
				LogUtils.log("Unknown field type. Doing nothing.", this.getClass().getName());
			break;
		}	
		
		// These values should be present to display the
		// Property correctly.
		if(pe!=null) {
			// Each setter runs only for a non-null argument, so passing null skips it.
			if(question!=null)
				pe.setQuestion(question);
			
			if(label!=null)
				pe.setLabelText(label);
			
			if(input!=null)
				pe.setInput(input);
		}		
		return pe;
	}
}
