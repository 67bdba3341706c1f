package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.IModelPropertyEditorAdapter;

/**
 * Title:        IPropertyEditor<br>
 * Description: The IPropertyEditor interface is used to export the
 *  property editor to be used in a PropertyDialog that uses a CellEditor.
 */
public interface IPropertyEditor extends IAdaptable {
	/**
	 * The item id for the property containing a single child item or <code>null</code>.
	 * The value is the child item found.
	 */
	public static final String VALUE = "IPropertyEditor.value";
	/**
	 * The item id for the property containing a multivalued list of child items.
	 */
	public static final String LIST_CONTENT = "IPropertyEditor.listContent";
	/**
	 * The item id for the property containing a multivalued grid of child items.
	 */
	public static final String GRID_CONTENT = "IPropertyEditor.gridContent";

	/**
	 * Get the CellEditor to be used for the table
	 * @param parent the parent Composite
	 * @return the CellEditor
	 */
	public CellEditor getCellEditor(Composite parent);

	/**
	 * Get the QMSFieldEditor to be used for the property sheet.
	 * @param parent the parent Composite
	 * @return the QMSFieldEditor
	 */
	public QMSFieldEditor getFieldEditor(Composite parent);


	/**
	 * Add the IPopertyEditorListener to this. if it is not already present.
	 *
	 * @param listener The parameter must not be null.
	 */
	public void addPropertyEditorListener(IPropertyEditorListener listener);

	/**
	 * Remove the IPropertyEditorListener from this.
	 *
	 * @param listener The parameter must not be null.
	 */
	public void removePropertyEditorListener(IPropertyEditorListener listener);

	/**
	 * Get the question to be edited
	 * @return the Question
	 */
	public Question getQuestion();

	/**
	 * Set the question to edit for this property editor
	 * @param question the Question
	 */
	public void setQuestion(Question question);

    /**
     * Set the value
     * @param value the value to set it with
     */
	public void setValue(Object value);

	/**
	 * Get the value associated with this property editor's cell editor
	 * @return the value
	 */
	public Object getValue();

	/**
	 * Set this property editors input.
	 *
	 * @param input the model object or adapter for this property editor
	 */
	public void setInput(IModelPropertyEditorAdapter input);

	/**
	 * Get this property editors input model object or adapter.
	 *
	 * @return the model object or adapter for this property editor
	 */
	public IModelPropertyEditorAdapter getInput();

	/**
	 * Set the label text for this property editor
	 * @param labelText the text to use for the label.
	 */
	public void setLabelText(String labelText);

	/**
	 * Get the label text for this property editor.
	 * @return the LabelText displayed to the user
	 */
	public String getLabelText();

	/**
	 * Dispose of any resources
	 */
	public void dispose();

	/**
	 * Set whether the editor is required.
	 *
	 * @param required if the property editor is required.
	 */
	public void setRequired(final boolean required);

	/**
	 * Check if the editor is required.
	 * @return true if the field is required
	 */
	public boolean isRequired();
}
