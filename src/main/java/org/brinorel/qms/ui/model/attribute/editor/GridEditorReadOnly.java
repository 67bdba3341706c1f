package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Value editor that shows its value with a read-only grid field editor.
 */
public class GridEditorReadOnly extends ValueEditor {

  public GridEditorReadOnly() {
  }//end constructor

  public GridEditorReadOnly(IWidgetSettings widgetSet) {
    super(widgetSet);
  }//end constructor

/**
 * The parent is not used. The read-only grid field editor gets only this editor's widget settings.
 */
protected QMSFieldEditor createFieldEditor(Composite parent) {
    return new GridFieldEditorReadOnly(settings);
}//end createFieldEditor()

}//end class GridEditorReadOnly
