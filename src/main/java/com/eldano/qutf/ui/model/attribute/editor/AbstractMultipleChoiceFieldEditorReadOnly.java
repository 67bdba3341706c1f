/*
 * Shows a question's answers as read-only text instead of checkboxes. getControls turns each
 * answer into a display string, adding a checked, not checked or not assessed suffix while the
 * question is enabled. For each string it builds a non-editable Text with an accessible name and a
 * shared width hint. textField, textControl and accessibleListener are parallel arrays indexed by
 * answer position, and they are allocated in getControls before any per-answer method runs.
 * dispose removes the accessible listeners and texts, then hands over to the base editor.
 */
package com.eldano.qutf.ui.model.attribute.editor;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

public class AbstractMultipleChoiceFieldEditorReadOnly extends AbstractMultipleChoiceFieldEditor {
    protected Text[] textField;
    protected BorderedControl borderedControl;
    protected Control[] textControl;
    protected AccessibleListener[] accessibleListener;

    public AbstractMultipleChoiceFieldEditorReadOnly(IWidgetSettings settings) {
    	super(settings);
    }
    
    /**
     * A read-only view never changes a value, so there is nothing to fire.
     */
    protected void fireValueChange() {
	}

    protected Control createClientControl(Composite parent, String text, Integer i) {
        // The editor and the field are both enabled only when the question's enable value equals
        // Decision.TRUE.
        Control focusControl = createTextControl(parent, i);
        super.setEditable(false);
        createListControl2(parent);
        setStringValue(text, i);
        setAccessibleListener(text, i);
        super.setEnabled(Decision.TRUE.equals(question.getEnable()));
        textField[i].setEnabled(Decision.TRUE.equals(question.getEnable()));
        return focusControl;
    }

    protected Control[] createListControl(Composite parent, String[] displayAnswer) {
    	// Entry i matches displayAnswer[i] and textField[i], which getControls relies on when it
    	// shifts the entries by one.
    	Control[] focusControl = new Control[displayAnswer.length];
        for(int i = 0; i < displayAnswer.length; i++) {
        	focusControl[i] = createClientControl(parent, displayAnswer[i], i);
        }
        return focusControl;
    }

    protected Control createListControl2(Composite parent) {
        // Built once for all the answers, as createListControl does.
        if (listContentProvider != null && (buttonsParent == null || buttonsParent.isDisposed())) {
            buttonsParent = new Composite(parent, SWT.NONE);
            getSettings().setupControl(buttonsParent);
            buttonsParent.setLayout(new GridLayout());
        }

        return buttonsParent;
    }

    public Control createTextControl(Composite parent, int i) {
        // A field that already exists is reused and checked against the new parent.
        if (textField[i] == null) {
            int style = getSettings().getStyle("Text.Style");

            // A style of -1 means none is configured. The style is applied only in the bordered
            // branch; the plain branch always uses SWT.BORDER.
            if (style == -1) {
                style = SWT.NONE;
            }

            Border border = getSettings().getBorder("Text.Border");

            // With a border, the Text sits inside a BorderedControl and that wrapper is returned.
            // The borderedControl field keeps only the most recent one.
            if (border != null) {
                borderedControl = new BorderedControl(parent, SWT.NONE, border);
                getSettings().setupControl(borderedControl);

                textField[i] = new Text(borderedControl, style);
                textControl[i] = borderedControl;
            } else {
                textField[i] = new Text(parent, SWT.BORDER);
                textControl[i] = textField[i];
            }

            textField[i].setEditable(false);
            textField[i].setEnabled(Decision.TRUE.equals(question.getEnable()));
            getSettings().setupControl(textField[i]);
        } else {
            checkParent(textControl[i], parent);
        }
        return textControl[i];
    }

