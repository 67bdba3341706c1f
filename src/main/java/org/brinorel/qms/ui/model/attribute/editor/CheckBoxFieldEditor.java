/*
 * Shows a yes/no answer as a label and a check box, kept in step with a property editor's value
 * both ways. setPropertyEditor must run first: it takes the editor's value provider and change
 * listener and registers this editor with the provider. getControls then builds the check box
 * once, ticking it from the provider's value. A click sends the new "true" or "false" string to
 * the change listener, and propertyChange resets the tick when the provider reports a new value.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A yes/no answer as a check box. The value is the String "true" or "false", as in
 * CheckBoxCellEditorEx.
 */
public class CheckBoxFieldEditor extends QMSFieldEditor implements IPropertyFieldEditor,
		PropertyChangeListener {

	private IValueProvider valueProvider;
	private IValueChangeListener valueChangeListener;
	private Button checkBox;

	public CheckBoxFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	public void setPropertyEditor(IPropertyEditor editor) {
		propertyEditor = editor;
		valueProvider = editor.getAdapter(IValueProvider.class);
		valueChangeListener = editor.getAdapter(IValueChangeListener.class);
		// The editor must offer an IValueProvider adapter, since it is used here without a null
		// check.
		valueProvider.addValueChangeListener(this);
	}

	public Control[] getControls(Composite parent) {
		fParent = parent;
		return new Control[] { getLabelComposite(parent), getCheckBoxControl(parent) };
	}

	/**
	 * Builds the check box once, ticked when the provider's value is "true" (any case).
	 */
	protected Button getCheckBoxControl(Composite parent) {
		if (checkBox == null) {
			checkBox = new Button(parent, SWT.CHECK);
			getSettings().setupControl(checkBox);
			if (valueProvider != null) {
				// A null value becomes the text "null" and leaves the box unticked.
				checkBox.setSelection(Boolean.parseBoolean(String.valueOf(valueProvider.getValue())));
			}
			checkBox.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (valueChangeListener != null) {
						boolean selected = checkBox.getSelection();
						// The old value is taken as the opposite of the new one because a click
						// always flips the box, so ticking it sends "false" to "true".
						valueChangeListener.valueChange(new PropertyChangeEvent(CheckBoxFieldEditor.this,
								IPropertyEditor.VALUE, String.valueOf(!selected), String.valueOf(selected)));
					}
				}
			});
		} else {
			checkParent(checkBox, parent);
		}
		return checkBox;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only VALUE events change the tick, and only while the box exists and is not disposed.
		if (IPropertyEditor.VALUE.equals(evt.getPropertyName()) && checkBox != null && !checkBox.isDisposed()) {
			checkBox.setSelection(Boolean.parseBoolean(String.valueOf(evt.getNewValue())));
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (checkBox != null && !checkBox.isDisposed()) {
			checkBox.setEnabled(enabled);
		}
	}

	public Control getFocusControl() {
		return checkBox;
	}

	public int getNumberOfControls() {
		// Two controls: the label composite and the check box, matching getControls.
		return 2;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
	}

	protected void adjustForNumColumns(int numColumns) {
	}

	protected void doLoad() {
	}

	protected void doLoadDefault() {
	}

	protected void doStore() {
	}

	public void cut() {
	}

	public void copy() {
	}

	public void paste() {
	}

	public void delete() {
	}

	public void dispose() {
		if (valueProvider != null) {
			// Removing the listener stops later provider changes from reaching this editor once
			// its widget is gone.
			valueProvider.removeValueChangeListener(this);
			valueProvider = null;
		}
		valueChangeListener = null;
		propertyEditor = null;
		if (checkBox != null && !checkBox.isDisposed()) {
			checkBox.dispose();
		}
		checkBox = null;
		super.dispose();
	}
}
