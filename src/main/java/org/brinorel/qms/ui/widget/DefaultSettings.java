package org.brinorel.qms.ui.widget;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.brinorel.qms.ui.Insets;
import org.brinorel.qms.ui.widget.border.Border;
import org.brinorel.qms.ui.widget.border.FormControlBorder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * The settings the editors use when none are given: system colors for enabled fields, a light
 * line border around texts, lists and combos, and the system font, plain or bold, for labels.
 * <p>
 * The colors, fonts and cursors this class makes are made once per display and shared by all
 * instances; they are disposed when their display is disposed.
 * </p>
 */
public class DefaultSettings implements IWidgetSettings {

	private static final RGB BORDER = new RGB(127, 157, 185);
	private static final RGB BORDER_DISABLED = new RGB(192, 192, 192);
	private static final RGB BACKGROUND_DISABLED = new RGB(236, 236, 236);
	private static final RGB FOREGROUND_DISABLED = new RGB(128, 128, 128);

	/** The resources made for each display, by key. */
	private static final Map<Display, Map<Object, Resource>> RESOURCES = new HashMap<Display, Map<Object, Resource>>();

	public int getStyle(String key) {
		switch (key) {
		case "Label.Style":
			// WRAP also makes the read-only Text that stands for the label in the 508 layout
			// multi-line.
			return SWT.WRAP;
		case "Text.Style":
			return SWT.SINGLE;
		case "Note.Style":
			return SWT.MULTI | SWT.WRAP | SWT.V_SCROLL;
		case "List.Style":
		case "Combo.Style":
		case "Composite":
			return SWT.NONE;
		case "Table.Style":
			return SWT.BORDER | SWT.FULL_SELECTION;
		case "Button":
			return SWT.PUSH;
		default:
			return -1;
		}
	}

	public Color getColor(String key) {
		Display display = Display.getCurrent();
		switch (key) {
		case "Label.Background":
			return display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		case "Text.Background":
		case "Combo.Background":
			return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		case "Text.Foreground":
		case "Combo.Foreground":
			return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		case "Text.Background.Disabled":
		case "Combo.Background.Disabled":
			return color(BACKGROUND_DISABLED);
		case "Text.Foreground.Disabled":
			return color(FOREGROUND_DISABLED);
		default:
			return null;
		}
	}

	public Font getFont(String key) {
		switch (key) {
		case "Label.Font":
		case "Combo.Font":
			return font(SWT.NORMAL);
		case "Label.Font.Bold":
			return font(SWT.BOLD);
		default:
			return null;
		}
	}

	public Border getBorder(String key) {
		switch (key) {
		case "Text.Border":
		case "List.Border":
		case "Combo.Border":
			return new FormControlBorder(color(BORDER), getColor("Text.Background"), new Insets(2, 2, 2, 2));
		case "Text.Border.Disabled":
		case "Combo.Border.Disabled":
			return new FormControlBorder(color(BORDER_DISABLED), getColor("Text.Background.Disabled"),
					new Insets(2, 2, 2, 2));
		default:
			return null;
		}
	}

	public Cursor getCursor(String key) {
		if (key.equals("Hyperlink.ActiveCursor")) {
			return (Cursor) resource("Cursor.Hand", display -> new Cursor(display, SWT.CURSOR_HAND));
		}
		return null;
	}

	/**
	 * Input controls, and the wrapper around them, get the text colors; labels get the label font.
	 */
	public void setupControl(Control control) {
		if (control instanceof Text || control instanceof List || control instanceof Table
				|| control instanceof BorderedControl) {
			control.setBackground(getColor("Text.Background"));
			control.setForeground(getColor("Text.Foreground"));
		} else if (control instanceof Label) {
			control.setFont(getFont("Label.Font"));
		}
	}

	private static Color color(RGB rgb) {
		return (Color) resource(rgb, display -> new Color(display, rgb));
	}

	/** The system font of the display in the given style. */
	private static Font font(int style) {
		return (Font) resource("Font." + style, display -> {
			FontData[] data = display.getSystemFont().getFontData();
			for (FontData fd : data) {
				fd.setStyle(style);
			}
			return new Font(display, data);
		});
	}

	/**
	 * Returns the current display's resource for key, made by factory on the first request. The
	 * first resource made for a display registers the disposal of them all with that display.
	 */
	private static synchronized Resource resource(Object key, Function<Display, Resource> factory) {
		Display display = Display.getCurrent();
		Map<Object, Resource> made = RESOURCES.get(display);
		if (made == null) {
			made = new HashMap<Object, Resource>();
			RESOURCES.put(display, made);
			display.disposeExec(() -> free(display));
		}
		return made.computeIfAbsent(key, k -> factory.apply(display));
	}

	private static synchronized void free(Display display) {
		for (Resource resource : RESOURCES.remove(display).values()) {
			resource.dispose();
		}
	}
}
