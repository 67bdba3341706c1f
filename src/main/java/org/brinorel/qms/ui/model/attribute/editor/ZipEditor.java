package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * An editor for zip code values, edited through a <code>ZipFieldEditor</code>.
 */
public class ZipEditor extends StringEditor
{
	public ZipEditor()
	{
		super();
	}

	public ZipEditor(IWidgetSettings settings)
	{
		super(settings);
	}

	/**
	 * Returns no cell editor; a QMSFieldEditor is used instead.
	 */
	@Override
	protected CellEditor createCellEditor(Composite parent)
    {
    	return null;
    }

    /**
     * Returns a field editor.
     * 
     * @param parent
     *            The parent of the field editor's control
     * @return the field editor
     */
    @Override
	protected QMSFieldEditor createFieldEditor(Composite parent)
    {
		// The parent is not passed on; the ZipFieldEditor is built only from the shared widget
		// settings.
		return new ZipFieldEditor(settings);
    }
}
