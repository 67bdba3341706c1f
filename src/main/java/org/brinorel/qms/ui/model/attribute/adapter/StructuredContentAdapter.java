/*
 * Base content provider: it returns an empty array for any input and ignores dispose and input
 * changes.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StructuredContentAdapter implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		return new String [0];
	}

	public void dispose() {}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

}
