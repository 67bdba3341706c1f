package org.brinorel.qms.ui.model.attribute.editor;

/**
 * Title:        IPropertyFieldEditor<br>
 * Description: Any field editors held in an instance of ValueEditor should be
 *  an IPropertyFieldEditor. This will ensure that the setPropertyEditor()
 *  method will be called when generating the field editor so that the field
 *  editor can access the IPropertyEditor that is the source for the field editor.
 */
public interface IPropertyFieldEditor {
	/**
	 * Set the IPropertyEditor that this field editor was built from
	 *
	 * @param editor the IPropertyEditor that this field editor was built from
	 */
	public void setPropertyEditor(IPropertyEditor editor);
}
