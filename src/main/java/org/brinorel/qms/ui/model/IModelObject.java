/*
 * Describes a node in a tree of model objects. Each node has a parent, indexed children, named
 * string attributes that can be read, written or checked for editability, a display name and an
 * equality test. It also acts as a key/value property object, can be adapted, and can announce its
 * own changes.
 */
package org.brinorel.qms.ui.model;

import org.eclipse.core.runtime.IAdaptable;

public interface IModelObject extends IPropertyObject, IAdaptable {
	public IModelObject getParent();

	public String getAttributeValue(String attributeName);

	public void setAttributeValue(String attributeName, String value);

	public boolean isAttributeEditable(String attributeName);

	public boolean hasChildren();

	public IModelObject[] getChildren();

	public IModelObject getChildAt(int index);

	public boolean addChild(IModelObject child);

	public void removeChild(IModelObject child);

	public void removeFromParent();

	public String getDisplayName();

	public boolean isEqual(IModelObject other);

	public void fireObjectChanged(final Object source);
}
