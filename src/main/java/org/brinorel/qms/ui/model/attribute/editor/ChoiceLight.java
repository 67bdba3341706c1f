package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.core.runtime.Assert;

/**
 * A light-weight class for maintaining the choice state.
 */
public class ChoiceLight {

	private String name;

	private boolean selected;

	private boolean notAssessed;

	/**
	 * Constructor.
	 * 
	 * @param name of the choice
	 */
	public ChoiceLight(final String name) {
		// A null name is rejected at construction; toString calls trim on the name.
		Assert.isTrue(name != null);
		this.name = name;
	}

	/**
	 * Set the selection state.
	 * 
	 * @param selected state
	 */
	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	/**
	 * Get the name of the choice.
	 * 
	 * @return choice name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the choice.
	 * 
	 * @param name of the choice
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Get the selection state.
	 * 
	 * @return true if selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Get the not assessed state of the choice.
	 * 
	 * @return true if not assessed
	 */
	public boolean isNotAssessed() {
		return notAssessed;
	}

	/**
	 * Set the not assessed state of the choice.
	 */
	public void setNotAssessed(final boolean notAssessed) {
		this.notAssessed = notAssessed;
	}

	/**
	 * String value for the choice.
	 */
	@Override
	public String toString() {
		// Trimmed name, then the selected and not-assessed flags, with no separator; name " A ",
		// selected, assessed gives "Atruefalse".
		String s = "";
		s += getName().trim();

		if (isSelected()) {
			s += "true";
		} else {
			s += "false";
		}

		if (isNotAssessed()) {
			s += "true";
		} else {
			s += "false";
		}

		return s;
	}

}
