package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface containing the code required to display the Control for a FieldEditor.
 */
public interface IFieldEditor  {

	/**
	 * Returns the controls making up this field editor. The controls is
	 * composed of the label control followed by the main control.
	 *
	 * @param parent
	 *            The parent control to use. The returned controls can be
	 *            reparented
	 * @return the label control followed by the main control.
	 */
	Control[] getControls(Composite parent);

}
