package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * This class can be used to create date time fields
 *
 */
public class DateTimeEditor extends ValueEditor {
	
	/**
	 * Constructs a new date time editor
	 * @param settings
	 */
	public DateTimeEditor(IWidgetSettings settings) {
		super(settings);
	}
	
	/**
	 * Must implement createFieldEditor to return the appropriate
	 * field editor
	 */
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		// A new DateTimeFieldEditor is returned on every call. The parent argument is not used.
		return new DateTimeFieldEditor(settings);
	}
}
