/*
 * Keeps a text field and a value provider in step, writing each accepted value to the provider at
 * once. When the provider reports isUTD it also shows the list content provider's elements as
 * buttons, with the current value selected. setPropertyEditor fetches the adapters, builds the
 * choice collections and the button listener, then init loads the value and registers this object
 * on both sides. Field VALUE events are forwarded to the value change listener, and provider
 * events are pushed back through setStringValue. Each handler detaches itself while it works so
 * its own echo does not re-enter it.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Similar to {@link StringFieldEditor}, but updates the model after every change to an underlying text field.
 *
 */
public class StringFieldEditorEx extends StringFieldEditor implements IFieldEditor, IPropertyFieldEditor, IPropertyChangeListener, PropertyChangeListener {
    /**
     * Set by setPropertyEditor from the property editor's adapters and cleared in dispose.
     */
    protected IPropertyEditor propertyEditor;
    protected IValueProvider valueProvider;
    protected IValueChangeListener valueChangeListener;

    private Composite buttonsParent;
    protected Map<String,Choice> choicesMap; // choice name to choice object map
    /**
     * Holds the same Choice objects as choicesMap, in creation order; addChoice and removeChoice
     * keep the two in step.
     */
    protected ArrayList<Choice>  choicesArray;
    /**
     * Built only for a UTD provider and handed to every new Choice.
     */
    private SelectionAdapter checkboxListener = null;
    /**
     * Non-null only for a UTD provider, and createListControl builds buttons only then.
     */
    protected IListContentProvider listContentProvider;

    /**
     * Editable unless the two-argument constructor is given false.
     */
    public StringFieldEditorEx(IWidgetSettings settings) {
        super(settings);
        setEditable(true);
    }

    public StringFieldEditorEx(IWidgetSettings settings, boolean editable) {
        super(settings);
        setEditable(editable);
    }

    /**
     * Requires a non-null valueProvider, since both setStringValue and the registration
     * dereference it. Passing false leaves the choices alone here; they are built once
     * createListControl runs.
     */
    protected void init() {
        setStringValue((String)valueProvider.getValue(), false);
        setPropertyChangeListener(this);
        // Registered after the first setValue, so that write does not echo back into
        // propertyChange.
        valueProvider.addValueChangeListener(this);
    }