    public  Control[] getControls(Composite parent) {
    	int widthHint = getTextWidth();
    	int k = 0;
        String[] displayAnswer = new String[getQuestion().getAnswer().size()];
        List<Answer> selectedAnswers = question.getSelected();
        List<Answer> answers = question.getAnswer();
        for(Answer answer:answers) {
        	String description = answer.getDescription();
        	// Disabled questions show bare descriptions with no suffix.
        	if(Decision.TRUE.equals(question.getEnable())) {
        	boolean matched = false;
        	boolean isNotAssessed = false;
        	for(Answer selectedAnswer:selectedAnswers) {
        		// Answers are matched to selections by equal description strings. If any matching
        		// selection is not assessed, answer "A" shows as "A - not assessed"; a plain match
        		// gives "A - checked", and no match gives "A - not checked".
        		if(selectedAnswer.getDescription().equals(answer.getDescription())) {
        			if(selectedAnswer.isNotAssessed()) 
        				isNotAssessed = true;
        			matched = true;
        		}
        	}
        	if(matched) {
        		if(isNotAssessed) {
        			description += " - not assessed";
        		} else {
        			description += " - checked";
        		}
        	} else {
        		description += " - not checked";
        	}
        	}
        	displayAnswer[k] = description;
        	k++;
        }
	    // The arrays are reallocated on every call, so fields built by an earlier call are no
	    // longer tracked and dispose will not reach them.
	    textField = new Text[displayAnswer.length];
	    textControl = new Control[displayAnswer.length];
	    accessibleListener = new AccessibleListener[displayAnswer.length];
    	
	    // first slot holds the label composite, followed by one control per answer
	    Control[] focusControl = new Control[displayAnswer.length+1];
    	
		fParent = parent;
		focusControl[0] = getLabelComposite(parent);
    	Control[] answerControls = createListControl(parent, displayAnswer);
    	for(int i = 0; i < answerControls.length; i++) {
    		focusControl[i+1] = answerControls[i];
    		// Every field gets the same width hint, 60% of the active shell width, each in a GridData
    		// of its own, since a GridData serves one control only.
    		GridData gd = new GridData();
    		gd.widthHint = widthHint;
    		textField[i].setLayoutData(gd);
    	}
		
        return focusControl;
    }

    @Override
    public void dispose() {
    	if(textField != null) {
	        for(int i = 0; i < textField.length; i++) {
		        if(textField[i] != null) {
				    // accessibleListener was allocated with the same length as textField, so index
				    // i is valid for both.
				    if(accessibleListener[i] != null) {
					    (textField[i].getAccessible()).removeAccessibleListener(accessibleListener[i]);
					    accessibleListener[i] = null;
				    }
				    textField[i].dispose();
		        }
	        }
    	}
    	super.dispose();
    }

    public void setStringValue(String value, int i) {
        Text t = getTextField(i);
        t.setText(value);
    }
    
    public Text getTextField(int i) {
        return textField[i];
    }
    
    public void setAccessibleListener(String value, int i) {
    	Text t = getTextField(i);
    	String accessibleDescription = null;
    	if(question != null) {
    		// With question description "Exits", name "Q1" and value "A - checked", the accessible
    		// name is "Exits(Q1) A - checked".
    		accessibleDescription = 
    			question.getDescription() + "(" + question.getName() + ") " + value;
    	}
    	final String accessibleName = accessibleDescription;
    	// The listener is stored even when the name is null but attached only when it is not;
    	// dispose removes the stored one either way.
    	accessibleListener[i] = new AccessibleAdapter() {
    		public void getName(AccessibleEvent e) {
    			e.result = accessibleName;
    		}
    	};
    	if(accessibleName != null) {
    		(t.getAccessible()).addAccessibleListener(accessibleListener[i]);
    	}
    }
    
    protected void updateChoices() {

    }
    
    protected int getTextWidth() {
    	// The float product is truncated, so a shell 1005 pixels wide gives 603. An active
    	// workbench window is needed when this runs.
    	return (int) (.6f*
    			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds().width);
    }
}
