/*
 * Stand-in for the Eclipse workbench, the host program that loads this plug-in: only what the
 * plug-in and its host-side example and tests call. Not the real org.eclipse.ui.workbench.
 */
package org.eclipse.ui.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The base of a plug-in's activator. A started plug-in's id is the package of its activator class,
 * and its bundle is the class path entry that holds that class: getEntry(path) finds path there.
 */
public abstract class AbstractUIPlugin {

	private static final Map<String, AbstractUIPlugin> STARTED = new HashMap<String, AbstractUIPlugin>();

	private Bundle bundle;

	public void start(BundleContext context) throws Exception {
		STARTED.put(getClass().getPackage().getName(), this);
	}

	public void stop(BundleContext context) throws Exception {
		STARTED.remove(getClass().getPackage().getName());
	}

	public Bundle getBundle() {
		if (bundle == null) {
			String classFile = getClass().getName().replace('.', '/') + ".class";
			String url = getClass().getClassLoader().getResource(classFile).toString();
			URL root;
			try {
				root = new URL(url.substring(0, url.length() - classFile.length()));
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] { Bundle.class },
					(proxy, method, args) -> {
						if (!method.getName().equals("getEntry"))
							throw new UnsupportedOperationException(method.getName());
						String path = (String) args[0];
						URL entry = new URL(root, path.startsWith("/") ? path.substring(1) : path);
						if (path.equals("/"))
							return entry;
						try (InputStream in = entry.openStream()) {
							return entry;
						} catch (IOException e) {
							return null;
						}
					});
		}
		return bundle;
	}

	public static ImageDescriptor imageDescriptorFromPlugin(String pluginId, String imageFilePath) {
		AbstractUIPlugin plugin = STARTED.get(pluginId);
		URL entry = plugin == null ? null : plugin.getBundle().getEntry(imageFilePath);
		return entry == null ? null : ImageDescriptor.createFromURL(entry);
	}
}
