/*
 * A choice item that adds nothing to AbstractChoiceItem; both constructors pass the text, the
 * settings and, optionally, an accessible label straight to the superclass.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import com.eldano.qutf.ui.model.attribute.editor.AbstractChoiceItem;

import org.brinorel.qms.ui.widget.IWidgetSettings;

public class Choice2d extends AbstractChoiceItem {

	public Choice2d(final String text, final IWidgetSettings settings) {
		super(text, settings);
	}

	public Choice2d(final String text, final IWidgetSettings settings, final String accessibleLabel) {
		super(text, settings, accessibleLabel);
	}

}
