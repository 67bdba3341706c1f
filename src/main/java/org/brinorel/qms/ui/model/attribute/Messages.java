/*
 * Looks up localized strings from a resource bundle that is loaded once, when the class
 * initializes.
 */
package org.brinorel.qms.ui.model.attribute;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "org.brinorel.qms.ui.model.attribute.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// An unknown key comes back wrapped in exclamation marks instead of throwing; for
			// example "title" gives "!title!".
			return '!' + key + '!';
		}
	}
}
