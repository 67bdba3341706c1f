/*
 * Computes the content elements once, on first request, through the overridable getElementsRaw,
 * and returns that cached array until dispose clears it.
 */
package org.brinorel.qms.ui.model.attribute.adapter;

public class LazyStructuredContentAdapter extends StructuredContentAdapter {
	private Object [] items;

	public LazyStructuredContentAdapter() {
		items = null;
	}

	public void dispose() {
		items = null;
		super.dispose();
	}
	
	public Object[] getElements(Object inputElement) {
		if (items == null) {
			// While the cache is set, a different inputElement is ignored.
			items = getElementsRaw(inputElement);
		}
		return items;
	}

	protected Object[] getElementsRaw(Object inputElement) {
		return new Object[0];
	}

}
