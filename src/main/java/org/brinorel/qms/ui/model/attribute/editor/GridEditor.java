package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Value editor that edits its value with a grid field editor.
 */
public class GridEditor extends ValueEditor {

  public GridEditor() {
  }//end constructor

  public GridEditor(IWidgetSettings widgetSet) {
    super(widgetSet);
  }//end constructor

/**
 * The parent is not used. The grid field editor gets only this editor's widget settings.
 */
protected QMSFieldEditor createFieldEditor(Composite parent) {
    return new GridFieldEditor(settings);
}//end createFieldEditor()

}//end class GridEditor
