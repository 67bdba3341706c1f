package org.brinorel.qms.ui.model.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.brinorel.qms.edit.engine.data.ValidationError;

/**
 * The content and label provider of the list of edits under a grid. Each edit is marked "!",
 * "#" or "?" for an error, warning or informational edit, as the grid's legend shows.
 */
public class ValidationTableContentProvider implements IStructuredContentProvider, ITableLabelProvider {

	/** The mark of each severity, by severity. */
	private static final String[] MARKS = { "?", "#", "!" };

	private GridContentProvider gridContentProvider;

	private List<Edit> edits = new ArrayList<Edit>();

	/**
	 * @param gridContentProvider the grid's rows, for the row numbers shown
	 */
	public ValidationTableContentProvider(GridContentProvider gridContentProvider) {
		this.gridContentProvider = gridContentProvider;
	}

	/**
	 * One edit of a grid cell.
	 */
	public static class Edit {

		private RowData row;

		private String property;

		private ValidationError error;

		Edit(RowData row, String property, ValidationError error) {
			this.row = row;
			this.property = property;
			this.error = error;
		}

		/**
		 * @return the row of the edit, or null if it concerns no row
		 */
		public RowData getRow() {
			return row;
		}

		/**
		 * @return the question name, which is the column property
		 */
		public String getProperty() {
			return property;
		}

		public ValidationError getError() {
			return error;
		}
	}

	/**
	 * Adds an edit at the end of the list.
	 * 
	 * @return the edit added, which is the element the viewer shows
	 */
	public Edit add(RowData row, String questionCode, ValidationError error) {
		Edit edit = new Edit(row, questionCode, error);
		edits.add(edit);
		return edit;
	}

	public Edit get(int index) {
		return edits.get(index);
	}

	public void clear() {
		edits.clear();
	}

	public boolean isEmpty() {
		return edits.isEmpty();
	}

	/**
	 * The input is ignored: the elements are the edits added.
	 */
	public Object[] getElements(Object inputElement) {
		return edits.toArray();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	/**
	 * The text is the severity mark, the 1-based row number when there is a row, the question
	 * name and the message, e.g. "! Row 2, Q1: An answer is required".
	 */
	public String getColumnText(Object element, int columnIndex) {
		Edit edit = (Edit) element;
		int severity = edit.getError().getSeverity();
		String text = (severity >= 0 && severity < MARKS.length) ? MARKS[severity] + " " : "";
		if (edit.getRow() != null) {
			text += "Row " + (gridContentProvider.indexOf(edit.getRow()) + 1) + ", ";
		}
		return text + edit.getProperty() + ": " + edit.getError().getMessage();
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void dispose() {
	}
}
