package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Base of the editors that edit one value of their input. The field editor built by
 * getFieldEditor is joined to this editor, so that it reads and writes the value through the
 * input's adapters.
 */
public abstract class ValueEditor extends PropertyEditor {

	public ValueEditor() {
		super();
	}

	public ValueEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * A text cell editor, as StringEditor gives, unless a subclass offers another or none.
	 */
	@Override
	protected CellEditor createCellEditor(Composite parent) {
		return new TextCellEditor(parent, SWT.NONE);
	}

	/**
	 * Creates the field editor and copies the label, question and required flag onto it. With an
	 * input set, an IPropertyFieldEditor is handed this editor, unless its editor already did so
	 * (the multiple-choice editors), and a DefaultValueAdapter learns its field editor. The
	 * controls are not built here; the caller calls getControls.
	 */
	public QMSFieldEditor getFieldEditor(Composite parent) {
		QMSFieldEditor fieldEditor = createFieldEditor(parent);
		if (getLabelText() != null) {
			fieldEditor.setLabelText(getLabelText());
		}
		fieldEditor.setQuestion(getQuestion());
		fieldEditor.setRequired(isRequired());
		if (getInput() != null) {
			if (fieldEditor instanceof IPropertyFieldEditor && fieldEditor.propertyEditor != this) {
				((IPropertyFieldEditor) fieldEditor).setPropertyEditor(this);
			}
			if (getInput() instanceof DefaultValueAdapter) {
				((DefaultValueAdapter) getInput()).setFieldEditor(fieldEditor);
			}
		}
		return fieldEditor;
	}

	public Object getValue() {
		return getInput().getValue();
	}

	public void setValue(Object value) {
		getInput().setValue(value);
		fireValueChanged();
	}
}
