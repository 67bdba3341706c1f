package org.brinorel.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.brinorel.qms.ui.widget.IWidgetSettings;

/**
 * Holds the date options and passes them on to each DateFieldEditor it creates.
 */
public class DateEditor extends ValueEditor {

	public DateEditor(IWidgetSettings settings) {
		super(settings);
	}
	
	@Override
	protected QMSFieldEditor createFieldEditor(Composite parent) {
		// Each call builds a new field editor from the current flags. A setter called after
		// creation does not update an editor that already exists, so set the options first.
		DateFieldEditor dfe = new DateFieldEditor(settings);
		dfe.setDateOnly(isDateOnly());
		dfe.setOngoing(isOngoing());
		dfe.setNonAssessed(isNonAssessed());
		dfe.setVoluntarilySkipped(isVoluntarilySkipped());
		dfe.setValidateStrategy(validateStrategy);
		
		return dfe;
	}
	
	/**
	 * Strategy starts at 0 and dateOnly starts off. Ongoing, nonAssessed and voluntarilySkipped
	 * start on and must be turned off explicitly if they are not wanted.
	 */
	private int validateStrategy = 0;
	private boolean dateOnly = false;
	private boolean ongoing = true;
	private boolean nonAssessed = true;
	private boolean voluntarilySkipped = true;
	
	/**
     * Return the validation strategy
     *
     * @return an integer indicating the validation strategy
     */
	public int getValidateStrategy() {
		return validateStrategy;
	}

	/**
	 * Set the validation strategy to use.
	 * @param validateStrategy
	 */
	public void setValidateStrategy(int validateStrategy) {
		this.validateStrategy = validateStrategy;
	}

	/**
	 * @return the dateOnly
	 */
	public boolean isDateOnly() {
		return dateOnly;
	}

	/**
	 * @param dateOnly the dateOnly to set
	 */
	public void setDateOnly(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}

	/**
	 * @return the ongoing
	 */
	public boolean isOngoing() {
		return ongoing;
	}

	/**
	 * @param ongoing the ongoing to set
	 */
	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}

	/**
	 * @return the nonAssessed
	 */
	public boolean isNonAssessed() {
		return nonAssessed;
	}

	/**
	 * @param nonAssessed the nonAssessed to set
	 */
	public void setNonAssessed(boolean nonAssessed) {
		this.nonAssessed = nonAssessed;
	}

	/**
	 * @return the voluntarilySkipped
	 */
	public boolean isVoluntarilySkipped() {
		return voluntarilySkipped;
	}

	/**
	 * @param voluntarilySkipped the voluntarilySkipped to set
	 */
	public void setVoluntarilySkipped(boolean voluntarilySkipped) {
		this.voluntarilySkipped = voluntarilySkipped;
	}
}
