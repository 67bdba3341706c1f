package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

/**
 * A field editor for one answer picked from a drop-down. The items are the labels of the list
 * content provider's elements; the value is the element whose label is shown.
 */
public class ComboBoxFieldEditor extends QMSFieldEditor implements IPropertyFieldEditor,
		PropertyChangeListener {

	protected IValueProvider valueProvider;
	protected IValueChangeListener valueChangeListener;
	protected ILabelProvider labelProvider;
	protected IListContentProvider listContentProvider;
	/** The label shown. */
	protected String stringValue = "";
	/** items[i] is the label of elements[i]. */
	protected Object[] elements;
	protected String[] items = new String[0];
	protected boolean isValid;
	/** VALIDATE_ON_KEY_STROKE or VALIDATE_ON_FOCUS_LOST. */
	protected int validateStrategy = VALIDATE_ON_KEY_STROKE;
	/** Set while the text is changed from code, so the modify listener ignores it. */
	protected boolean modifyLock = false;
	protected ModifyListener modifyListener;
	protected DisposeListener disposeListener;
	protected KeyAdapter keyAdapter;
	protected BorderedControl borderedControl;

	private Combo combo;

	public ComboBoxFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	public Control[] getControls(Composite parent) {
		fParent = parent;
		return new Control[] { getLabelComposite(parent), getComboControl(parent) };
	}

	/**
	 * Builds the combo once, inside a BorderedControl when "Combo.Border" is set, and shows the
	 * provider's value.
	 */
	protected Combo getComboControl(Composite parent) {
		if (combo == null) {
			int style = getSettings().getStyle("Combo.Style");
			Border border = getSettings().getBorder("Combo.Border");
			if (border != null) {
				borderedControl = new BorderedControl(parent, SWT.NONE, border);
				combo = new Combo(borderedControl, style);
			} else {
				combo = new Combo(parent, style);
			}
			Color bg = getSettings().getColor("Combo.Background");
			combo.setBackground(bg != null ? bg : Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			combo.setForeground(getSettings().getColor("Combo.Foreground"));
			combo.setFont(getSettings().getFont("Combo.Font"));
			combo.setItems(getItems());
			if (valueProvider != null) {
				setStringValue(labelProvider.getText(valueProvider.getValue()));
			}

			focusAdapter = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					reveal();
				}

				public void focusLost(FocusEvent e) {
					if (validateStrategy == VALIDATE_ON_FOCUS_LOST) {
						valueChanged();
					}
				}
			};
			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (validateStrategy == VALIDATE_ON_KEY_STROKE && !modifyLock) {
						valueChanged();
					}
				}
			};
			disposeListener = new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					ComboBoxFieldEditor.this.dispose();
				}
			};
			combo.addFocusListener(focusAdapter);
			combo.addModifyListener(modifyListener);
			combo.addDisposeListener(disposeListener);
		} else {
			checkParent(combo, parent);
		}
		return combo;
	}

	/**
	 * Shows the label of the given element (or label) without sending a change. A model value is
	 * handed in as its label, since its toString may be no item.
	 */
	protected void setStringValue(String newValue) {
		stringValue = labelProvider.getText(mapFromTo(elements, items, newValue));
		if (combo != null) {
			modifyLock = true;
			combo.setText(stringValue);
			modifyLock = false;
		}
	}

	/**
	 * Sends the element of the shown label as the new value when the label changed. A text that
	 * is no item passes through unmapped.
	 */
	protected void valueChanged() {
		String oldValue = stringValue;
		stringValue = combo.getText();
		if (valueChangeListener != null && !stringValue.equals(oldValue)) {
			valueChangeListener.valueChange(new PropertyChangeEvent(this, IPropertyEditor.VALUE,
					mapFromTo(items, elements, oldValue), mapFromTo(items, elements, stringValue)));
		}
	}

	/**
	 * Reloads the elements from the list content provider and returns their labels, or null
	 * without a list content provider.
	 */
	protected String[] getItems() {
		if (listContentProvider != null) {
			elements = listContentProvider.getElements(this);
			items = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				items[i] = labelProvider.getText(elements[i]);
			}
			return items;
		}
		return null;
	}

	/**
	 * Maps value to the entry of to at its index in from, as the radio buttons do.
	 */
	protected static Object mapFromTo(Object[] from, Object[] to, Object value) {
		return RadioArrayFieldEditor.mapFromTo(from, to, value);
	}

	public void setPropertyEditor(IPropertyEditor editor) {
		propertyEditor = editor;
		if (propertyEditor != null) {
			valueProvider = propertyEditor.getAdapter(IValueProvider.class);
			valueChangeListener = propertyEditor.getAdapter(IValueChangeListener.class);
			labelProvider = propertyEditor.getAdapter(ILabelProvider.class);
			listContentProvider = propertyEditor.getAdapter(IListContentProvider.class);
			valueProvider.addValueChangeListener(this);
		}
	}

	/**
	 * A new value is shown; new list content reloads the items and keeps the shown label.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (IPropertyEditor.VALUE.equals(evt.getPropertyName())) {
			Object v = evt.getNewValue();
			valueProvider.removeValueChangeListener(this);
			setStringValue(v != null ? labelProvider.getText(v) : "");
			valueProvider.addValueChangeListener(this);
		} else if (IPropertyEditor.LIST_CONTENT.equals(evt.getPropertyName()) && combo != null) {
			modifyLock = true;
			combo.setItems(getItems());
			combo.setText(stringValue);
			modifyLock = false;
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (combo != null && !combo.isDisposed()) {
			combo.setEnabled(enabled);
		}
	}

	public Control getFocusControl() {
		return combo;
	}

	public int getNumberOfControls() {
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
		if (combo != null && !combo.isDisposed() && combo.isFocusControl()) {
			combo.cut();
		}
	}

	public void copy() {
		if (combo != null && !combo.isDisposed() && combo.isFocusControl()) {
			combo.copy();
		}
	}

	public void paste() {
		if (combo != null && !combo.isDisposed() && combo.isFocusControl()) {
			combo.paste();
		}
	}

	public void delete() {
	}

	public void dispose() {
		if (combo != null && !combo.isDisposed()) {
			combo.removeDisposeListener(disposeListener);
			combo.dispose();
		}
		combo = null;
		if (borderedControl != null && !borderedControl.isDisposed()) {
			borderedControl.dispose();
		}
		borderedControl = null;
		if (valueProvider != null) {
			valueProvider.removeValueChangeListener(this);
			valueProvider = null;
		}
		propertyEditor = null;
		valueChangeListener = null;
		labelProvider = null;
		listContentProvider = null;
		super.dispose();
	}
}
