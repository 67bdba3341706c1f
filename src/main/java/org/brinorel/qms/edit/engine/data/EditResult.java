package org.brinorel.qms.edit.engine.data;

/**
 * The result of the edit checks of one question in one row.
 */
public class EditResult {

	private Object data;

	/**
	 * @param data the ValidationErrors found, as a Collection; empty when the checks passed
	 */
	public EditResult(Object data) {
		this.data = data;
	}

	/**
	 * @return the Collection of ValidationErrors given at construction
	 */
	public Object getData() {
		return data;
	}
}
