package org.brinorel.qms.ui.model;

import org.brinorel.qms.ui.UiPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartPane;
import org.eclipse.ui.internal.PartSite;

/**
 * Does the host's part for the tests, as the Eclipse workbench does for the plug-in: the Display,
 * one workbench window on the test perspective, and the started plug-in activators.
 */
public final class HostFixture {

	public static final String PERSPECTIVE = "test.perspective";

	private static IWorkbenchWindow window;

	private HostFixture() {
	}

	/** Starts the host once; every test calls it first. */
	public static synchronized IWorkbenchWindow start() {
		if (window == null || window.getShell().isDisposed()) {
			PlatformUI.createDisplay();
			window = PlatformUI.getWorkbench().openWorkbenchWindow(PERSPECTIVE, null);
		}
		if (ModelUIPlugin.getDefault() == null) {
			// The platform starts each plug-in's activator before any of its code runs.
			try {
				new UiPlugin().start(null);
				new ModelUIPlugin().start(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return window;
	}

	/** Makes a part with the given reference id the active part of the window's page. */
	public static void activatePart(String partId) {
		PartSite site = new PartSite(new PartPane(() -> partId));
		start().getActivePage().activate(() -> site);
	}

	/** A new top-level shell for one test; the test disposes it. */
	public static Shell newShell() {
		return new Shell(start().getShell());
	}

	/** Runs the event loop until nothing is left to do. */
	public static void flush() {
		Display display = Display.getDefault();
		while (display.readAndDispatch()) {
		}
	}
}
