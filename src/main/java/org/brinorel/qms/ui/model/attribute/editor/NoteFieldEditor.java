package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

/**
 * Field editor for a long note. It is a {@link StringFieldEditorEx} whose text takes the
 * "Note.Style" of the settings in place of "Text.Style", as TextAreaDialog does for notes in the
 * grid. Like every text field, the style applies only when the settings give a "Text.Border".
 */
public class NoteFieldEditor extends StringFieldEditorEx {

	private int textLimit = UNLIMITED;

	/**
	 * GTK does not apply a text limit to a multi-line text, so the note itself refuses any change
	 * that would make it longer than the limit.
	 */
	private final VerifyListener limitListener = new VerifyListener() {
		public void verifyText(VerifyEvent e) {
			Text t = (Text) e.widget;
			if (textLimit > 0 && t.getCharCount() - (e.end - e.start) + e.text.length() > textLimit) {
				e.doit = false;
			}
		}
	};

	public NoteFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	public void setTextLimit(int limit) {
		textLimit = limit;
		super.setTextLimit(limit);
	}

	/**
	 * The note box is as large as the TextAreaDialog's, not as wide as its text limit.
	 */
	@Override
	public Control createTextControl(Composite parent) {
		boolean create = getTextField() == null;
		Control control = super.createTextControl(parent);
		if (create) {
			GridData gd = new GridData();
			gd.widthHint = 600;
			gd.heightHint = 100;
			getTextField().setLayoutData(gd);
			control.setLayoutData(gd);
			getTextField().addVerifyListener(limitListener);
		}
		return control;
	}

	@Override
	public IWidgetSettings getSettings() {
		return new NoteSettings(super.getSettings());
	}

	/**
	 * Answers "Text.Style" with "Note.Style" and everything else as the given settings do.
	 */
	private static class NoteSettings implements IWidgetSettings {
		private final IWidgetSettings settings;

		NoteSettings(IWidgetSettings settings) {
			this.settings = settings;
		}

		public int getStyle(String key) {
			return settings.getStyle("Text.Style".equals(key) ? "Note.Style" : key);
		}

		public Color getColor(String key) {
			return settings.getColor(key);
		}

		public Font getFont(String key) {
			return settings.getFont(key);
		}

		public Border getBorder(String key) {
			return settings.getBorder(key);
		}

		public Cursor getCursor(String key) {
			return settings.getCursor(key);
		}

		public void setupControl(Control control) {
			settings.setupControl(control);
		}
	}
}
