/*
 * Lets a list editor receive the JFace label provider and the list content provider for its
 * entries.
 */
package org.brinorel.qms.ui.model;

import org.eclipse.jface.viewers.ILabelProvider;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;

public interface IListEditor {
	public void setLabelProvider(ILabelProvider labelProvider);

	public void setListContentProvider(IListContentProvider listContentProvider);
}
