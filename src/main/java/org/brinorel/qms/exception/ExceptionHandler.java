package org.brinorel.qms.exception;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExceptionHandler {

	/**
	 * Logs t. If showUser is set and this is the UI thread, also shows it in an error dialog.
	 */
	public static void handleException(Throwable t, boolean showUser) {
		Logger.getLogger(ExceptionHandler.class.getName()).log(Level.SEVERE, t.toString(), t);
		Display display = Display.getCurrent();
		if (showUser && display != null) {
			MessageDialog.openError(display.getActiveShell(), "Error", t.toString());
		}
	}
}
