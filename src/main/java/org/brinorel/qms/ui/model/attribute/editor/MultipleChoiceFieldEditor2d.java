/*
 * Shows multiple-choice answers as two-state check boxes and keeps them in step with a value
 * provider that holds a ChoiceLight[]. updateChoices takes the offered names and the current
 * value, makes a box for each name through getChoice, drops boxes that are neither offered nor in
 * the value, and sets each remaining box's state. A click updates its box, and fireValueChange
 * writes one ChoiceLight per box back, in choicesArray order.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;
import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceFieldEditor;
import com.eldano.qutf.ui.model.attribute.editor.listeners.ChoiceFieldEditorFocusAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Multiple choice with plain two-state check boxes (Choice2d). The value is a ChoiceLight[]
 * with one entry per box.
 */
public class MultipleChoiceFieldEditor2d extends AbstractMultipleChoiceFieldEditor
{
	public MultipleChoiceFieldEditor2d (IWidgetSettings settings)
	{
		super (settings);
	}

	/**
	 * Get/Create a choice widget given a name; a click sends the value.
	 */
	protected Choice2d getChoice (String name, String accessibleDescription)
	{
		// The name is trimmed, so " A" and "A" share one box, and an existing box keeps its first
		// accessible description.
		Choice2d c = (Choice2d)choicesMap.get (name.trim ());
		if (c == null)
		{
			final Choice2d choice = new Choice2d (name.trim (), getSettings (), accessibleDescription);
			// Each new box gets its own adapter, so the shared field ends up holding the adapter
			// of the last box created.
			focusAdapter = new ChoiceFieldEditorFocusAdapter(this);
			choice.setFocusListener (focusAdapter);
			choice.setSelectionListener (new SelectionAdapter ()
			{
				public void widgetSelected (SelectionEvent e)
				{
					choice.setSelected (((Button)e.widget).getSelection ());
					fireValueChange ();
				}
			});
			choice.create (buttonsParent, isEnable508 ());
			addChoice(choice);
			c = choice;
		}
		return c;
	}

	protected void fireValueChange ()
	{
		ChoiceLight[] value = new ChoiceLight[choicesArray.size ()];
		for (int i = 0; i < value.length; i++)
		{
			// Only the selected flag is copied: boxes A (checked) and B give [A selected, B not
			// selected].
			value[i] = new ChoiceLight (choicesArray.get (i).getName ());
			value[i].setSelected (choicesArray.get (i).isSelected ());
		}
		// Not listening meanwhile, so the change does not come back to rebuild the choices.
		valueProvider.removeValueChangeListener (this);
		valueProvider.setValue (value);
		valueProvider.addValueChangeListener (this);
	}

	/**
	 * As MultipleChoiceFieldEditor.updateChoices, without the not assessed state.
	 */
	protected void updateChoices ()
	{
		Question question = getQuestion ();
		Set<String> allowedNames = new HashSet<String>();
		for (Object element : listContentProvider.getElements (null))
		{
			if (element instanceof ChoiceLight)
			{
				String name = ((ChoiceLight)element).getName ().trim ();
				allowedNames.add (name);
				// For question "Color" and choice "Red" the description is "Color Red"; it is null
				// without a question.
				getChoice (name, question != null ? question.getDescription () + " " + name : null);
			}
		}
		Map<String, ChoiceLight> values = new HashMap<String, ChoiceLight>();
		for (ChoiceLight light : (ChoiceLight[])valueProvider.getValue ())
		{
			values.put (light.getName ().trim (), light);
			getChoice (light.getName (), null);
		}
		// The loop runs over a copy so that removeChoice can drop boxes during it.
		for (AbstractChoiceItem c : new ArrayList<AbstractChoiceItem>(choicesArray))
		{
			ChoiceLight light = values.get (c.getName ());
			if (light == null && !allowedNames.contains (c.getName ()))
			{
				removeChoice (c);
				continue;
			}
			c.setSelected (light != null && light.isSelected ());
			// A box kept only because the value holds it is shown as not allowed.
			c.setAllowed (allowedNames.contains (c.getName ()));
		}
		// Only one empty-list label, however often this runs.
		if (choicesArray.isEmpty () && buttonsParent.getChildren ().length == 0)
		{
			Label empty = new Label(buttonsParent, SWT.NONE);
			empty.setText("Choice list is empty.");
		}
	}
}
