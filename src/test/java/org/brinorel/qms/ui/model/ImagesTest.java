/*
 * Checks that icons load at full size through UIImages, ImageUtil and ModelUIImages. getImage
 * returns the same Image for a repeated name, while createImage makes a new one that the test
 * disposes. Also checks that every grid action has its three message texts and an icon. The host
 * is started once before all tests, so a Display and the plug-in activators exist before any image
 * is loaded.
 */
package org.brinorel.qms.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.brinorel.qms.ui.UIImages;
import org.brinorel.qms.ui.model.attribute.Messages;
import org.brinorel.qms.ui.model.util.ImageUtil;
import org.eclipse.swt.graphics.Image;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The placeholder icons are 16x16; a file not found gives JFace's smaller missing-image marker. */
class ImagesTest {

	@BeforeAll
	static void host() {
		HostFixture.start();
	}

	@Test
	void calendarImagesAreFoundAndShared() {
		Image calendar = UIImages.getImage("calendar.gif");
		// A width of 16 tells a found file from the smaller missing-image marker.
		assertEquals(16, calendar.getBounds().width);
		// The second request returns the same instance, so these shared images are not disposed
		// here.
		assertSame(calendar, UIImages.getImage("calendar.gif"));
		Image disabled = UIImages.getImage("Calendar-Disabled.gif");
		assertEquals(16, disabled.getBounds().width);
		assertNotSame(calendar, disabled);
	}

	@Test
	void gridButtonIconIsFoundByBothRoutes() {
		String icon = Messages.getString("Grid.Button.icon");
		Image image = ImageUtil.getImage(icon);
		assertEquals(16, image.getBounds().width);
		assertSame(image, ImageUtil.getImage(icon));
		// createImage makes a new Image owned by the caller, which is why it is disposed two lines
		// below.
		Image other = ModelUIImages.getImageDescriptor(icon).createImage();
		assertEquals(16, other.getBounds().width);
		other.dispose();
	}

	/** Every key the grid reads; the icon keys' case differs (MoveUp.icon, MoveDown.Icon). */
	@Test
	void gridActionTextsAndIconsAreThere() {
		for (String action : new String[] { "MoveUp", "MoveDown", "NewRow", "InsertRow", "DeleteRow", "Close" }) {
			for (String part : new String[] { "Text", "ToolTip", "Description" }) {
				String key = "Grid." + action + "." + part;
				// A text starting with "!" is taken to be a missing key; the key is the failure
				// message.
				assertFalse(Messages.getString(key).startsWith("!"), key);
			}
			// For example, MoveUp gives "Grid.MoveUp.icon" and DeleteRow gives
			// "Grid.DeleteRow.Icon".
			String iconKey = "Grid." + action + (action.equals("MoveUp") ? ".icon" : ".Icon");
			Image image = ModelUIImages.getImageDescriptor(Messages.getString(iconKey)).createImage();
			assertEquals(16, image.getBounds().width, iconKey);
			image.dispose();
		}
	}
}
