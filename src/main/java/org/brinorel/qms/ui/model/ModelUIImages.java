/*
 * Loads icons from the plugin bundle's icons folder and caches the created SWT images by key. The
 * static initializer resolves the folder URL once. getImage then builds a descriptor for a key not
 * yet cached, creates the image and stores it, so later calls return the same instance.
 */
package org.brinorel.qms.ui.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class ModelUIImages {

	private static URL imageURL = null;	
	private static HashMap imageRegistry = new HashMap();
	
	static {
		try {
			imageURL = new URL(ModelUIPlugin.getDefault().getBundle().getEntry("/"), "icons/");
			imageRegistry = new HashMap();			
		} catch (MalformedURLException e) {}
	}

	
	private static ImageDescriptor create(String prefix, String name) {
		try {
			return ImageDescriptor.createFromURL(makeIconFileURL(prefix, name));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ImageDescriptor.getMissingImageDescriptor();
		}
	}

	private static URL makeIconFileURL(String prefix, String name)
			throws MalformedURLException {
		// If the folder URL could not be built, this throws, and create falls back to the
		// missing-image descriptor.
		if (imageURL == null) {
			throw new MalformedURLException();
		}

		return new URL(imageURL, name);
	}
	
	public static Image getImage(String key) {
		Image img = (Image)imageRegistry.get(key);
		if (img == null) {
			img = getImageDescriptor(key).createImage();
			imageRegistry.put(key, img);
		}
		return img;
	}
	
	public static ImageDescriptor getImageDescriptor(String key) {
		return create("", key);
	}
}