    public void setPropertyEditor(IPropertyEditor editor) {
        propertyEditor = editor;
        if(propertyEditor != null) {
            valueProvider = propertyEditor.getAdapter(IValueProvider.class);
            valueChangeListener = propertyEditor.getAdapter(IValueChangeListener.class);

            // For any other provider listContentProvider stays null, so no choice buttons are ever
            // built.
            if(valueProvider != null && valueProvider.isUTD()) {
                listContentProvider = propertyEditor.getAdapter(IListContentProvider.class);
                choicesMap = new HashMap<String,Choice>();
                choicesArray = new ArrayList<Choice>();

                checkboxListener = new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The Choice is looked up by the button's text, so a button's label must
                        // equal the name it is keyed by in choicesMap.
                        Button b = (Button)e.widget;
                        String name = b.getText();
                        Choice choice = choicesMap.get(name);
                        choice.setSelected(b.getSelection());
                        choiceClicked(choice);
                    }
                };

            }
        }
        // init runs after the adapters are in place.
        init();
    }

    /**
     * Returns buttonsParent, which is null when there is no list content provider.
     */
    protected Control createListControl(Composite parent) {
        if (listContentProvider != null) {
            buttonsParent = new Composite(parent, SWT.NONE);
            getSettings().setupControl(buttonsParent);
            buttonsParent.setLayout(new GridLayout());

            // Fills the new container from the provider's current value.
            updateChoices();
        }
        return buttonsParent;
    }

    private void updateChoices() {
        String value = (String)valueProvider.getValue();
        updateChoices(value);
    }

    /**
     * Reconciles the buttons with the provider's current elements. Example: existing choices A and
     * B, elements B and C, value "C": B is kept and unselected, C is created and selected, and A
     * is removed and disposed.
     */
    public void updateChoices(String value) {
        // set of "old" choices (to be removed)
        Set<String> m = new HashSet<String>();
        m.addAll(choicesMap.keySet());

        // set of "new" choices (to be created)
        Object[] es = listContentProvider.getElements(null);
        Set<String> ess = new HashSet<String>();
        for(int i = 0; i < es.length; i++) { ess.add(es[i].toString()); }

        // set of values to mark selected choices
        Set<String> vss = new HashSet<String>();
        // A null value selects no choice; otherwise at most one choice, the one equal to the
        // value, is selected.
        if (value != null) {
            vss.add(value);
        }

        // Every listed element is fetched or created, redrawn, marked allowed and struck from m,
        // so m ends with only the stale names.
        for (int i = 0; i < es.length; i++) {
            Choice c = getChoice(es[i].toString(), true);
            c.setSelected(vss.contains(es[i]));
            c.setAllowed(true);
            m.remove(es[i]);
        }

        // Names not returned by the provider this time lose their buttons.
        String obs[] = m.toArray(new String[0]);
        for(int i = 0; i < obs.length; i++) {
            Choice c = getChoice(obs[i], false);
            if(c != null) {
                removeChoice(c);
            }
        }
    }

    private void addChoice(Choice c) {
        choicesMap.put(c.getName(), c);
        choicesArray.add(c);
    }

    /**
     * Also disposes the choice's widgets.
     */
    private void removeChoice(Choice c) {
        choicesMap.remove(c.getName());
        choicesArray.remove(c);
        c.dispose();
    }

    /**
     * Choices are drawn inside buttonsParent. One made before createListControl ran (a value
     * echoed back while the text control is built) is drawn by the next call that may create.
     */
    protected Choice getChoice(String name, boolean create) {
        // A new choice shares the checkbox listener and, on focus, calls reveal.
        Choice c = choicesMap.get(name);
        if(c == null && create) {
            c = new Choice(name, getSettings());
            c.setSelectionListener(checkboxListener);
            c.setFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    reveal();
                }
            });
            addChoice(c);
        }
        // Runs for existing choices too, so every create call redraws the choice. With create
        // false, an unknown name yields null.
        if (create) {
            c.create(buttonsParent, isEnable508());
        }
        return c;
    }

    /**
     * Single selection: a checked choice becomes the value, an unchecked one gives the provider's
     * default empty value. Passing true redraws all choices, so checking B after A leaves only B
     * selected.
     */
    private void choiceClicked(Choice affected) {
        String value = (String)valueProvider.defaultEmptyValue();
        if(affected.isSelected()) {
            value = affected.getName();
        }
        // Set the value
        setStringValue(value, true);
    }

    /**
     * Records the parent in fParent. Only the label composite and the text control are returned;
     * the button composite is not among them.
     */
    @Override
    public Control[] getControls(Composite parent) {
        this.fParent=parent;
        List<Control> l = new ArrayList<Control>();

        l.add(getLabelComposite(parent));
        l.add(createClientControl(parent));
        return l.toArray(new Control[l.size()]);
    }

    /**
     * The text control is built first so setStringValue finds a text field, and the list control
     * before the final load so a UTD value draws its choices into the new container.
     */
    protected Control createClientControl(Composite parent) {
        Control focusControl=createTextControl(parent);
        super.setEditable(isEditable());
        createListControl(parent);
        if (valueProvider!= null)
            setStringValue((String)valueProvider.getValue());
        return focusControl;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only VALUE events are forwarded, re-wrapped as a java.beans event with this editor as
        // source. Clearing the listener around the call keeps events raised during valueChange
        // from coming back here.
        if(event.getProperty().equals(VALUE) && valueChangeListener != null) {
            // detach while forwarding the change, then re-attach
            setPropertyChangeListener(null);
            java.beans.PropertyChangeEvent pce = new java.beans.PropertyChangeEvent(
                    this, IPropertyEditor.VALUE, event.getOldValue(), event.getNewValue());
            valueChangeListener.valueChange(pce);
            setPropertyChangeListener(this);
        }
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(java.beans.PropertyChangeEvent evt) {
        // Detached while setStringValue writes to the provider, so that write does not re-enter
        // this method. Events with other property names are ignored, but the listener is still
        // re-registered.
        valueProvider.removeValueChangeListener(this);
        if(evt.getPropertyName().equals(IPropertyEditor.VALUE)) {
            Object v = evt.getNewValue();
            // A null new value is shown as the provider's default empty value.
            setStringValue(v != null ? v.toString() : (String)valueProvider.defaultEmptyValue());
        }
        valueProvider.addValueChangeListener(this);

    }

    public void dispose() {
        propertyEditor = null;
        // Detaching from the provider first keeps later provider events from reaching disposed
        // widgets.
        if(valueProvider != null) {
            valueProvider.removeValueChangeListener(this);
        }
        valueProvider = null;
        valueChangeListener = null;
        listContentProvider = null;
        checkboxListener = null;

        // Each choice is disposed before its container, and the superclass is disposed last.
        if (choicesArray != null) {
            Iterator<Choice> it = choicesArray.iterator();
            while(it.hasNext()) {
                Choice c = it.next();
                if(c != null) c.dispose();
                it.remove();
            }
        }
        if (choicesMap != null) { choicesMap.clear(); }

        if(buttonsParent != null && !buttonsParent.isDisposed()) { buttonsParent.dispose(); }

        choicesMap = null;
        choicesArray = null;
        buttonsParent = null;

        super.dispose();
    }

    @Override
    public void setStringValue(String value) {
        // Only a UTD provider goes through the choice-updating path; otherwise the superclass
        // handles the value.
        if (valueProvider != null && valueProvider.isUTD()) {
            setStringValue(value, true);
        } else {
            super.setStringValue(value);
        }
    }

    /**
     * Requires a non-null valueProvider. A predefined answer is stored in the provider unchanged,
     * while the text shows the default empty value and is disabled. Other values are normalised,
     * and the stored value is the normalised one.
     */
    public void setStringValue(String value, boolean updateChoices) {
        boolean predefined = valueProvider.isPredefinedAnswer(value);
        if (updateChoices) {
            updateChoices(value);
        }
        Text t = getTextField();
        int caretPosition = 0;
        if (!predefined) {
            // Null or blank input, such as "  ", becomes the provider's default empty value.
            if (value == null || value.trim().length() == 0) {
                value = (String)valueProvider.defaultEmptyValue();
            }
            if (t != null) {
                // The caret is read before setText and restored after it, because setText moves
                // it.
                caretPosition = getTextField().getCaretPosition();
            }
            if (isUppercaseEnabled()) {
                // With uppercase on, "abc" is both shown and stored as "ABC".
                value = value.toUpperCase();
            }
            if (t != null) {
                t.setText(value);
            }
        } else if (t != null) {
            t.setText((String)valueProvider.defaultEmptyValue());
        }
        if (!predefined && t != null) {
            t.setSelection(caretPosition);
        }

        // The text stays disabled for a predefined answer even when the editor is enabled.
        setTextComponentsEnabled(isEnabled() && !predefined);
        setTextComponentsEditable(isEditable());
        // The text limit is applied only when the max length is positive.
        if (getMaxLength() > 0 && t != null)
            t.setTextLimit(getMaxLength());
        valueProvider.setValue(value);

    }

    /**
     * The text is enabled only if enabled is true and the current value is not a predefined
     * answer; the choices follow enabled alone. Example: enabled with a predefined value leaves
     * the text disabled and the choices enabled.
     */
    public void setClientComponentsEnabled(boolean enabled) {
        boolean enableTextComponents = enabled;
        if (valueProvider != null) {
            enableTextComponents &= !valueProvider.isPredefinedAnswer(valueProvider.getValue().toString());
        }
        setTextComponentsEnabled(enabled && enableTextComponents);
        setChoicesEnabled(enabled);
    }

    protected void setChoicesEnabled(boolean enable) {
        if (choicesArray != null) {
            for (Choice c : choicesArray) {
                c.setEnabled(enable);
            }

        }
    }

    /**
     * Swaps the background colour and border between the enabled and disabled settings keys,
     * skipping widgets that are missing or disposed.
     */
    protected void setTextComponentsEnabled(boolean b) {
        Text tf = getTextField();
        if (tf != null && !tf.isDisposed()) {
            tf.setEnabled(b);
            if (b)
                tf.setBackground(getSettings().getColor("Text.Background"));
            else
                tf.setBackground(getSettings().getColor("Text.Background.Disabled"));
        }

        BorderedControl bc = getBorderedControl();
        if (bc != null && !bc.isDisposed()) {
            if (b)
                bc.setBorder(getSettings().getBorder("Text.Border"));
            else
                bc.setBorder(getSettings().getBorder("Text.Border.Disabled"));
        }

    }

    protected void setTextComponentsEditable(boolean b) {
        Text tf = getTextField();
        if (tf != null && !tf.isDisposed()) {
            tf.setEditable(b);
        }
    }
}
