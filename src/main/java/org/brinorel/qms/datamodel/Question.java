package org.brinorel.qms.datamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a questionnaire. The list getters return the live lists, never copies.
 */
public class Question {

	private String name;

	private String description;

	private String shortdescription;

	private String misc;

	private String lookup;

	/** Never null: a question is not required unless set so. */
	private Decision required = Decision.FALSE;

	/** A question is enabled unless set otherwise. */
	private Decision enable = Decision.TRUE;

	private Display displayType;

	private boolean displayOnly;

	private final List<Answer> answer = new ArrayList<Answer>();

	private final List<Answer> selected = new ArrayList<Answer>();

	private final List<Row> row = new ArrayList<Row>();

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

	public String getShortdescription() {
		return shortdescription;
	}

	public void setShortdescription(String shortdescription) {
		this.shortdescription = shortdescription;
	}

	public String getMisc() {
		return misc;
	}

	public void setMisc(String misc) {
		this.misc = misc;
	}

	/**
	 * A non-empty lookup makes this a lookup question.
	 */
	public String getLookup() {
		return lookup;
	}

	public void setLookup(String lookup) {
		this.lookup = lookup;
	}

	public Decision getRequired() {
		return required;
	}

	public void setRequired(Decision required) {
		this.required = required;
	}

	public Decision getEnable() {
		return enable;
	}

	public void setEnable(Decision enable) {
		this.enable = enable;
	}

	public Display getDisplayType() {
		return displayType;
	}

	public void setDisplayType(Display displayType) {
		this.displayType = displayType;
	}

	/**
	 * True if the question is only displayed, not edited.
	 */
	public boolean isSetDisplayOnly() {
		return displayOnly;
	}

	public void setDisplayOnly(boolean displayOnly) {
		this.displayOnly = displayOnly;
	}

	/**
	 * The answers offered, in order.
	 */
	public List<Answer> getAnswer() {
		return answer;
	}

	/**
	 * The answers chosen: the same objects as in getAnswer, or answers made for typed values.
	 */
	public List<Answer> getSelected() {
		return selected;
	}

	/**
	 * The rows of a grid column question.
	 */
	public List<Row> getRow() {
		return row;
	}
}
