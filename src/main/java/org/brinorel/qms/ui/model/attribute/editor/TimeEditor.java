package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * An editor for time values. It provides no CellEditor;
 * editing is done through a <code>TimeFieldEditor</code>.
 */
public class TimeEditor extends StringEditor
{
	public TimeEditor()
	{
		super();
	}

	public TimeEditor(IWidgetSettings settings)
	{
		super(settings);
	}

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
		// The parent is not passed on; the TimeFieldEditor is built only from the shared widget
		// settings.
		return new TimeFieldEditor(settings);
    }
}
