/*
 * Base list content provider with no behaviour. It keeps a model object field for subclasses and
 * ignores dispose and input changes.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.Viewer;
import org.brinorel.qms.ui.model.IModelObject;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;

public class DefaultAttributeListContentProvider implements IListContentProvider {

	protected IModelObject modelObject;

	public Object[] getElements(Object inputElement) {
		// DefaultValueAdapter.isPredefinedAnswer treats this null as having no elements and
		// answers false.
		return null;
	}
	
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
} // DefaultAttributeListContentProvider
