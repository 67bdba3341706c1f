package org.brinorel.qms.ui.model.attribute.editor;

import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * The button field editor of {@link StringButtonEditor}: the button asks that editor's
 * openDialogBox for the new value.
 */
public class StringButtonFieldEditorEx extends StringButtonFieldEditor {

	public StringButtonFieldEditorEx(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Without a StringButtonEditor, or when its openDialogBox gives null, the text is kept.
	 */
	@Override
	protected String changePressed() {
		if (propertyEditor instanceof StringButtonEditor) {
			Object value = ((StringButtonEditor) propertyEditor).openDialogBox(getChangeControl());
			if (value != null) {
				return value.toString();
			}
		}
		return null;
	}
}
