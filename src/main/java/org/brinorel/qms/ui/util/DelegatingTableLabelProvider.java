package org.brinorel.qms.ui.util;

import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * A table label provider that hands each column's text and image to the provider set on it, such
 * as a grid's cell modifier. Disposing this provider leaves the delegate alone.
 */
public class DelegatingTableLabelProvider extends BaseLabelProvider implements ITableLabelProvider {

	private ITableLabelProvider tableLabelProvider;

	public void setTableLabelProvider(ITableLabelProvider tableLabelProvider) {
		this.tableLabelProvider = tableLabelProvider;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return tableLabelProvider.getColumnImage(element, columnIndex);
	}

	public String getColumnText(Object element, int columnIndex) {
		return tableLabelProvider.getColumnText(element, columnIndex);
	}
}
