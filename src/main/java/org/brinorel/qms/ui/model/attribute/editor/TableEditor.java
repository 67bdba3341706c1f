/*
 * Value editor whose field editor is a TableFieldEditor. The single-selection flag stored here is
 * copied into each field editor when it is created, so setting it later changes no editor already
 * built.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class TableEditor extends ValueEditor {

    private boolean singleSelection = false;
    
    public TableEditor(IWidgetSettings settings) {
        super(settings);
    }

    @Override
    protected QMSFieldEditor createFieldEditor(Composite composite) {
        TableFieldEditor fieldEditor=  new TableFieldEditor(settings);
        fieldEditor.setSingleSelection(singleSelection);
        return fieldEditor;
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    public void setSingleSelection(boolean singleSelection) {
        this.singleSelection = singleSelection;
    }

}
