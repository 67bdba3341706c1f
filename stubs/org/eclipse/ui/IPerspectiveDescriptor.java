/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui;

public interface IPerspectiveDescriptor {

	String getId();
}
