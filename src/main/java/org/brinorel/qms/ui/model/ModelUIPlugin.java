package org.brinorel.qms.ui.model;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of this plug-in, org.brinorel.qms.ui.model. The platform creates and starts it;
 * its bundle holds the icons/ folder that ModelUIImages reads.
 */
public class ModelUIPlugin extends AbstractUIPlugin {

	private static ModelUIPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the started plug-in, or null before the platform has started it.
	 */
	public static ModelUIPlugin getDefault() {
		return plugin;
	}
}
