package org.brinorel.qms.edit.engine.data;

/**
 * One edit found by validation: its severity, message and the item it concerns.
 */
public class ValidationError {

	private int severity;

	private String message;

	private String item;

	/**
	 * @param severity 0 informational, 1 warning, 2 error
	 */
	public ValidationError(int severity, String message, String item) {
		this.severity = severity;
		this.message = message;
		this.item = item;
	}

	/**
	 * @return 0 for an informational edit, 1 for a warning, 2 for an error
	 */
	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getItem() {
		return item;
	}
}
