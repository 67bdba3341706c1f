package org.brinorel.qms.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell of a grid column: row i of a grid is row i of every column question.
 */
public class Row {

	private final List<Answer> selected = new ArrayList<Answer>();

	/**
	 * The answers in this cell; the live list, not a copy.
	 */
	public List<Answer> getSelected() {
		return selected;
	}
}
