/*
 * Builds the check-box choices for a multiple choice editor on demand: getChoice returns the
 * choice stored under a trimmed name or, when asked to, creates one, wires focus and selection
 * listeners, creates its widgets and registers it.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;
import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceFieldEditorReadOnly;
import com.eldano.qutf.ui.model.attribute.editor.listeners.ChoiceFieldEditorFocusAdapter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class MultipleChoiceFieldEditorReadOnly extends AbstractMultipleChoiceFieldEditorReadOnly 
{
	public MultipleChoiceFieldEditorReadOnly ()
	{
		this (null);
	}
	public MultipleChoiceFieldEditorReadOnly (IWidgetSettings settings)
	{
		super (settings);
	}
	protected Choice getChoice (String name, boolean create)
	{
		// Keys are trimmed names, so " Yes" and "Yes" resolve to the same choice.
		Choice c = (Choice)choicesMap.get (name.trim ());
		if (c == null && create)
		{
			c = new Choice (name.trim (), getSettings ());
			focusAdapter = new ChoiceFieldEditorFocusAdapter(this);
			c.setFocusListener (focusAdapter);
			c.setSelectionListener (new SelectionAdapter ()
			{
				// The choice is found again by the button's text, which must match its map key;
				// the choice's state is updated before listeners are told.
				public void widgetSelected (SelectionEvent e)
				{
					Button b = (Button)e.widget;
					String btnTxt = b.getText ();
					AbstractChoiceItem choice = choicesMap.get (btnTxt);
					choice.setSelected (b.getSelection ());
					//Fire a change notification
					fireValueChange ();
				}
			});
			// The widgets are created under buttonsParent only after both listeners are attached.
			c.create (buttonsParent, isEnable508 ());
			addChoice(c);
		}
		return c;
	}
}
