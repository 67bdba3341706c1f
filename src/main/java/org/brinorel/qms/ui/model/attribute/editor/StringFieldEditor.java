package org.brinorel.qms.ui.model.attribute.editor;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

/**
 * A field editor for a string type preference. A standard text widget is created
 * in the editor, optionally wrapped in a bordered control.
 */

public class StringFieldEditor extends QMSFieldEditor {
 
	public static int UNLIMITED = -1;

	/**
	 * Cached valid state.
	 */
	private boolean isValid;

	/**
	 * The text field, or <code>null</code> if none.
	 */
	private Text textField;
	private Control textControl;

	/**
	 * Width of text field in characters; initially unlimited.
	 */
	private int widthInChars = UNLIMITED;

	/**
	 * Text limit of text field in characters; initially unlimited.
	 */
	private int textLimit = UNLIMITED;

	/**
	 * Indicates whether the empty string is legal; <code>true</code> by default.
	 */
	private boolean emptyStringAllowed = true;

	private boolean enableUpperCase = false;
	private boolean enableTrim = false;

	// 0 validates on every modification, 1 validates when focus is lost
	private int validateStrategy = VALIDATE_ON_KEY_STROKE;
	private String errorMessage;
	
	private BorderedControl borderedControl;
	
	protected AccessibleListener accessibleListener;

	private StringFieldFocusListener stringFieldFocusListener = new StringFieldFocusListener();

	public StringFieldEditor(IWidgetSettings settings) {
		super(settings);
	}
	
	public void setAccessible(final String text ){
		final String accText = text;
		if( textField != null) { 
			textField.getAccessible().addAccessibleListener(new AccessibleAdapter(){
				@Override
				public void getName(AccessibleEvent e){
					super.getName(e);
					e.result= accText;
				}
			});
		}
	}

	@Override
	protected void adjustForNumColumns(int numColumns) {
		GridData gd = (GridData) textControl.getLayoutData();
		gd.horizontalSpan = numColumns - 1;
		// We only grab excess space if we have to
		// If another field editor has more columns then
		// we assume it is setting the width.
		gd.grabExcessHorizontalSpace = gd.horizontalSpan == 1;
	}

	/**
	 * Check whether the text input field contains a valid value or not.
	 * 
	 * @return <code>true</code> if the field value is valid, and <code>false</code>
	 *         if invalid
	 */
	protected boolean checkState() {
		// Valid only if the text field exists, its text is non-blank or empty values are allowed,
		// and doCheckState agrees. Whitespace-only text counts as empty.
		boolean result = false;
		if (emptyStringAllowed)
			result = true;
		if (textField == null)
			result = false;

		String txt = textField != null ? textField.getText() : null;
		result = (txt != null && (txt.trim().length() > 0 || this.emptyStringAllowed));

		result = result && doCheckState();

		// Shows errorMessage, which stays null until setErrorMessage is called.
		if (result)
			clearErrorMessage();
		else
			showErrorMessage(errorMessage);
		return result;
	}

	/**
	 * Additional validity check of the text input field. Subclasses may override.
	 */
	protected boolean doCheckState() {
		return true;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		getLabelComposite(parent);
		this.createTextControl(parent);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns - 1;
		gd.widthHint = WidgetToolkit.stringWidth(textField, this.widthInChars);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		// The text's wrapper, when it has a border, is what sits in the parent's grid.
		textControl.setLayoutData(gd);
	}

