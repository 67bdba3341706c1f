/*
 * Supplies a button-backed string field editor and no table cell editor. The field editor it
 * creates is kept in a protected field, so it is null until createFieldEditor has run.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class StringButtonEditor extends ValueEditor {
		/**
		 * Holds the editor from the most recent createFieldEditor call.
		 */
		protected StringButtonFieldEditor buttonFieldEditor;
		
		public StringButtonEditor()
		{
		}
		
		public StringButtonEditor(IWidgetSettings settings){
			super(settings);
		}
	 
		@Override
		protected CellEditor createCellEditor(Composite parent) {
			return null;
		}
		
		@Override
		protected QMSFieldEditor createFieldEditor(Composite parent){
			// Each call builds a new instance from the inherited settings and replaces the stored
			// reference.
			buttonFieldEditor = new StringButtonFieldEditorEx(settings);
			return buttonFieldEditor;
		}	

		public Object openDialogBox(Control cellEditorWindow) {
			return null;
		}
}
