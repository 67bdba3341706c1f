/*
 * Abstract base for property editors: subclasses hold the value and build the cell and field
 * editors, while this class keeps the model adapter input, label text, required flag, widget
 * settings and the listener list. Setting a new input disposes the previous adapter and tells
 * listeners through fireInputChanged; fireValueChanged is called by others to report value
 * changes. Incoming PropertyChangeEvents are passed straight to setValue. dispose releases the
 * input, listeners and settings.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public abstract class PropertyEditor implements IPropertyEditor, PropertyChangeListener {
    /**
     * Created lazily by getListeners; while it is null no listener was added or the editor was
     * disposed, and both fire methods return at once.
     */
    private List<IPropertyEditorListener> listeners;

    private IModelPropertyEditorAdapter input;

    protected String labelText;

    protected IWidgetSettings settings;

    private boolean required = false;

    protected Question question;

    public Question getQuestion() {
        return question;
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    public PropertyEditor() {
        this(null);
    }

    public PropertyEditor(IWidgetSettings settings) {
        this.settings = settings;
    }

    protected abstract CellEditor createCellEditor(Composite parent);

    protected abstract QMSFieldEditor createFieldEditor(Composite parent);

    /**
     * Each call asks the subclass for a new cell editor; nothing is cached here.
     */
    public CellEditor getCellEditor(Composite parent) {
        return createCellEditor(parent);
    }

    public void setLabelText(String labelText) {
        // A null label is ignored, so the previous text is kept.
        if (labelText != null) {
            this.labelText = labelText;
        }
    }

    public String getLabelText() {
        return labelText;
    }

    public List<IPropertyEditorListener> getListeners() {
        if (listeners == null) {
            listeners = new LinkedList<IPropertyEditorListener>();
        }
        return listeners;
    }

    public void addPropertyEditorListener(IPropertyEditorListener l) {
        getListeners().add(l);
    }

    public void removePropertyEditorListener(IPropertyEditorListener l) {
        if (listeners == null) {
            return;
        }
        listeners.remove(l);
    }

    public void fireInputChanged() {
        if (listeners == null) {
            return;
        }
        // A copy, so a listener may add or remove listeners while the others are notified.
        List<IPropertyEditorListener> unmodifiableList = Collections.unmodifiableList(new LinkedList<IPropertyEditorListener>(getListeners()));
        for (IPropertyEditorListener listener : unmodifiableList) {
            // A new event is built for each listener, each with this editor as its source.
            listener.inputChangeEvent(new PropertyEditorEvent(this));
        }
    }

    public void fireValueChanged() {
        if (listeners == null) {
            return;
        }
        List<IPropertyEditorListener> unmodifiableList = Collections.unmodifiableList(new LinkedList<IPropertyEditorListener>(getListeners()));
        for (IPropertyEditorListener listener : unmodifiableList) {
            // Same copy-then-notify pattern as fireInputChanged.
            listener.valueChangeEvent(new PropertyEditorEvent(this));
        }
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public IModelPropertyEditorAdapter getInput() {
        return input;
    }

    public void setInput(IModelPropertyEditorAdapter input) {
        // The old input is disposed unless the same object is passed in again. Listeners are
        // notified even for null.
        if (this.input != null && this.input != input) {
            this.input.dispose();
        }
        this.input = input;
        fireInputChanged();
    }

    /**
     * Delegates to the input adapter, so a non-null input must have been set first, otherwise this
     * throws a NullPointerException.
     */
    public Object getAdapter(Class adapter) {
        return getInput().getAdapter(adapter);
    }

    /**
     * Takes the new value of a changed property as the editor's value.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        setValue(evt.getNewValue());
    }

    public IWidgetSettings getWidgetSettings() {
        // Falls back to DefaultSettings on first read, so a null given to the constructor or
        // setWidgetSettings yields defaults.
        if (settings == null) {
            settings = new DefaultSettings();
        }
        return settings;
    }

    public void setWidgetSettings(IWidgetSettings settings) {
        this.settings = settings;
    }

    /**
     * The current input adapter is disposed as well; listeners are dropped without being notified.
     */
    public void dispose() {
        settings = null;
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
        if (input != null) {
            input.dispose();
            input = null;
        }
        labelText = null;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
    
}
