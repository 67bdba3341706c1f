/*
 * A choice item that adds a grey state and three plain flags: not-assessed, and the last and
 * previous grey states, which callers set and read. The grey state is not stored here; it is
 * written to and read from the inherited box widget.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;

import org.brinorel.qms.ui.widget.IWidgetSettings;

public class Choice extends AbstractChoiceItem {

	private boolean notAssessed = false;

	/**
	 * These two are package-private, unlike notAssessed, so code in the same package can read or
	 * set them directly; lastGreyed starts true and previousGreyed starts false.
	 */
	boolean lastGreyed = true;
	boolean previousGreyed = false;

	public Choice(final String text, final IWidgetSettings settings) {
		super(text, settings);
	}

	public Choice(final String text, final IWidgetSettings settings, final String accessibleLabel) {
		super(text, settings, accessibleLabel);
	}

	public void setGreyed(final boolean value) {
		// With no box, or a disposed one, the call does nothing and the value is not remembered,
		// so isGreyed later reports false.
		if (this.box != null && !this.box.isDisposed()) {
			// detach the listener so changing the grey state fires no selection event
			if (this.selectionListener != null) {
				this.box.removeSelectionListener(this.selectionListener);
			}
			this.box.setGrayed(value);
			if (this.selectionListener != null) {
				this.box.addSelectionListener(this.selectionListener);
			}
		}
	}

	public boolean isGreyed() {
		// Reports false when no live box exists.
		return this.box != null && !this.box.isDisposed() ? this.box.getGrayed() : false;
	}

	public boolean isNotAssessed() {
		return this.notAssessed;
	}

	public void setNotAssessed(final boolean notAssessed) {
		this.notAssessed = notAssessed;
	}

	public boolean isLastGreyed() {
		return lastGreyed;
	}

	public void setLastGreyed(final boolean lastGreyed) {
		this.lastGreyed = lastGreyed;
	}

	public boolean isPreviousGreyed() {
		return previousGreyed;
	}

	public void setPreviousGreyed(final boolean previousGreyed) {
		this.previousGreyed = previousGreyed;
	}
}
