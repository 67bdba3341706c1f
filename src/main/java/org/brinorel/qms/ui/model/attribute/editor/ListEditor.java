package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Title:        ListEditor<br>
 * Description: The ListEditor is a property editor used to edit attribute of
 *  a multivalued model object (such as lists). This property editor is
 *  generally used in situations where the attribute is an enumeration and
 *  there is a limited set of possible values the list can take on.
 */
public class ListEditor extends ValueEditor {

    /**
     * If this list editor can edit single items instead of lists
     */
	private boolean singleSelection = false;

    /**
     * The default constructor
     * @param settings the styling to apply to this property editor
     */
	public ListEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * get the QMSFieldEditor to be used in the property sheet.
	 * @param composite the parent composite (unused)
	 * @return the QMSFieldEditor for the property sheet.
	 */
	protected QMSFieldEditor createFieldEditor(Composite composite) {
		// Each call builds a new field editor with this editor's settings; the single-selection
		// flag is copied now, so later changes only affect field editors created afterwards.
		ListFieldEditor fieldEditor = new ListFieldEditor(this.settings);
		fieldEditor.setSingleSelection(singleSelection);
		return fieldEditor;
	}

    /**
     * If this list editor can edit single items instead of lists
     * @return if this list editor can edit single items instead of lists
     */
    public boolean isSingleSelection() {
        return singleSelection;
    }

    /**
     * If this list editor can edit single items instead of lists
     * @param singleSelection if this list editor can edit single items instead of lists
     */
    public void setSingleSelection(boolean singleSelection) {
        // Takes effect on the next createFieldEditor call, not on field editors already created.
        this.singleSelection = singleSelection;
    }
}
