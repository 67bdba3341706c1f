package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.listeners.ChoiceFieldEditorFocusAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * The multiple choice editor widget has choice buttons that do not limit the number of
 * selections.  The buttons can be toggled on-off individually without regard to the 
 * state of other buttons.  The description of the choice is displayed in the
 * button itself. 
 *
 */
public class MultipleChoiceFieldEditorSkip extends MultipleChoiceFieldEditor
{
	public MultipleChoiceFieldEditorSkip ()
	{
		this (null);
	}
	
	public MultipleChoiceFieldEditorSkip (IWidgetSettings settings)
	{
		super (settings);
	}
	
	/**
	 * Get/Create a choice widget given a name.  
	 * 
	 * @param name
	 * @param create  Indicates whether to create a new choice instance
	 * 				  if an existing choice is not found with a call to
	 * 				  this method.
	 * @param accessibleDescription
	 * @return the existing or newly created choice, or null
	 */
	protected Choice getChoice (String name, boolean create, String accessibleDescription)
	{
		Choice c = (Choice)choicesMap.get (name.trim());
		if (c == null && create)
		{
			c = new Choice (name.trim (), getSettings (), accessibleDescription);
			focusAdapter = new ChoiceFieldEditorFocusAdapter(this);
			c.setFocusListener (focusAdapter);
			c.create (buttonsParent, isEnable508 ());
			c.getBox().addSelectionListener(new ChoiceSelectionListener());
			addChoice(c);
			setAccessible(c.getAccessible());
		}
		return c;
	}
	
	/**
	 * Updates the display to match the choices on the API object.
	 */
	protected void updateChoices ()
	{
		Object[] choiceLights = listContentProvider.getElements (null);
		Question question = getQuestion();
		//Clone the list of choices
		Set<String> remainingNames = new HashSet<String>();
		// This is a copy, so the removals below never change the map's keys.
		remainingNames.addAll (choicesMap.keySet ());
		Set<String> allowedNames = new HashSet<String>();
		for (int i = 0; i < choiceLights.length; i++)
		{
			if (choiceLights[i] instanceof ChoiceLight)
			{
				ChoiceLight light = (ChoiceLight)choiceLights[i];
				allowedNames.add (light.getName ().trim ());
			}
		}
		
		ChoiceLight[] value = (ChoiceLight[])valueProvider.getValue ();
		List<ChoiceLight> valueList = new ArrayList<ChoiceLight>();
		for (int i = 0; i < value.length; i++)
		{
			valueList.add(value[i]);
		}
		List<ChoiceLight> checkedBoxes =  valueList;
		//Update the Choice widgets for the selected ChoiceLights
		for (int i = 0; i < value.length; i++)
		{
			Choice c = getChoice (value[i].getName ().trim(), true);
			c.setSelected (value[i].isSelected ());
			c.setNotAssessed (value[i].isNotAssessed ());
			// For a skipped answer the label takes the question's misc text when it is non-empty.
			// With misc "not asked", "Fever" becomes "Fever - not asked"; with empty misc it
			// becomes "Fever - voluntarily skipped".
			if (!c.isNotAssessed ())
			{
				c.setCheckBoxName(value[i].getName().trim());
			}
			else if (question.getMisc() != null && !question.getMisc().equals(""))
			{
				c.setCheckBoxName(value[i].getName().trim()+" - "+question.getMisc());
			}
			else
			{
				c.setCheckBoxName(value[i].getName().trim()+" - voluntarily skipped");
			}
			c.setAllowed (allowedNames.contains (value[i].getName ().trim ()));
			remainingNames.remove (value[i].getName ().trim ());
		}
		
		
		
		//Deselect all other Choice widgets
		Iterator<String> iter = remainingNames.iterator ();
		while (iter.hasNext ())
		{
			String choiceName = iter.next ();
			Choice c = getChoice (choiceName.trim (), true);
			c.setNotAssessed (false);
			c.setAllowed (true);
			c.setSelected (false);
			c.setGreyed(false);
			c.setName(choiceName.trim ());
			c.setCheckBoxName(choiceName.trim ());
		}
		
		//Update the Choice for the other, producable ChoiceLights
		for (int i = 0; i < choiceLights.length; i++)
		{
			String checkValue = "";
			if (choiceLights[i] instanceof ChoiceLight)
			{
				ChoiceLight light = (ChoiceLight)choiceLights[i];
				String assistText = null;
				if (question != null)
				{
					assistText = question.getDescription()+ " "+light.getName ().trim(); 
				}
				Choice c = getChoice (light.getName ().trim (), true, assistText+checkValue);
				Iterator<ChoiceLight> check = checkedBoxes.iterator();
				while (check.hasNext())
				{
					ChoiceLight info = check.next();
					if (info.getName().trim().equals(light.getName().trim()))
					{
						c.setSelected (info.isSelected ());
						c.setNotAssessed (info.isNotAssessed());
						if (c.isNotAssessed())
						{
							c.setGreyed(true);
							Button b = c.getBox();
							String name = b.getText().trim();

							checkValue = "- voluntarily skipped";
							if (question.getMisc() != null && !question.getMisc().equals(""))
							{
								checkValue = "- "+question.getMisc();
							}
							
							// This check keeps the suffix from being appended twice when
							// updateChoices runs again on the same button.
							if (!name.contains(checkValue))
							{
								name = name+" "+checkValue;
								b.setText(name);
								// The button is packed before its parent so the longer text gets
								// room in the layout.
								b.pack();
								b.getParent().pack();
							}							
						}
						break;
					}
				}
				c.setAllowed (true);
				remainingNames.remove (light.getName ().trim ());
			}
		}
		//Remove any remaining Choice widgets that are no longer needed
		String[] leftoverNames = remainingNames.toArray (new String[0]);
		for (int i = 0; i < leftoverNames.length; i++)
		{
			Choice c = getChoice (leftoverNames[i], false);
			if (c != null)
			{
				removeChoice(c);
			}
		}
		
		// Only one empty-list label, however often this runs.
		if (choiceLights.length == 0 && value.length ==0 && buttonsParent.getChildren().length == 0)
		{
			Label empty = new Label(buttonsParent, SWT.NONE);
			empty.setText("Choice list is empty.");
		}
	}
	
