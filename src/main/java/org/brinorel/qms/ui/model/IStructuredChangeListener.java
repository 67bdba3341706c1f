/*
 * Callback that receives a StructuredChangedEvent when a structure changes.
 */
package org.brinorel.qms.ui.model;

public interface IStructuredChangeListener {
	public void structureChanged(StructuredChangedEvent event);
}
