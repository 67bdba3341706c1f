/*
 * Callback that receives java.beans PropertyChangeEvent notifications about value changes.
 */
package org.brinorel.qms.ui.model;

import java.beans.PropertyChangeEvent;

public interface IValueChangeListener {
	public void valueChange(PropertyChangeEvent event);
}
