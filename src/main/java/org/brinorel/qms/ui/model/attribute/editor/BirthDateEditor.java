/*
 * Supplies a BirthDateFieldEditor to the value editor and hands it the validate strategy held
 * here; the strategy is copied only when the field editor is created.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Value editor that edits a birth date through a {@link BirthDateFieldEditor}.
 */

public class BirthDateEditor extends ValueEditor {

	/**
	 * Zero until set, and passed unchanged to each field editor created afterwards.
	 */
	private int validateStrategy = 0;

	public BirthDateEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		BirthDateFieldEditor dfe = new BirthDateFieldEditor(settings);
		dfe.setValidateStrategy(validateStrategy);
		return dfe;
	}

	public int getValidateStrategy() {
		return validateStrategy;
	}

	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}
}
