/*
 * Turns list elements into text. Model objects show their display name, other objects their
 * toString, and null shows an empty string; no images are given.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.ui.model.IModelObject;

public class DefaultModelObjectLabelProvider extends LabelProvider {

	public String getText(Object element) {
		String result = null;
		if (element != null) {
			if (element instanceof IModelObject) {
				IModelObject mo = (IModelObject) element;
				
				result = mo.getDisplayName();
			} else {
				result = element.toString();
			}
		} else {
			// An empty string rather than null lets callers compare the text without a null check.
			result = "";
		}
		return result;
	}

	public Image getImage(Object element) {
		return null;
	}
} // DefaultModelObjectLabelProvider
