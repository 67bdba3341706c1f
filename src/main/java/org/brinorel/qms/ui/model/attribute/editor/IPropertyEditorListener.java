package org.brinorel.qms.ui.model.attribute.editor;

/**
 * Title:        IPropertyEditorListener<br>
 * Description: The IPropertyEditorListener interface defines the method that
 *  will be invoked on a registered listener when a event in the listeners input
 *  model is changed or its value is changed.
 */
public interface IPropertyEditorListener {
    /**
     * Notification that the event has occurred
     * @param e the event that has occurred.
     */
	public void inputChangeEvent(PropertyEditorEvent e);
	/**
	 * Notification that the value has changed, as opposed to the input model.
	 */
	public void valueChangeEvent(PropertyEditorEvent e);
}
