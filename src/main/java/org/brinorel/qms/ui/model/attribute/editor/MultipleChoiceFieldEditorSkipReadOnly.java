/*
 * Renders a multiple choice question as read-only text fields, one per answer, each labelled with
 * its state. getControls builds display strings from the question's answers and selections, then
 * creates a label composite and the list controls and returns them as one focus-ordered array.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Read-only display of a multiple choice question, showing each answer
 * as checked, not checked or voluntarily skipped.
 */
public class MultipleChoiceFieldEditorSkipReadOnly extends MultipleChoiceFieldEditorReadOnly 
{
	public MultipleChoiceFieldEditorSkipReadOnly ()
	{
		this (null);
	}
	public MultipleChoiceFieldEditorSkipReadOnly (IWidgetSettings settings)
	{
		super (settings);
	}
	public Control[] getControls(Composite parent)
	{
		int widthHint = getTextWidth();
		
		// One display string per answer, filled in the answers' iteration order.
		String[] displayAnswer= new String[this.getQuestion().getAnswer().size()];
		List<Answer> selected = question.getSelected();
		int x = 0;
		Iterator<Answer> it = question.getAnswer().iterator();
		while (it.hasNext())
		{
			Answer answer = it.next();
			String description = answer.getDescription();
			
			// The state suffix is added only when the question is enabled; otherwise the bare
			// description is shown.
			if(Decision.TRUE.equals(question.getEnable()))
			{
				boolean isSelected = false;
				boolean isNotAssessed = false;
				Iterator<Answer> j = selected.iterator();
				while (j.hasNext()) 
				{
					Answer a = j.next();
					// Answers are matched to selections by exact description text, so any matching
					// selection flagged not assessed marks the answer as skipped. Example: a
					// selected "Yes" with notAssessed gives "Yes - voluntarily skipped"; an
					// unselected "No" gives "No - not checked".
					if(a.getDescription().equals(answer.getDescription())) 
					{
						if(a.isNotAssessed())
						{
							isNotAssessed = true;
						}
						isSelected = true;
					}
				}

				if (isSelected)
				{
					if (isNotAssessed)
					{
						description += " - voluntarily skipped";
					}
					else
					{
						description += " - checked";
					}
				}
				else
				{
					description +=" - not checked";
				}
			}
			displayAnswer[x] = description;
			x++;
		}
		
		textField=new Text[displayAnswer.length];
		textControl = new Control[displayAnswer.length];
		accessibleListener = new AccessibleListener[displayAnswer.length];
		// One extra slot because index 0 holds the label composite and answers follow from index
		// 1.
		Control[] focusControl=new Control[displayAnswer.length+1];
		
		fParent = parent;
		focusControl[0] = getLabelComposite(parent);
		//display readonly text field
		Control[] answerControls = createListControl(parent,displayAnswer);
		for (int i = 0; i<answerControls.length; i++)
		{
			focusControl[i+1] = answerControls[i];
			GridData gd = new GridData();
			gd.widthHint = widthHint;
			// textField[i] is read here, so createListControl must have filled textField in the
			// same order as the controls it returns.
			textField[i].setLayoutData(gd);
		}
		return focusControl;
	}
}
