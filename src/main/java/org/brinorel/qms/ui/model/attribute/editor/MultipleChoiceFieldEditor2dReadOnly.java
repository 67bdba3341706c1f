package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceFieldEditorReadOnly;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Read-only display of a 2-D multiple choice question: one read-only line per answer, as
 * AbstractMultipleChoiceFieldEditorReadOnly shows it.
 */
public class MultipleChoiceFieldEditor2dReadOnly extends AbstractMultipleChoiceFieldEditorReadOnly
{
	public MultipleChoiceFieldEditor2dReadOnly (IWidgetSettings settings)
	{
		super (settings);
	}
}
