/*
 * Builds and drives a date entry control. A seven-column grid composite holds the inherited text
 * field, a five-pixel spacer label, a calendar image label and a read-only status text field.
 * createTextControl builds this once and wires a DateVerifyListener to the status field, the
 * dateOnly and ongoing flags, this editor and the question, which is why those flags must be set
 * before it runs. Clicking the image opens a calendar dialog placed under the field, and its
 * handler writes the chosen date as MM-dd-yyyy. setDisplayValue turns the marker values "-",
 * "--"/ONGOING_VALUE and "=" into status text beside the field.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.Insets;
import org.brinorel.qms.ui.UIImages;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;
import org.brinorel.qms.ui.widget.border.FormControlBorder;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.PerspectiveUtils;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * Field editor for dates in MM-dd-yyyy form. Besides the text field it creates
 * a calendar image that opens a calendar dialog and a read-only text field that
 * shows "not assessed", "ongoing" and similar states.
 */
public class DateFieldEditor extends StringFieldEditorEx {
	/**
	 * Set to null by its own dispose listener, so createImageControl builds a new label after the
	 * old one is disposed.
	 */
	private Label imageControl;
	private Composite composite;
	/**
	 * Shared with internalGetDate, which reuses its datePattern to split typed text into month,
	 * day and year groups.
	 */
	private DateVerifyListener verifyListener = new DateVerifyListener();

	/**
	 * Blank mask of ten characters with dashes where MM-dd-yyyy has them; its length is also the
	 * text limit.
	 */
	public static final String DEFAULT_VALUE = "  -  -    ";
	/**
	 * imagePressed opens the calendar on today for this value, and setDisplayValue shows it as
	 * "ongoing" (or "unknown").
	 */
	public static final String ONGOING_VALUE = "--------";
	private static final int TEXT_LIMIT = DEFAULT_VALUE.length();

	/**
	 * Same widget as getTextField(), cached in createTextControl; dispose and setAccessible test
	 * it for null.
	 */
	Text textField = null;
	Control textControl = null;
	//Control for non-assessed(-), and voluntarily skipped(=).
	private Text textFieldNonAssessed;
	private Control textControlNonAssessed;
	protected AccessibleListener nonAssessedAccessibleListener;
	String nonAssesedAccessibleDescription;
	String ongoingAccessibleDescription;
	/**
	 * dateOnly and ongoing are copied into the verify listener only inside createTextControl, so
	 * changing them later does not reach it.
	 */
	private boolean dateOnly = false;
	private boolean ongoing = true;

	/**
	 * Both default to true and gate the "not assessed" and "vol. skipped" texts in
	 * setDisplayValue.
	 */
	private boolean nonAssessed = true;
	private boolean voluntarilySkipped = true;
	/**
	 * Read once per instance. The default "na" fails the equalsIgnoreCase("false") tests below, so
	 * the image is left alone unless the property is literally false.
	 */
	private String appPropFileValue = PropertiesUtil.getProperty("enable508features", "na");

	/**
	 * Creates a date field editor.
	 *
	 * @param settings The settings.
	 */
	public DateFieldEditor(IWidgetSettings settings) {
		super(settings);
	}

