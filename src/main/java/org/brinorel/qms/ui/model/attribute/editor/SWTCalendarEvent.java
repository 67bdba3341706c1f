/*
 * Event for calendar date changes, carrying only the object that fired it.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.EventObject;

public class SWTCalendarEvent extends EventObject {
	private static final long serialVersionUID = 4122262817975252021L;

	public SWTCalendarEvent(Object source) {
		super(source);
	}
}
