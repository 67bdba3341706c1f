package org.brinorel.qms.datamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How a question is shown. getValue is the display-type code of SimplePropertyEditorFactory.
 */
public enum Display {
	RADIO(0), CHECKBOX(1), COMBO(2), DATE(3), TEXT(4), TEXTAREA(5), LIST(6), TIME(7), DATETIME(8),
	/** Display text laid out in a panel with no columns. */
	DISPLAYTEXT(14),
	/** Display text laid out two columns per row. */
	DISPLAYTEXT2(16);

	/**
	 * The types whose grid cells hold free text: a cell value is matched against the question's
	 * answers, or else kept as a new answer of its own.
	 */
	public static final List<Display> SUBJECT_VALUES = Collections.unmodifiableList(Arrays.asList(
			COMBO, DATE, TEXT, TEXTAREA, TIME, DATETIME));

	private final int value;

	private Display(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}
}
