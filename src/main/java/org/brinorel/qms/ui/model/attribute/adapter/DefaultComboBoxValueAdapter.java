/*
 * Extends the value adapter for combo-box editors, so it also adapts to a label provider and a
 * list content provider. Each provider is created on first request through an overridable factory
 * method and cached for later calls. dispose releases and clears both providers before the base
 * cleanup runs.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.ILabelProvider;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;

public class DefaultComboBoxValueAdapter extends DefaultValueAdapter {

    protected ILabelProvider labelProvider;
    protected IListContentProvider listContentProvider;
    
    /**
     * Subclasses override this to supply the choices; getAdapter passes a fresh Object as the
     * argument.
     */
    protected IListContentProvider createListContentProvider(Object object) {
    	return new DefaultAttributeListContentProvider();
    }
    
    protected ILabelProvider createLabelProvider() {
    	return new DefaultModelObjectLabelProvider();
    }

	/**
	 * Nulling the fields after disposal lets a later getAdapter call build new providers instead
	 * of returning disposed ones.
	 */
	public void dispose() {
		if (labelProvider != null) {
			labelProvider.dispose();
			labelProvider = null;
		}
		if (listContentProvider != null) {
			listContentProvider.dispose();
			listContentProvider = null;
		}
		super.dispose();
	}	

	/**
	 * Replaces the base lookup: ILabelProvider yields one cached instance here rather than a new
	 * one per call, and IListContentProvider is no longer null.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == IValueProvider.class) {
			return this;
		} else if (adapter == IValueChangeListener.class) {
			return this;
		} else if (adapter == ILabelProvider.class) {
			if (labelProvider == null) {
				labelProvider = createLabelProvider();
			}
			return labelProvider;
		} else if (adapter == IListContentProvider.class) {
			if (listContentProvider == null) {
				listContentProvider = createListContentProvider(new Object());
			}
			return listContentProvider;
		} else {
			return null;
		}
	}

	protected ILabelProvider getLabelProvider() {
		return (ILabelProvider)getAdapter(ILabelProvider.class);
	}
	
	protected IListContentProvider getListContentProvider() {
		return (IListContentProvider)getAdapter(IListContentProvider.class);
	}
} // DefaultComboBoxValueAdapter
