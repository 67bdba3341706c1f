/*
 * Declares one query telling whether a change holds nothing.
 */
package org.brinorel.qms.ui.model;

public interface IChange {
	public boolean isEmpty();
}
