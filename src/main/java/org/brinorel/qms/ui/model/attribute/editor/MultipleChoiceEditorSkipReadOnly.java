package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractMultipleChoiceEditor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * MultipleChoiceEditorSkipReadOnly is the editor implementation for the
 * multiple chose answer option.
 */
public class MultipleChoiceEditorSkipReadOnly extends AbstractMultipleChoiceEditor {

	// This editor uses an IListEditor to control state and events.
	protected MultipleChoiceFieldEditorSkipReadOnly fieldEditor;

	/**
	 * Constructor.
	 */
	public MultipleChoiceEditorSkipReadOnly(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Dispose certain objects such as the IListEditor.
	 */
	@Override
	public void dispose() {
		// The base editor is disposed first, then the read-only skip field editor. The field is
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
		fieldEditor = new MultipleChoiceFieldEditorSkipReadOnly(settings);
		// Unlike the editable skip variant, the question is copied to the field editor. It is set
		// before setPropertyEditor is called.
		fieldEditor.setQuestion(this.getQuestion());
		fieldEditor.setPropertyEditor(this);
		return fieldEditor;
	}

}
