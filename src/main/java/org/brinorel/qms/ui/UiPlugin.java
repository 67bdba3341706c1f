package org.brinorel.qms.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the org.brinorel.qms.ui plug-in. The platform creates and starts it; the code
 * reaches it through getDefault().
 */
public class UiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.brinorel.qms.ui";

	private static UiPlugin plugin;

	/** One image per plug-in and path, shared by all callers, which must not dispose it. */
	private final Map<String, Image> images = new HashMap<String, Image>();

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the started plug-in, or null before the platform has started it.
	 */
	public static UiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image at path in the plug-in pluginId, made on the first request. A file that
	 * cannot be found gives the missing-image marker.
	 */
	public Image getImage(String pluginId, String path) {
		String key = pluginId + '/' + path;
		Image image = images.get(key);
		if (image == null) {
			ImageDescriptor descriptor = imageDescriptorFromPlugin(pluginId, path);
			if (descriptor == null) {
				descriptor = ImageDescriptor.getMissingImageDescriptor();
			}
			image = descriptor.createImage();
			images.put(key, image);
		}
		return image;
	}
}