	/**
	 * Builds the widget once. Later calls only check the parent and return the same control.
	 */
	public Control createTextControl(Composite parent) {

		if (textField == null) { 
			int style = this.getSettings().getStyle("Text.Style");
			// A style of -1 means Text.Style is not configured.
			if( style == -1 ) style = SWT.NONE;
			
			String accessibleDescription = null;
			if(getQuestion() !=null) {			
				accessibleDescription = StringUtils.trimToEmpty(getQuestion().getDescription()+(getQuestion().getRequired().equals(Decision.TRUE) ? " required field": ""));	
			}else{
				accessibleDescription = null;
			}
			this.setAccessibleDescription( accessibleDescription) ;
			
			Border border = this.getSettings().getBorder("Text.Border");
			// With a border, the Text sits inside a BorderedControl, and the wrapper is what gets
			// returned and laid out. Without one, SWT.BORDER is used and the configured style is
			// ignored.
			if( border != null ){
		 
				borderedControl = new BorderedControl(parent, SWT.NONE, border);
				this.getSettings().setupControl( borderedControl );
				 
				textField = new Text(borderedControl, style);
				textControl = borderedControl;
			}else{
		 
				textField = new Text(parent, SWT.BORDER );
				textControl = textField; 			
			} 
			
			if (accessibleDescription!=null  && isEnable508()) {
				accessibleListener = new AccessibleAdapter() {
					@Override
					public void getName(AccessibleEvent event) {
						event.result = StringFieldEditor.this.getAccessibleDescription();
					}
				}; 
				textField.getAccessible().addAccessibleListener(accessibleListener);
			}	
			
			this.setAccessible(textField.getAccessible());
			
			
	  
			this.getSettings().setupControl(textField);
			
			// Listeners are chosen from validateStrategy only here. Set the strategy before the
			// widget is created, because removeTextModifyListener and setTextModifyListener also
			// read its current value.
			switch (validateStrategy) {
			case VALIDATE_ON_KEY_STROKE:

				this.setTextModifyListener();

				textField.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						StringFieldEditor.this.reveal();
						StringFieldEditor.this.refreshValidState();
					}

					@Override
					public void focusLost(FocusEvent e) {
						StringFieldEditor.this.clearErrorMessage();
					}
				});
				break;
			case VALIDATE_ON_FOCUS_LOST:
				// Strategy 1 only clears the message while typing. Validation and normalization
				// wait for focus loss.
				textField.addKeyListener(new KeyAdapter() {

					@Override
					public void keyPressed(KeyEvent e) {
						StringFieldEditor.this.clearErrorMessage();
					}
				});

