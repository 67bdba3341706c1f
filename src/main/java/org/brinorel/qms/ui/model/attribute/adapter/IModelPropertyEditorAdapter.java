/*
 * Joins value providing, change listening and adaptability with binding to a model object, plus
 * load, store and dispose steps.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.core.runtime.IAdaptable;
import org.brinorel.qms.ui.model.IValueChangeListener;
import org.brinorel.qms.ui.model.IValueProvider;

public interface IModelPropertyEditorAdapter extends IValueProvider, IValueChangeListener, IAdaptable {
	
	public void setModelObject(final Object modelObject);
	public Object getModelObject();
	public void load();
	public void store();
	public void dispose();
	
}
