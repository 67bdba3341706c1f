/*
 * Callback for date changes, built on SWT's internal listener type.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.internal.SWTEventListener;

public interface SWTCalendarListener extends SWTEventListener {
	
	public void dateChanged(SWTCalendarEvent e);
}