				textField.addFocusListener(this.getStringFieldFocusListener());
				break;
			default:
				Assert.isTrue(false, "Unknown validate strategy");
			}

			// Clearing the reference lets the null checks elsewhere treat a disposed widget as not
			// yet created.
			textField.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					StringFieldEditor.this.textField = null;
				}
			});
			// This replaces any earlier layout data. The width is the text limit in characters
			// plus 10 pixels. When there is no border, textField and textControl are the same
			// object.
			if (textLimit > 0) {// Only set limits above 0
				textField.setTextLimit(textLimit);
				GridData gd = new GridData();
				gd.widthHint = WidgetToolkit.stringWidth(textField, textLimit) + 10;
				textField.setLayoutData(gd);
				textControl.setLayoutData(gd);
			}

		}else {
			// Nothing else runs on reuse: new settings, limits or strategies are not applied to
			// the existing widget.
			this.checkParent(textControl, parent);
		}
		return textControl;
	}
 
	@Override
	protected void doLoad() {
		if (textField != null) {
			String value = getPreferenceStore().getString(getPreferenceName());
			textField.setText(value);
		}
	}

	@Override
	protected void doLoadDefault() {
		if (textField != null) {
			String value = getPreferenceStore().getDefaultString(getPreferenceName());
			textField.setText(value);
			this.valueChanged();
		}
	}

	@Override
	protected void doStore() {
		getPreferenceStore().setValue(getPreferenceName(), textField.getText());
	}

	@Override
	public int getNumberOfControls() {
		// Label plus text control, matching the two controls returned by getControls.
		return 2;
	}

	/**
	 * Returns the current string value, upper-cased and/or trimmed if enabled.
	 * 
	 * @return the string value, taken from the text field or, if none is created
	 *         yet, from the preference store
	 */
	public String getStringValue() {
		String value = null;
		if (textField != null)
			value = textField.getText();
		else
			value = getPreferenceStore().getString(getPreferenceName());
		// Upper-casing and trimming are applied on every read. A null from the preference store is
		// passed through unchanged.
		if (value != null) {
			if (enableUpperCase)
				value = value.toUpperCase();
			if (enableTrim)
				value = value.trim();
		}
		return value;
	}

	/**
	 * Returns this field editor's text control.
	 * 
	 * @return the text control, or <code>null</code> if no text field is created yet
	 */
	public Text getTextField() {
		return textField;
	}

	public Control getTextControl() {
		return textControl;
	}

	/**
	 * Returns whether an empty string is allowed by the string field. The default
	 * is <code>true</code>.
	 * 
	 * @return <code>true</code> if the empty string is allowed
	 */
	public boolean isEmptyStringAllowed() {
		return emptyStringAllowed;
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	protected void refreshValidState() {
		isValid = checkState();
	}

	/**
	 * Sets the empty string is allowed attribute of the string field.
	 * 
	 * @param b
	 *            <code>true</code> if an empty string is allowed
	 */
	public void setEmptyStringAllowed(boolean b) {
		emptyStringAllowed = b;
	}

	/**
	 * Sets the error message that will be displayed when the field value is
	 * invalid.
	 */
	public void setErrorMessage(String message) {
		errorMessage = message;
	}

	@Override
	public void setFocus() {
		if (textField != null) {
			 
			// Selects all text before taking focus, so typing replaces the whole value.
			textField.setSelection(0, textField.getText().length());
			textField.setFocus();
			this.reveal();
		}
	}

	/**
	 * Sets this field editor's text field to the given string. If the given
	 * string is <code>null</code>, the field is set to the empty string.
	 * Nothing happens if no text field is created yet.
	 * 
	 * @param value
	 *            the string (or <code>null</code>)
	 */
	public void setStringValue(String value) {
		String text = value;
		if (textField != null) {
			if (text == null)
				text = "";//$NON-NLS-1$
			textField.setText(text);
			this.valueChanged();
		}
	}

	/**
	 * Sets this text field's text limit.
	 * 
	 * @param limit
	 *            the limit on the number of character in the text input field, or
	 *            <code>UNLIMITED</code> if it should be unlimited
	 */
	public void setTextLimit(int limit) {
		textLimit = limit;
		// Here any limit is applied to an existing widget. At creation time only limits above 0
		// are applied.
		if (textField != null) {
			textField.setTextLimit(limit);
		}
	}

	/**
	 * Sets the strategy for validating the text.
	 * 
	 * @param value
	 *            either <code>0</code> to validate on every modification (the
	 *            default), or <code>1</code> to validate when the text field
	 *            loses focus
	 */
	public void setValidateStrategy(int value) {
		// The strategy only takes effect if it is set before createTextControl.
		Assert.isTrue(value == VALIDATE_ON_FOCUS_LOST || value == VALIDATE_ON_KEY_STROKE);
		validateStrategy = value;
	}

	public void showErrorMessage() {
		showErrorMessage(errorMessage);
	}
 
	
	@Override
	public void setEnabled(boolean enabled) {		
		super.setEnabled(enabled);
		setClientComponentsEnabled( enabled);		
	}

	
	public void setClientComponentsEnabled(boolean enabled) {
		if (this.getTextField() != null && !this.getTextField().isDisposed() ) {
			Text t = this.getTextField();
			t.setEnabled(enabled);
			if( enabled )
				t.setBackground(getSettings().getColor("Text.Background"));
			else
				t.setBackground(getSettings().getColor("Text.Background.Disabled"));
		} 
		
		if (borderedControl != null && !borderedControl.isDisposed() ) {	
			if( enabled )
				borderedControl.setBorder(getSettings().getBorder("Text.Border"));
			else
				borderedControl.setBorder(getSettings().getBorder("Text.Border.Disabled"));				 
		}
	}

	@Override
	public void setEditable(boolean editable) {		
		super.setEditable(editable);
		setClientComponentsEditable( editable);		
	} 
	
	@Override
	public void setMaxLength(int maxLength) {
		super.setMaxLength(maxLength);
		setClientComponentsMaxLength( maxLength);		
	}
	
	public void setClientComponentsMaxLength(int length) {
		if (this.getTextField() != null && !this.getTextField().isDisposed() ) {
			Text t = this.getTextField();
			t.setTextLimit(length); 
		} 
	}
	
	public void setClientComponentsEditable(boolean editable) {
		if (this.getTextField() != null && !this.getTextField().isDisposed() ) {
			Text t = this.getTextField();
			t.setEditable(editable);
		}  
	}

	public boolean isUppercaseEnabled() {
		return this.enableUpperCase;
	}

	public void enableUpperCase() {
		this.enableUpperCase = true;
	}
  
	/**
	 * Re-validates, fires a state change only when validity flips, then writes the normalized text
	 * back into the field.
	 */
	protected void valueChanged() {
		setPresentsDefaultValue(false);
		boolean oldState = isValid;
		refreshValidState();

		if (isValid != oldState)
			fireStateChanged(IS_VALID, oldState, isValid);

		int caretPosition = textField.getCaretPosition();
		String newValue = getStringValue();
		
		// The modify listener is detached around setText. Otherwise setText would fire modifyText,
		// which calls valueChanged again and loops.
		removeTextModifyListener();				
		textField.setText(newValue);
		setTextModifyListener();
		// Trimming can shorten the text. For example, "  ab " with the caret at 5 becomes "ab", so
		// the caret is clamped to 2.
		caretPosition = Math.min(caretPosition, newValue.length());
		// The old value is always reported as the empty string.
		fireValueChanged(VALUE, "", newValue);//$NON-NLS-1$
		textField.setSelection(caretPosition);

	}

 
	@Override
	public void cut() {
		// Acts only when the text field has focus. valueChanged is called explicitly because
		// strategy 1 has no modify listener.
		if (textField != null) {
			if (this.textField.isFocusControl()) {				 
				this.textField.cut();
				this.valueChanged(); 
			}
		}
	}

 
	@Override
	public void copy() {
		if (textField != null) {
			if (this.textField.isFocusControl()) { 				
				this.textField.copy();
			}
		}
	}

 
	@Override
	public void paste() {

		if (textField != null) {
			if (this.textField.isFocusControl()) {
				this.textField.paste();
				this.valueChanged();
			}
		}

	}

  
	@Override
	public void delete() {
		// NOOP
	}

 
	@Override
	public void dispose() {
		if (textField != null && !textField.isDisposed()) {
			// The listener is removed before disposal so disposing the widget cannot trigger
			// valueChanged.
			textField.removeModifyListener(textModifyListener);
			if( this.accessibleListener !=null ){
				textField.getAccessible().removeAccessibleListener(accessibleListener); 
				accessibleListener = null;
			}
			textField.dispose();
		}
		textField = null;
		textModifyListener = null; 
	 
		// The inner text is disposed before its BorderedControl parent.
		if (borderedControl != null && !borderedControl.isDisposed() ){ 
			borderedControl.dispose(); 
		} 
		borderedControl = null;
		textControl = null;
		errorMessage = null; 
		super.dispose();
	}

	 
	@Override
	public Control[] getControls(Composite parent) {		
		fParent = parent;
		// Label first, then text, matching getNumberOfControls.
		return new Control[] { this.getLabelComposite(parent), this.createTextControl(parent) };
	}
	
	@Override
	public Control getFocusControl(){		 
		return this.getTextField();
	}
 

	public BorderedControl getBorderedControl() {
		return borderedControl;
	}

	/**
	 * Used by strategy 1. Losing focus normalizes the text and validates before clearing the
	 * message.
	 */
	private class StringFieldFocusListener implements FocusListener {

		public void focusGained(FocusEvent e) {
			StringFieldEditor.this.reveal();
			StringFieldEditor.this.refreshValidState();
		}

		public void focusLost(FocusEvent e) {
			StringFieldEditor.this.valueChanged();
			StringFieldEditor.this.clearErrorMessage();
		}

	}

	private ModifyListener textModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			StringFieldEditor.this.valueChanged();
		}
	};

	public StringFieldFocusListener getStringFieldFocusListener() {
		return stringFieldFocusListener;
	}

	public void setStringFieldFocusListener(StringFieldFocusListener stringFieldFocusListener) {
		this.stringFieldFocusListener = stringFieldFocusListener;
	}
 

	/**
	 * Each add or remove is paired under the same strategy check, so the listener is registered
	 * only for strategy 0.
	 */
	private void removeTextModifyListener() {
		if (validateStrategy == VALIDATE_ON_KEY_STROKE) {
			textField.removeModifyListener(textModifyListener);
		}
	}

	private void setTextModifyListener() {
		if (validateStrategy == VALIDATE_ON_KEY_STROKE) {
			textField.addModifyListener(textModifyListener);
		}
	}

	public boolean isEnableTrim() {
		return enableTrim;
	}

	public void setEnableTrim(boolean enableTrim) {
		this.enableTrim = enableTrim;
	}

	public boolean isEnableUpperCase() {
		return enableUpperCase;
	}

	public void setEnableUpperCase(boolean enableUpperCase) {
		this.enableUpperCase = enableUpperCase;
	}

	
	 
}
