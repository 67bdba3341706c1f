package org.brinorel.qms.util;

/**
 * The application's settings, read from the Java system properties (e.g. -Denable508features=true).
 */
public class PropertiesUtil {

	/**
	 * @return the setting, or defaultValue when it is not set
	 */
	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
