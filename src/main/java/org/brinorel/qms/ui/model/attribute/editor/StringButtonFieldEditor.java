package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * A {@link StringFieldEditorEx} with a button to the right of its text. Pressing the button asks
 * {@link #changePressed()} for a new value and, unless it gives null, puts it in the text, which
 * stores it like a typed value.
 */
public abstract class StringButtonFieldEditor extends StringFieldEditorEx {
	private Composite composite;
	private Button changeButton;

	protected StringButtonFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Returns the new value for the text, or null to keep the current one.
	 */
	protected abstract String changePressed();

	/**
	 * Builds the composite holding the text and the button once; later calls return the existing
	 * text control.
	 */
	@Override
	public Control createTextControl(Composite parent) {
		if (composite == null) {
			composite = new Composite(parent, SWT.NONE);
			composite.setBackground(parent.getBackground());
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			composite.setLayout(gridLayout);
			super.createTextControl(composite);
			getChangeControl(composite);
		}
		return getTextControl();
	}

	/**
	 * Returns the button, created in the given parent on the first call.
	 */
	protected Button getChangeControl(Composite parent) {
		if (changeButton == null) {
			changeButton = new Button(parent, SWT.PUSH);
			changeButton.setText("...");
			changeButton.setEnabled(isEnabled());
			changeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String newValue = changePressed();
					if (newValue != null) {
						setStringValue(newValue);
					}
				}
			});
		} else {
			checkParent(changeButton, parent);
		}
		return changeButton;
	}

	public Button getChangeControl() {
		return changeButton;
	}

	@Override
	public void setClientComponentsEnabled(boolean enabled) {
		super.setClientComponentsEnabled(enabled);
		if (changeButton != null && !changeButton.isDisposed()) {
			changeButton.setEnabled(enabled);
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = null;
		changeButton = null;
	}
}
