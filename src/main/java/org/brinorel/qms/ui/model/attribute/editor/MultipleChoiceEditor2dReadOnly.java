package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceEditor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * MultipleChoiceEditor2dReadOnly is the editor implementation for the
 * multiple chose answer option.
 */
public class MultipleChoiceEditor2dReadOnly extends AbstractMultipleChoiceEditor {

	// This editor uses an IListEditor to control state and events.
	protected MultipleChoiceFieldEditor2dReadOnly fieldEditor;

	/**
	 * Constructor.
	 */
	public MultipleChoiceEditor2dReadOnly(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Dispose certain objects such as the IListEditor.
	 */
	@Override
	public void dispose() {
		// The base editor is disposed first, then the read-only 2d field editor. The field is
		// cleared even if it was never created.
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
		fieldEditor = new MultipleChoiceFieldEditor2dReadOnly(settings);
		// Unlike the editable 2d variant, the question is copied to the field editor. It is set
		// before setPropertyEditor is called.
		fieldEditor.setQuestion(this.getQuestion());
		fieldEditor.setPropertyEditor(this);
		return fieldEditor;
	}

}
