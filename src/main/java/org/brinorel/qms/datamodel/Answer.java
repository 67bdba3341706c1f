package org.brinorel.qms.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of a question. A grid answer holds the grid's columns as its child questions.
 */
public class Answer {

	private String name;

	private String description;

	private boolean notAssessed;

	private boolean selected;

	private final List<Question> question = new ArrayList<Question>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNotAssessed() {
		return notAssessed;
	}

	public void setNotAssessed(boolean notAssessed) {
		this.notAssessed = notAssessed;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * The child questions, in column order; the live list, not a copy.
	 */
	public List<Question> getQuestion() {
		return question;
	}
}
