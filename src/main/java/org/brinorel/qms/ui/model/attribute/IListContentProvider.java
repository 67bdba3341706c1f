package org.brinorel.qms.ui.model.attribute;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Its own type, so adapters can hand out list content through getAdapter.
 */
public interface IListContentProvider extends IStructuredContentProvider {
	
}
