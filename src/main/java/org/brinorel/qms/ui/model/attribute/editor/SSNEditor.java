/*
 * Creates SSN field editors for a value editor, handing each one the validation strategy stored
 * here; set the strategy before the field editor is built, since later changes are not passed on.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class SSNEditor extends ValueEditor {
    // Strategy passed to the field editor for
    // validating responses
    private int validateStrategy = 0;

    public SSNEditor(IWidgetSettings settings) {
        super(settings);
    }

    @Override
    protected QMSFieldEditor createFieldEditor(Composite parent) {
        SSNFieldEditor ssne = new SSNFieldEditor(settings);
        ssne.setValidateStrategy(validateStrategy);

        return ssne;
    }

    public int getValidateStrategy() {
        return validateStrategy;
    }

    public void setValidateStrategy(int validateStrategy) {
        this.validateStrategy = validateStrategy;
    }

}
