package org.brinorel.qms.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brinorel.qms.ui.model.HostFixture;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SettingsTest {

	@BeforeAll
	static void host() {
		HostFixture.start();
	}

	/** The keys the editors read (grep getStyle/getColor/getFont/getBorder/getCursor). */
	@Test
	void answersEveryKeyTheEditorsAskFor() {
		IWidgetSettings settings = new DefaultSettings();
		for (String key : new String[] { "Label.Style", "Text.Style", "Note.Style", "List.Style", "Combo.Style",
				"Table.Style", "Button", "Composite" }) {
			assertNotEquals(-1, settings.getStyle(key), key);
		}
		assertEquals(-1, settings.getStyle("No.Such.Style"));
		for (String key : new String[] { "Label.Background", "Text.Background", "Text.Background.Disabled",
				"Text.Foreground", "Text.Foreground.Disabled", "Combo.Background", "Combo.Background.Disabled",
				"Combo.Foreground" }) {
			assertNotNull(settings.getColor(key), key);
		}
		for (String key : new String[] { "Label.Font", "Label.Font.Bold", "Combo.Font" }) {
			assertNotNull(settings.getFont(key), key);
		}
		for (String key : new String[] { "Text.Border", "Text.Border.Disabled", "List.Border", "Combo.Border",
				"Combo.Border.Disabled" }) {
			assertNotNull(settings.getBorder(key), key);
		}
		assertNotNull(settings.getCursor("Hyperlink.ActiveCursor"));
	}

	@Test
	void resourcesAreMadeOncePerDisplayAndShared() {
		Font bold = new DefaultSettings().getFont("Label.Font.Bold");
		assertTrue((bold.getFontData()[0].getStyle() & SWT.BOLD) != 0);
		assertSame(bold, new WhiteSettings().getFont("Label.Font.Bold"));
		assertSame(new DefaultSettings().getCursor("Hyperlink.ActiveCursor"),
				new DefaultSettings().getCursor("Hyperlink.ActiveCursor"));
		assertSame(new DefaultSettings().getColor("Text.Background.Disabled"),
				new DefaultSettings().getColor("Combo.Background.Disabled"));
	}
}
