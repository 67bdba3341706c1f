package org.brinorel.qms.util;

import java.util.logging.Logger;

public class LogUtils {

	/**
	 * Logs message at INFO level to the logger named by tag, such as a class name.
	 */
	public static void log(String message, String tag) {
		Logger.getLogger(tag).info(message);
	}
}
