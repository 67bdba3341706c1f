package org.brinorel.qms.ui.model;

import java.util.EventObject;

/**
 * Carries only its source, the model whose structure changed, to IStructuredChangeListener.
 */
public class StructuredChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public StructuredChangedEvent(Object source) {
		super(source);
	}
}
