/*
 * A value editor that edits through a combo box, either as a table cell editor or as a field
 * editor. The cell variant builds its dropdown labels by asking the adapted content provider for
 * this editor's elements and the adapted label provider for each element's text.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.widget.IWidgetSettings;

public class ComboBoxEditor extends ValueEditor {

	/**
	 * Constructor.
	 */
	public ComboBoxEditor() {
	}

	public ComboBoxEditor(final IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected CellEditor createCellEditor(final Composite composite) {
		// The items are rebuilt from the adapters each time a cell editor is created.
		return new ComboBoxCellEditorEx(composite, getComboItems(), 0);
	}

	@Override
	protected QMSFieldEditor createFieldEditor(final Composite composite) {
		// The field editor is built from the settings alone; the composite goes unused.
		return new ComboBoxFieldEditor(settings);
	}

	/**
	 * Combo box dropdown values are provided by the IListContentProvider and
	 * ILabelProvider adapters.
	 */
	private String[] getComboItems() {
		IListContentProvider listContentProvider = (IListContentProvider) getAdapter(IListContentProvider.class);
		ILabelProvider labelProvider = (ILabelProvider) getAdapter(ILabelProvider.class);

		// The labels keep the provider's element order, one per element, so an empty element array
		// gives an empty dropdown.
		Object[] elements = listContentProvider.getElements(this);
		String[] items = new String[elements.length];
		for (int i = 0; i < elements.length; i++) {
			items[i] = labelProvider.getText(elements[i]);
		}
		return items;
	}

}
