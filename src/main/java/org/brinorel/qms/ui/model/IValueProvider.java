/*
 * Holds one value and reports its changes to registered java.beans listeners. It also supplies the
 * value used when none is set and tells whether a text matches a predefined answer.
 */
package org.brinorel.qms.ui.model;

import java.beans.PropertyChangeListener;

public interface IValueProvider {
	public void addValueChangeListener(final PropertyChangeListener pcl);

	public void removeValueChangeListener(final PropertyChangeListener pcl);

	public PropertyChangeListener[] getValueChangeListener();

	public void setValue(final Object value);

	public Object getValue();

	public Object defaultEmptyValue();
	
	public boolean isUTD();
	
	public boolean isPredefinedAnswer(String text);
}
