/*
 * Offers a combo-box cell editor whose only items are the strings "true" and "false", in that
 * order.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

public class CheckBoxCellEditorEx extends ComboBoxCellEditor {

	public CheckBoxCellEditorEx(Composite parent, int style) {
		super(parent, new String[] { Boolean.TRUE.toString(),
				Boolean.FALSE.toString() }, style);
	}
}
