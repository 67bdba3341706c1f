package com.eldano.qutf.ui.model.attribute.editor;

import org.brinorel.qms.ui.model.attribute.editor.ValueEditor;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Base of the multiple-choice editors. Their value is a ChoiceLight[]; each editor keeps its
 * field editor and hands it this editor itself, so getFieldEditor does not wire it again.
 */
public abstract class AbstractMultipleChoiceEditor extends ValueEditor {

	public AbstractMultipleChoiceEditor(IWidgetSettings settings) {
		super(settings);
	}
}
