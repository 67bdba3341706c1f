/*
 * Default bridge between a property editor and a model object. It holds the current value, tells
 * java.beans listeners about real changes, and can store when it receives an external change if
 * auto-store is on. Listener support is created lazily. It adapts to the value provider and
 * listener roles and to a plain label provider. load and store are empty hooks for subclasses.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.editor.IPropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;

public class DefaultValueAdapter implements IModelPropertyEditorAdapter {

    /**
     * Set by calling defaultEmptyValue during construction, so an override runs here before the
     * subclass's own fields are initialized.
     */
    protected Object value = defaultEmptyValue();
    private Object modelObject;
    /**
     * Created on first add or listing of listeners; firing and removing do nothing while it is
     * null.
     */
    private PropertyChangeSupport pcs;
    private boolean isAutoStore;
    private QMSFieldEditor fieldEditor;
    
    public Object getModelObject() {
    	return modelObject;
    }
    
    public void setModelObject(final Object modelObject) {
    	this.modelObject = modelObject;
    }
    
    /**
     * Empty hooks for subclasses; store is also what valueChange calls when auto-store is on.
     */
    public void load() {}    
	public void store() {}

    /**
     * Detaches every registered listener before dropping the support object, so a later add starts
     * with a new, empty support.
     */
    public void dispose() {
    	modelObject = null;
    	value = null;
    	if (pcs != null) {
    		for (PropertyChangeListener pcl : pcs.getPropertyChangeListeners()) {
    			pcs.removePropertyChangeListener(pcl);
    		}
    	}
    	pcs = null;
    }
    
    public void setAutoStore(final boolean autoStore) {
    	isAutoStore = autoStore;
    }

	/**
	 * Fires under IPropertyEditor.VALUE; PropertyChangeSupport skips the event when old and new
	 * are equal and non-null.
	 */
	public void fireValueChange(final Object oldValue,final Object newValue) {
		if (pcs != null) {
			pcs.firePropertyChange(IPropertyEditor.VALUE, oldValue, newValue);
		}
	}

	public void fireValueChange(final String property, final Object oldValue,final Object newValue) {
		if (pcs != null) {
			pcs.firePropertyChange(property, oldValue, newValue);
		}
	}

	public void addValueChangeListener(final PropertyChangeListener pcl) {
		getPropertyChangeSupport().addPropertyChangeListener(pcl);
	}

	public void removeValueChangeListener(final PropertyChangeListener pcl) {
		if (pcs != null) {
			pcs.removePropertyChangeListener(pcl);
		}
	}

	public PropertyChangeListener[] getValueChangeListener() {
		return getPropertyChangeSupport().getPropertyChangeListeners();
	}

	/**
	 * The reference check skips identical objects, and equals skips equal ones. For example, "a"
	 * then a distinct "a" fires nothing, while null then "" fires with old null and new "".
	 */
	public void setValue(final Object value) {
		if (this.value != value) {		
			if (this.value == null || !this.value.equals(value)) {
				Object oldValue = this.value;
				this.value = value;
				fireValueChange(oldValue, this.value);	
			}
		}
	}

	/**
	 * A null value reads as defaultEmptyValue, an empty string here, so getValue returns "" after
	 * dispose.
	 */
	public Object getValue() {
		if (value == null) {
			return defaultEmptyValue();
		} else {
			return value;
		}
	}

	public Object defaultEmptyValue() {
		return "";
	}

	/**
	 * Listener entry point: it adopts the event's new value, which notifies this adapter's own
	 * listeners, and stores afterwards when auto-store is set.
	 */
	public void valueChange(final PropertyChangeEvent event) {
		setValue(event.getNewValue());
		if (isAutoStore) {
			store();
		}
	}

	/**
	 * Only IValueProvider and IValueChangeListener resolve to this adapter. ILabelProvider yields
	 * a new LabelProvider on each call, and any other class, including IListContentProvider, gives
	 * null, so isPredefinedAnswer answers false here.
	 */
	public Object getAdapter(final Class adapter) {
		if (adapter == IValueProvider.class) {
			return this;
		} else if (adapter == IValueChangeListener.class) {
			return this;
		} else if (adapter == ILabelProvider.class) {
			return new LabelProvider();
		} else {
			return null;
		}
	}    

	private PropertyChangeSupport getPropertyChangeSupport() {
    	if (pcs == null) {
    		pcs = new PropertyChangeSupport(this);
    	}
    	return pcs;
    }

	public boolean isUTD() {
		return false;
	}
	
	/**
	 * Case-insensitive match of text against each element's label. Returns false with no content
	 * provider or no elements.
	 */
	public boolean isPredefinedAnswer(String text) {
		IListContentProvider lcp = (IListContentProvider)getAdapter(IListContentProvider.class);
		if (lcp == null) {
			return false;
		}
		
		ILabelProvider lp = (ILabelProvider)getAdapter(ILabelProvider.class);
		// Passes null as the input, so the provider must produce its elements without one.
		Object[] elements = lcp.getElements(null);
		if (elements == null || elements.length == 0) {
			return false;
		}
		
		List<Object> objs = Arrays.asList(elements);
		Iterator iterator = objs.iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			if (lp.getText(element).equalsIgnoreCase(text)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Throws ClassCastException unless the model object is a Question or null.
	 */
	protected Question getQuestion() {
		return (Question)getModelObject();
	}
	
	public QMSFieldEditor getFieldEditor() {
		return fieldEditor;
	}
	
	public void setFieldEditor(QMSFieldEditor fieldEditor) {
		this.fieldEditor = fieldEditor;
	}
    
} // DefaultValueAdapter