	/**
	 * The button text may carry the skip suffix, which is cut off to recover the map key. With
	 * misc "not asked", "Fever - not asked" becomes "Fever".
	 */
	private void savePreviousState(boolean lastGreyed, boolean lastSelected, String name)
	{
		String checkValue = "- voluntarily skipped";
		if (getQuestion().getMisc() != null && !getQuestion().getMisc().equals(""))
		{
			checkValue = "- "+getQuestion().getMisc();
		}
		
		if (name.trim().contains(checkValue))
		{
			int index = name.indexOf(checkValue);
			name = name.substring(0, index).trim();
		}
		Choice c = (Choice) choicesMap.get(name.trim());
		c.setPreviousGreyed(lastGreyed);
		c.setPreviousSelected(lastSelected);
	}
	
	/**
	 * Restores the state recorded before the last click, both on the widget and on the matching
	 * Answer in the question's selected list.
	 */
	public void onError() {
		String name = lastButton.trim();
		
		String checkValue = "- voluntarily skipped";
		if (getQuestion().getMisc() != null && !getQuestion().getMisc().equals(""))
		{
			checkValue = "- "+getQuestion().getMisc();
		}
		
		if (name.contains(checkValue))
		{
			int index = name.indexOf(checkValue);
			name = name.substring(0, index).trim();
		}
		Choice c = (Choice) choicesMap.get(name);
		resetState(c.isPreviousSelected(), c.isPreviousGreyed(), lastButton, c);
		Question question = getQuestion();
		Iterator iter = question.getSelected().iterator();
		while (iter.hasNext())
		{
			Answer info = (Answer)iter.next();
			if (info.getDescription().trim().equals(name.trim()))
			{
				// A skipped answer is always stored as selected as well.
				if (c.isPreviousGreyed())
				{
					c.setPreviousSelected(true);
				}
				info.setSelected(c.isPreviousSelected());
				info.setNotAssessed(c.isPreviousGreyed());
			}
		}
	}
	
	/**
	 * This class listens to selection events on a choice button
	 * 
	 */
	private class ChoiceSelectionListener extends SelectionAdapter
	{
		/**
		 * Each click moves a choice through three states: unselected goes to selected, selected
		 * goes to skipped (greyed, with suffix), and skipped goes back to unselected.
		 */
		public void widgetSelected (SelectionEvent e)
		{
			Button b = (Button)e.widget;
			String name = b.getText().trim();

			String checkValue = "- voluntarily skipped";
			if (getQuestion().getMisc() != null && !getQuestion().getMisc().equals(""))
			{
				checkValue = "- "+getQuestion().getMisc();
			}
			
			// The suffix is removed so the map lookup uses the plain choice name.
			if (name.contains(checkValue))
			{
				int index = name.indexOf(checkValue);
				name = name.substring(0, index).trim();
			}
			Choice choice = (Choice) choicesMap.get(name);
			if (lastButton.equals(""))
			{
				lastButton = name;
			}
			// lastButton keeps the full button text, suffix included; onError strips it again.
			lastButton = b.getText().trim();
			// On the first click nothing has been recorded yet, so the previous state is taken
			// from the choice's current flags.
			if (choice.firstTime == true)
			{
				if (choice.isGreyed())
				{//if selected when first reading, check already grey it out
					choice.lastSelected=true;
					choice.lastGreyed=true;
				}
				else if (choice.isSelected())
				{//if selected but not greyed, check already has been selected
					choice.lastSelected=true;
					choice.lastGreyed=false;
				}
				else if (choice.isSelected()==false)
				{//not selected and not greyed, selection was deselected or just not checked.
					choice.lastGreyed=false;
					choice.lastSelected=false;
				}
				
				choice.firstTime = false;
			}
			
			//store the last greyed and selected state so onError can restore it
			savePreviousState(choice.lastGreyed,choice.lastSelected,b.getText().trim());
			

			if (choice != null)
			{
				if (choice.isSelected())
				{//if checkbox is selected
					if (!choice.isGreyed())
					{//but is not greyed, grey it out and make name change
						choice.setGreyed(true);
						choice.setSelected(true);
						name = name+" "+checkValue;
						b.setText(name);
						b.pack();
						b.getParent().pack();
						choice.setNotAssessed(true);
					}
					else
					{//else deselect/put back to white
						choice.setGreyed(false);
						choice.setNotAssessed(false);
						choice.setSelected(false);
						b.setText(name);
						b.pack();
						b.getParent().pack();
					}
				}
				else
				{
					choice.setGreyed(false);
					choice.setNotAssessed(false);
					choice.setSelected(true);
					b.setText(name);
					b.pack();
					b.getParent().pack();
				}
				// the state after this click is what the next click records as previous
				choice.lastGreyed = b.getGrayed();
				choice.lastSelected = b.getSelection();
				fireValueChange ();
			}
		}
	}
}