	/**
	 * Creates the composite holding the date text field, a spacer, the calendar
	 * image and the non-assessed text field.
	 */
	@Override
	public Control createTextControl(Composite parent) {

		// Later calls skip construction and return the existing control.
		if (composite == null) {
			setTextLimit(TEXT_LIMIT);

			composite = new Composite(parent, SWT.NONE);
			composite.setBackground(parent.getBackground());
			// Children are added left to right: text, spacer, image, status field.
			GridLayout gridLayout = new GridLayout(7, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			composite.setLayout(gridLayout);

			textControl	= super.createTextControl(composite);
			textField = getTextField();

			// Spacer
			Control control = new Label(composite, SWT.NONE);
			control.setBackground(parent.getBackground());
			// Reserve five pixels
			GridData gd = new GridData();
			gd.widthHint = 5;
			control.setLayoutData(gd);

			control = getImageControl(composite);
			createTextControlNonAssessed(composite);

			// Add the listener that verifies the date input
			verifyListener.setTextFieldNonAssessed(textFieldNonAssessed);
			verifyListener.setDateOnly(this.isDateOnly());
			verifyListener.setOngoing(this.isOngoing());
			verifyListener.setDateFieldEditor(this);
			// The mask is written before the verify listener is added, so the listener never
			// checks this initial text.
			getTextField().setText(DEFAULT_VALUE);
			getTextField().addVerifyListener(verifyListener);
			verifyListener.setQuestion(getQuestion());
		}
		return getTextControl();
	}



	@Override
	protected Control createClientControl(Composite parent) {
		// The list control from the superclass is placed in the same parent after the date
		// composite.
		Control control = createTextControl(parent);
		createListControl(parent);
		return control;
	}

	protected Label getImageControl(Composite parent) {
		return createImageControl(parent);
	}

	public Label getImageControl() {
		return imageControl;
	}

	protected Label createImageControl(Composite parent) {
		// An existing label is reused after checkParent. A new one gets the calendar image only
		// when the session attribute "enable508features" is null or "false", yet it still answers
		// clicks without an image.
		if (getImageControl() == null) {
			Color bg = getSettings().getColor("Label.Background");
			final Cursor activeCursor = getSettings().getCursor("Hyperlink.ActiveCursor");
			String app508Enabled = (String) SessionManager.newInstance()
					.getSession(PerspectiveUtils.getCurrentPerspectiveId()).getAttribute("enable508features");
			imageControl = new Label(parent, SWT.RIGHT);
			if(app508Enabled == null || app508Enabled.equalsIgnoreCase("false")) {			
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			}
			imageControl.setBackground(bg);
			imageControl.setEnabled(isEnabled());
			imageControl.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					imagePressed();
				}
			});
			imageControl.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					if (activeCursor != null) {
						DateFieldEditor.this.imageControl.setCursor(activeCursor);
					}
					DateFieldEditor.this.imageControl.redraw();
				}
				@Override
				public void mouseExit(MouseEvent e) {
					if (activeCursor != null) {
						DateFieldEditor.this.imageControl.setCursor(null);
					}
					DateFieldEditor.this.imageControl.redraw();
				}
			});
			imageControl.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					imageControl = null;
				}
			});
		} else {
			checkParent(imageControl, parent);
		}
		return imageControl;
	}

	/**
	 * Seeds the dialog before opening it. ONGOING_VALUE seeds today, any other text that is not
	 * the bare mask is parsed by internalGetDate, and otherwise the dialog keeps its own default.
	 * Focus returns to the text field after open.
	 */
	protected void imagePressed() {
		SWTCalenderDialog cal = new SWTCalenderDialog();
		setLocation(cal);
		cal.addListener(new CalendarChangeEventHandler());
		Text textField = getTextField();
		String dateString = textField.getText();
		if (dateString.equals(ONGOING_VALUE)) {
			Date d = new Date();
			cal.setDate(d);
		} else if ((dateString != null) && (dateString.length() > 0) 
				&&  !dateString.equals(DEFAULT_VALUE)) {
			Date d = internalGetDate(dateString);
			cal.setDate(d);
		}
		cal.open();
		textField.setFocus();
	}

	/**
	 * Fills the parsed parts into today's date, so any empty group, or a year with a blank inside,
	 * keeps today's value. Calendar months are 0-based, hence the minus one. A two-digit year gets
	 * a "20" prefix, so "03-15-24" becomes 15 March 2024. If nothing matches, it returns the
	 * current date.
	 */
	private Date internalGetDate(String value) {
		Calendar c = GregorianCalendar.getInstance();
		// find() accepts a match anywhere in the text; groups 1 to 3 are month, day and year.
		Matcher m = verifyListener.datePattern.matcher(value);
		if (m.find()) {
			String mm = m.group(1).trim();
			if (mm.length() > 0) {
				c.set(Calendar.MONTH, Integer.parseInt(mm.trim()) - 1);
			}
			String dd = m.group(2).trim();
			if (dd.length() > 0) {
				c.set(Calendar.DATE, Integer.parseInt(dd.trim()));
			}
			String yyyy = m.group(3).trim();
			if (yyyy.length() > 0 && yyyy.indexOf(' ') < 0) {
				if (yyyy.length() == 2) {
					yyyy = "20" + yyyy;
				}
				c.set(Calendar.YEAR, Integer.parseInt(yyyy.trim()));
			}
			return c.getTime();
		} else {
			return new Date();
		}
	}

	/**
	 * parentPos is the screen point of the focus control's bottom-right corner, so x lands 2 px
	 * left of its left edge and y 4 px below it. Example: bottom at 900 and dialog height 300 give
	 * height 320 and y 904. If the client area ends at 1080, 1224 passes it, so y becomes 584 and
	 * the dialog opens above.
	 */
	private void setLocation(SWTCalenderDialog cal) {
		Point parentPos = getFocusControl().toDisplay(
							getFocusControl().getSize().x, getFocusControl().getSize().y);
		Point shellSize = cal.getSize();
		Rectangle displayRect = getFocusControl().getMonitor().getClientArea();
		int height = shellSize.y + 20;
		int x = parentPos.x - getFocusControl().getSize().x - 2;
		int y = parentPos.y + 4;
		if ((y + height) > displayRect.y + displayRect.height) {
			y -= height;
		}
		cal.setLocation(new Point(x, y));
	}

	/**
	 * Returns null for the blank mask (compared after trimming, "-  -") and for any parse failure.
	 * A failure goes to ExceptionHandler with false instead of being thrown.
	 */
	public Date getDate() {
		Date date = null;
		try {
			String value = getStringValue().trim();
			if (!value.equals(DEFAULT_VALUE.trim())) {
				date = DateUtils.getDate(getStringValue().trim(), "MM-dd-yyyy");
			}
		} catch(Exception ex) {
			ExceptionHandler.handleException(ex, false);
		}
		return date;
	}

	/**
	 * Accessible listeners are removed before their widgets are disposed. The children go before
	 * the composite, and super.dispose runs last, after the references here are cleared.
	 */
	@Override
	public void dispose() {
		if (textField != null && !textField.isDisposed()) {
			if (accessibleListener != null) {
				getTextField().getAccessible().removeAccessibleListener(accessibleListener);
				accessibleListener = null;
			}
			getTextField().dispose();
		}
		if (textFieldNonAssessed != null && !textFieldNonAssessed.isDisposed()) {
			if (nonAssessedAccessibleListener != null) {
				textFieldNonAssessed.getAccessible().removeAccessibleListener(nonAssessedAccessibleListener);
				nonAssessedAccessibleListener = null;
			}
			textFieldNonAssessed.dispose();
		}
		if (imageControl != null && !imageControl.isDisposed()) {
			imageControl.dispose();
		}
		imageControl = null;
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = null;
		verifyListener = null;
		textControl = null;
		super.dispose();
	}

	/**
	 * The verify listener is detached while the formatted date is written, so programmatic text is
	 * not filtered by it. It is then reattached, the status text is cleared, the dialog is
	 * disposed and the listener's check state is reset.
	 */
	private class CalendarChangeEventHandler implements SWTCalendarListener {
		public void dateChanged(SWTCalendarEvent event) {
			SWTCalenderDialog calendarDialog = (SWTCalenderDialog)event.getSource();
			Date selectedDate = calendarDialog.getDate();
			getTextField().removeVerifyListener(verifyListener);
			setStringValue(DateUtils.getDate(selectedDate, "MM-dd-yyyy"));
			getTextField().addVerifyListener(verifyListener);
			setDisplayValue("");
			calendarDialog.dispose();	
			verifyListener.resetCheckField();
		}
	}



	/**
	 * Must set the string value of the control
	 */
	@Override
	public void setStringValue(String value) {
		// When the value provider reports isUTD, the text goes to the superclass with the flag
		// true. Otherwise null or blank becomes the mask and valueChanged is fired.
		if (valueProvider != null && valueProvider.isUTD()) {
			super.setStringValue(value, true);
		} else {
			Text textField = getTextField();
			if (textField != null) {
				String text = value;
				if (text == null || text.trim().length() == 0) {
					text = DEFAULT_VALUE;
				}
				textField.setText(text);
				valueChanged();
			}
		}
	}

	/**
	 * Each call adds another listener; the name it reports is the given text.
	 */
	@Override
	public void setAccessible(String text) {
		final String accText = text;
		if (textField != null) {
			textField.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent e) {
					super.getName(e);
					e.result = accText;
					System.out.println("Accessible: " + accText);
				}
			});
		}
	}

	@Override
	public int getNumberOfControls() {
		return super.getNumberOfControls() + 1;
	}

	/**
	 * Shows the enabled calendar image only when the field is both enabled and editable.
	 */
	@Override
	protected void setTextComponentsEnabled(boolean b) {
		super.setTextComponentsEnabled(b);
		if (imageControl != null && !imageControl.isDisposed() && appPropFileValue.equalsIgnoreCase("false")) {
			imageControl.setEnabled(b);
			if (b && isEditable()) {
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			} else {
				imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif"));
			}
		}
	}

	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		setClientComponentsEditable(editable);		
		// Same image swap as setTextComponentsEnabled, but driven by the editable flag alone.
		if (imageControl != null && !imageControl.isDisposed() && appPropFileValue.equalsIgnoreCase("false")) {
			imageControl.setEnabled(editable);	
			if (editable) {
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			} else {
				imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif"));
			}
		}
	}

	/**
	 * Built once per editor; later calls only check the parent. The field starts non-editable and
	 * disabled so it never takes input, and setDisplayValue enables it when it has text to show.
	 */
	public Control createTextControlNonAssessed(Composite parent) {
		if (textFieldNonAssessed == null) {
			int style = SWT.NONE;

			BorderedControl borderedControl = new
			            BorderedControl(parent, SWT.NONE, new FormControlBorder(parent.getBackground(),
			            		    							parent.getBackground(),
			            		    							new Insets(3, 2, 4, 2)));
			borderedControl.setBorderColor(parent.getBackground());
			Border border = getSettings().getBorder("Text.Border");
            borderedControl.getParent().setBackground(parent.getBackground());
            borderedControl.getParent().setForeground(parent.getBackground());

            // A bordered wrapper is only used when the settings define "Text.Border". Otherwise
            // it is disposed and the text sits directly in the parent.
            if (border != null) {
				  textFieldNonAssessed = new Text(borderedControl, style);
				  textControlNonAssessed = borderedControl;
			 } else {
				  borderedControl.dispose();
				  textFieldNonAssessed = new Text(parent, SWT.NONE);
				  textControlNonAssessed = textFieldNonAssessed;
			 }

            // The stored description is "<question description> - not assessed". It is announced
            // only when a question exists and isEnable508() is true.
            String nonAssessedDescription = null;
            if(getQuestion()!= null) nonAssessedDescription = getQuestion().getDescription() +  " - not assessed";
			else nonAssessedDescription = null;
			setNonAssesedAccessibleDescription(nonAssessedDescription);

			textFieldNonAssessed.setBackground(parent.getBackground());
			textFieldNonAssessed.setEditable(false);
			textFieldNonAssessed.setEnabled(false);
			textFieldNonAssessed.pack();
			if(nonAssessedDescription != null && isEnable508()) createAccessibleListener(nonAssessedDescription);
		} else {
			checkParent(textControlNonAssessed, parent);
		}
		return textControlNonAssessed;
	}

	public String getNonAssesedAccessibleDescription() {
		return nonAssesedAccessibleDescription;
	}

	public void setNonAssesedAccessibleDescription(
			String nonAssesedAccessibleDescription) {
		this.nonAssesedAccessibleDescription = nonAssesedAccessibleDescription;
	}

	public Text getTextFieldNonAssessed() {
		return textFieldNonAssessed;
	}

	public void setTextFieldNonAssessed(Text textFieldNonAssessed) {
		this.textFieldNonAssessed = textFieldNonAssessed;
	}

	public String getOngoingAccessibleDescription() {
		return ongoingAccessibleDescription;
	}

	public void setOngoingAccessibleDescription(String ongoingAccessibleDescription) {
		this.ongoingAccessibleDescription = ongoingAccessibleDescription;
	}

	/**
	 * Removes any earlier listener first, so the field reports exactly one name at a time.
	 */
	public void createAccessibleListener(final String description) {
		if (nonAssessedAccessibleListener != null) {
			textFieldNonAssessed.getAccessible().removeAccessibleListener(nonAssessedAccessibleListener);
		}
		nonAssessedAccessibleListener = new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent event) {
				event.result = description;
			}
		};
		textFieldNonAssessed.getAccessible().addAccessibleListener(nonAssessedAccessibleListener);
	}

	/**
	 * The marker is compared after trimming, so " - " counts as "-". "-" with nonAssessed gives
	 * "not assessed", "--" or ONGOING_VALUE gives "ongoing" ("unknown" for M0300B3), and "=" gives
	 * "vol. skipped" only for the six A2520 questions. A question's non-empty misc text replaces
	 * the first and third texts.
	 */
	public void setDisplayValue(String dateValue) {
		String displayValue = "";
		if (dateValue.trim().equals("-") && nonAssessed) {
			displayValue = "not assessed";
			if (getQuestion() != null && getQuestion().getMisc() != null && !getQuestion().getMisc().equals("")) {
				displayValue = getQuestion().getMisc();
			}

		} else if (dateValue.trim().equals("--") || dateValue.trim().equals(ONGOING_VALUE)) {

			if (getQuestion() != null && getQuestion().getName().equals("M0300B3")) {
				displayValue = "unknown";
			} else {
				displayValue = "ongoing              ";
			}

		} else if (dateValue.trim().equals("=") &&  voluntarilySkipped && getQuestion() != null
				&& (
						getQuestion().getName().equals("A2520A1") ||
						getQuestion().getName().equals("A2520A2") ||
						getQuestion().getName().equals("A2520B1") ||
						getQuestion().getName().equals("A2520B2") ||
						getQuestion().getName().equals("A2520C1") ||
						getQuestion().getName().equals("A2520C2")
						)
				) {

			displayValue = "vol. skipped";
			if (getQuestion().getMisc() != null && !getQuestion().getMisc().equals("")) {
				displayValue = getQuestion().getMisc();
			}
		} else {
			// Every other value, including "", clears and disables the status field and shrinks it
			// and its parent, leaving the accessible name unchanged.
			textFieldNonAssessed.setText("");
			textFieldNonAssessed.setEnabled(false);
			textFieldNonAssessed.pack();
			textFieldNonAssessed.getParent().pack();
			return ;
		}

		// The accessible name joins the question description and the shown text with no separator.
		if (getQuestion() != null) createAccessibleListener(getQuestion().getDescription() +  displayValue);

		textFieldNonAssessed.setEnabled(true);
		textFieldNonAssessed.setText(displayValue);
		// Packing the field and its parent resizes the status area to fit the new text.
		textFieldNonAssessed.pack();
		textFieldNonAssessed.getParent().pack();

		textFieldNonAssessed.setVisible(true);
	}



	/**
	 * Clears the listener's check state and the status text, the same cleanup a calendar selection
	 * ends with.
	 */
	@Override
	public void onError(){
		verifyListener.resetCheckField();
		setDisplayValue("");
	}


	public String getDefaultValue(){
		return DEFAULT_VALUE;
	}

	public boolean isDateOnly() {
		return dateOnly;
	}

	public void setDateOnly(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}

	public boolean isOngoing() {
		return ongoing;
	}

	public void setOngoing(boolean ongoing) {
		this.ongoing = ongoing;
	}

	public boolean isNonAssessed() {
		return nonAssessed;
	}

	public void setNonAssessed(boolean nonAssessed) {
		this.nonAssessed = nonAssessed;
	}

	public boolean isVoluntarilySkipped() {
		return voluntarilySkipped;
	}

	public void setVoluntarilySkipped(boolean voluntarilySkipped) {
		this.voluntarilySkipped = voluntarilySkipped;
	}

	public DateVerifyListener getVerifyListener() {
		return verifyListener;
	}

	/**
	 * The listener added to the text field in createTextControl stays attached. Later resets, and
	 * the detach and reattach in the calendar handler, use the one set here.
	 */
	public void setVerifyListener(DateVerifyListener verifyListener) {
		this.verifyListener = verifyListener;
	}
}
