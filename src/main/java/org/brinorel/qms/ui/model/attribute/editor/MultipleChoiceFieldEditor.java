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
 * The multiple choice editor widget has choice buttons that do not limit the number of
 * selections. Each button is toggled on and off by itself. The value is a ChoiceLight[] with
 * one entry per button; a not assessed answer shows as a greyed button.
 */
public class MultipleChoiceFieldEditor extends AbstractMultipleChoiceFieldEditor
{
	public MultipleChoiceFieldEditor (IWidgetSettings settings)
	{
		super (settings);
	}

	/**
	 * Get/Create a choice widget given a name, with no accessible description.
	 */
	protected Choice getChoice (String name, boolean create)
	{
		return getChoice (name, create, null);
	}

	/**
	 * Get/Create a choice widget given a name. A click sets the choice's state from its button,
	 * clears "not assessed" and sends the value.
	 */
	protected Choice getChoice (String name, boolean create, String accessibleDescription)
	{
		Choice c = (Choice)choicesMap.get (name.trim ());
		if (c == null && create)
		{
			final Choice choice = new Choice (name.trim (), getSettings (), accessibleDescription);
			focusAdapter = new ChoiceFieldEditorFocusAdapter(this);
			choice.setFocusListener (focusAdapter);
			choice.setSelectionListener (new SelectionAdapter ()
			{
				public void widgetSelected (SelectionEvent e)
				{
					choice.setSelected (((Button)e.widget).getSelection ());
					choice.setNotAssessed (false);
					choice.setGreyed (false);
					fireValueChange ();
				}
			});
			choice.create (buttonsParent, isEnable508 ());
			addChoice(choice);
			c = choice;
		}
		return c;
	}

	/**
	 * Puts a choice back to the state it had before the last click.
	 */
	protected void resetState (boolean previousSelected, boolean previousGreyed, String buttonText, Choice c)
	{
		c.setSelected (previousSelected || previousGreyed);
		c.setGreyed (previousGreyed);
		c.setNotAssessed (previousGreyed);
		c.setCheckBoxName (buttonText);
	}

	/**
	 * Sends the state of every choice to the value provider as a ChoiceLight[].
	 */
	protected void fireValueChange ()
	{
		ChoiceLight[] value = new ChoiceLight[choicesArray.size ()];
		for (int i = 0; i < value.length; i++)
		{
			Choice c = (Choice)choicesArray.get (i);
			value[i] = new ChoiceLight (c.getName ());
			value[i].setSelected (c.isSelected ());
			value[i].setNotAssessed (c.isNotAssessed ());
		}
		// Not listening meanwhile, so the change does not come back to rebuild the choices.
		valueProvider.removeValueChangeListener (this);
		valueProvider.setValue (value);
		valueProvider.addValueChangeListener (this);
	}

	/**
	 * Shows a choice for every offered ChoiceLight and every one in the value. Values no longer
	 * offered are drawn as not allowed; choices that are neither are removed.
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
				getChoice (name, true, question != null ? question.getDescription () + " " + name : null);
			}
		}
		Map<String, ChoiceLight> values = new HashMap<String, ChoiceLight>();
		for (ChoiceLight light : (ChoiceLight[])valueProvider.getValue ())
		{
			values.put (light.getName ().trim (), light);
			getChoice (light.getName (), true);
		}
		for (AbstractChoiceItem item : new ArrayList<AbstractChoiceItem>(choicesArray))
		{
			Choice c = (Choice)item;
			ChoiceLight light = values.get (c.getName ());
			if (light == null && !allowedNames.contains (c.getName ()))
			{
				removeChoice (c);
				continue;
			}
			c.setSelected (light != null && light.isSelected ());
			c.setNotAssessed (light != null && light.isNotAssessed ());
			c.setGreyed (c.isNotAssessed ());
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
