package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceEditor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * MultipleChoiceEditor is the editor implementation for the
 * multiple chose answer option.
 */
public class MultipleChoiceEditor extends AbstractMultipleChoiceEditor {

	// This editor uses an IListEditor to control state and events.
	protected MultipleChoiceFieldEditor fieldEditor;

	/**
	 * Constructor.
	 */
	public MultipleChoiceEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Dispose certain objects such as the IListEditor.
	 */
	@Override
	public void dispose() {
		// The base editor is disposed first, then the field editor. The field is cleared even if
		// it was never created.
		super.dispose();
		if (fieldEditor != null) {
			fieldEditor.dispose();
		}
		fieldEditor = null;
	}

	/**
	 * Create the QMSFieldEditor that will be used to control state and events
	 * in this editor. This editor is a UI only object.
	 */
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		// The new field editor is kept in fieldEditor so dispose can release it. This editor is
		// handed over as its property editor.
		fieldEditor = new MultipleChoiceFieldEditor(settings);
		fieldEditor.setPropertyEditor(this);
		return fieldEditor;
	}

}
