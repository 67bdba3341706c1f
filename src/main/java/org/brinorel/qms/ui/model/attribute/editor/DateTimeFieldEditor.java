package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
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
import org.brinorel.qms.ui.UIImages;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.DateUtils;
import org.brinorel.qms.util.PropertiesUtil;

/**
 * A field editor for a String type preference whose time entry field consists of hour and minutes.
 * The attribute list view uses this editor type to display String-type information
 */
public class DateTimeFieldEditor extends StringFieldEditorEx {  
	/**
	 * Equals the empty date text, a space and the empty time "  :  ", 16 characters, matching
	 * getStringValue() of a blank editor.
	 */
	public static final String DEFAULT_VALUE = "  -  -       :  ";
	
	/**
	 * 10 characters, the length of the blank date mask.
	 */
	public static final int DATE_TEXT_LIMIT = DateVerifyListener.DEFAULT_VALUE.length();

	private DateVerifyListener dateVerifyListener = new DateVerifyListener();
	
	/**
	 * Composite to hold the date and time widgets
	 */
	private Composite composite;

	/**
	 * Date text widget
	 */
	private Control dateTextControl = null;
	
	/**
	 * Date text field
	 */
	private Text dateTextField = null;
	
	/**
	 * Time text widget
	 */
	private Control timeTextControl = null;
	
	/**
	 * Time text field
	 */
	private Text timeTextField = null;
	
	/**
	 * Image to display the calendar icon
	 */
	private Label imageControl;
	
	/**
	 * Widget settings
	 */
	private IWidgetSettings settings;
	
	/**
	 * Time field editor
	 */
	private TimeFieldEditor timeFieldEditor;
	
	/**
	 * Defaults to "na". The calendar image is loaded only when this is "false", ignoring case.
	 */
	private String appPropFileValue=PropertiesUtil.getProperty("enable508features", "na");
	
	/**
	 * Constructor
	 * @param settings widget settings
	 */
	public DateTimeFieldEditor(IWidgetSettings settings) {
		super(settings);
		
		this.settings = settings;
	}
		
	/**
	 * This method creates the date and time widgets 
	 * @param parent parent control
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx#createTextControl(org.eclipse.swt.widgets.Composite)
	 */
	public Control createTextControl(Composite parent) {
		// Controls are built once; later calls return the same composite.
		if (composite == null) {
			// Create composite to hold the widgets			
			setTextLimit(DateTimeFieldEditor.DATE_TEXT_LIMIT);
			
			composite = new Composite(parent, SWT.NONE);
			composite.setBackground(parent.getBackground());
		
			GridLayout gridLayout = new GridLayout(5, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 50;
			composite.setLayout(gridLayout);
			
			// Create date field
			dateTextControl = super.createTextControl(composite);
			dateTextField = super.getTextField();
			// Focus handling moves from the date field to the time field.
			dateTextField.removeFocusListener(getStringFieldFocusListener());
			
			// Create time field
			TimeEditor timeEditor = new TimeEditor(settings);
			timeEditor.setLabelText("");   // No label for time
			
			timeFieldEditor = (TimeFieldEditor) timeEditor.getFieldEditor(composite);
			timeFieldEditor.getControls(composite);
			
			timeTextField = timeFieldEditor.getTextField();
			timeTextControl = timeFieldEditor.getTextControl();
			timeTextField.addFocusListener(getStringFieldFocusListener());
			// Set once the time field exists, since valueChanged writes the date and time back
			// into this field, and before the verify listener is added, so the initial mask is
			// not checked.
			dateTextField.setText(DateVerifyListener.DEFAULT_VALUE);
			dateTextField.addVerifyListener(dateVerifyListener);
			dateVerifyListener.setQuestion(getQuestion());
			
			// Create label for space
			Control control = new Label(composite, SWT.NONE);
			control.setBackground(parent.getBackground());

			GridData gd = new GridData();
			gd.widthHint = 5;
			control.setLayoutData(gd);
			
			// Create image control
			control = createImageControl(composite);
		}
		
		return composite;
	}
	
	/**
	 * This method returns the image control 
	 * to display the calendar icon
	 * 
	 * @param parent parent control
	 * @return image control
	 */
	protected Label createImageControl(Composite parent) {
		if (getImageControl() == null) {
			final Color bg = getSettings().getColor("Label.Background");
			final Cursor activeCursor = getSettings().getCursor("Hyperlink.ActiveCursor");

			imageControl = new Label(parent, SWT.RIGHT);
			// load the image as per the applicatiopn property(508compliance)
			if (appPropFileValue.equalsIgnoreCase("false"))
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			imageControl.setBackground(bg);
			imageControl.setEnabled(isEnabled());
			
			imageControl.addMouseListener(new MouseAdapter() {
				
				public void mouseDown(MouseEvent e) {
					imagePressed();
				}
			});
			
			imageControl.addMouseTrackListener(new MouseTrackAdapter() {
				
				public void mouseEnter(MouseEvent e) {
					if (activeCursor != null) {
						imageControl.setCursor(activeCursor);
					}
					imageControl.redraw();
				}
				
				public void mouseExit(MouseEvent e) {
					if (activeCursor != null) {
						imageControl.setCursor(null);
					}
					imageControl.redraw();
				}
			});
					
			// Clearing the field lets createImageControl build a new label after disposal.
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
	
	/** {@inheritDoc}
	 * 
	 * @param parent parent to add the controls
	 * @return the control containing all controls for this field editor.
	 */
	protected Control createClientControl(Composite parent) {
		Control control = createTextControl(parent);
		createListControl(parent);
		return control;
	}
	
	/**
	 * This method brings up a pop-up calendar control when the 
	 * date icon image is pressed.
	 */
	protected void imagePressed() {
		SWTCalenderDialog cal = new SWTCalenderDialog(true);
		setLocation(cal);
		cal.addListener(new CalendarChangeEventHandler());
		
		Text textField = getTextField();
		
		String dateString = textField.getText();
		Calendar calendar = null;
		Date date = null;
		// With a blank date and time the dialog is not preset; a time alone is set on today.
		if (dateString != null && dateString.length() > 0 && !dateString.equals(DateVerifyListener.DEFAULT_VALUE)) {
			calendar = internalGetDate(dateString);
		}
		
		String timeString = getTimeTextField().getText();
		if (timeString != null && timeString.length() > 0 && !timeString.equals(TimeFieldEditor.DEFAULT_VALUE)) {
			calendar = internalGetTime(calendar != null ? calendar : internalGetDate(dateString), timeString);
		}
		
		if (calendar != null) {
			date = calendar.getTime();
			cal.setDate(date);
		}
		cal.open();
		
        textField.setFocus();
	}
	
	/**
	 * Parses for the time in the given string
	 * @param calendar calendar to set the time on
	 * @param value time string
	 * @return the given calendar
	 */
	public Calendar internalGetTime(Calendar calendar, String value) {
		// Hour and minute are zeroed first, so a blank group gives 00 rather than the current
		// time.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		
		Matcher m = TimeVerifyListener.timePattern.matcher(value);
		
		if (m.find()) {
			String hr = m.group(1).trim();
			if (hr.length() > 0) {
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hr.trim()));
			}
			
			String min = m.group(2).trim();
			if (min.length() > 0) {
				calendar.set(Calendar.MINUTE, Integer.parseInt(min.trim()));
			}
		}
		return calendar;
	}
	
	/**
	 * Parses for the date in the given string
	 * @param value date string
	 * @return calendar holding the parsed date
	 */
	public Calendar internalGetDate(String value) {
		// Starts at the current date and time; a blank group, or a year with a blank inside, keeps
		// the current value. "03-  -    "
		// gives March of the current year.
		Calendar c = GregorianCalendar.getInstance();
		
		Matcher m = dateVerifyListener.datePattern.matcher(value);
		
		if (m.find()) {
			String mm = m.group(1).trim();
			if (mm.length() > 0) {
				// Text months are 1-based and Calendar months 0-based, so "03" becomes 2.
				c.set(Calendar.MONTH, Integer.parseInt(mm.trim()) - 1);
			}
			
			String dd = m.group(2).trim();
			if (dd.length() > 0) {
				c.set(Calendar.DATE, Integer.parseInt(dd.trim()));
			}
			
			String yyyy = m.group(3).trim();
			if (yyyy.length() > 0 && yyyy.indexOf(' ') < 0) {
				// A two-digit year is read as 20xx, so "24" becomes 2024.
				if (yyyy.length() == 2) {
					yyyy = "20" + yyyy;
				}
				c.set(Calendar.YEAR, Integer.parseInt(yyyy.trim()));
			}
		}
		
		return c;
	}
	
	/**
	 * This method computes the location of the calendar dialog
	 * @param cal calendar dialog to position
	 */
	public void setLocation(SWTCalenderDialog cal) {
		// Bottom-right corner of the focus control in display coordinates. For a control at
		// (100,200) of size 80x20 this gives (180,220), so x is 98 and y is 224.
		Point parentPos = getFocusControl().toDisplay(getFocusControl().getSize().x, getFocusControl().getSize().y);	
		Point shellSize = cal.getSize();
		Rectangle displayRect = getFocusControl().getMonitor().getClientArea();
		int height = shellSize.y + 20; //Adding a little more space for the native calendar control
		int x = parentPos.x - getFocusControl().getSize().x - 2;
		int y = parentPos.y + 4;
		
		// if too near the bottom of the display, put above
		if (y + height > displayRect.y + displayRect.height) {
			// Flips the dialog above the field. With a display bottom of 800, y of 700 and height
			// of 220, y becomes 480.
			y -= height;
		}
		cal.setLocation(new Point(x, y));
	}
	
	/**
	 * This method enables or disables the image and all 
	 * the controls contained in this class.
	 * 
	 * @param enabled enable flag
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx#setTextComponentsEnabled(boolean)
	 */
	protected void setTextComponentsEnabled(boolean enabled) {
		super.setTextComponentsEnabled(enabled);
		
		if (timeFieldEditor != null) {
			timeFieldEditor.setEnabled(enabled);
		}
		// Enablement and image swapping of the icon happen only when the property is "false".
		if(appPropFileValue.equalsIgnoreCase("false")){
		if (imageControl != null && !imageControl.isDisposed()) {
			imageControl.setEnabled(enabled);
			if(enabled){
				// Load the app icons as per the application properties file(508compliance)
				if (appPropFileValue.equalsIgnoreCase("false"))
					imageControl.setImage(UIImages.getImage("calendar.gif"));
				}else{
					if (appPropFileValue.equalsIgnoreCase("false"))
						imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif"));
					}
			}
		}
	}
	

	public Label getImageControl() {
		return imageControl;
	}
	
	/**
	 * Returns the textfield widget for the date
	 * @return dateTextField
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx#getTextField()
	 */
	public Text getTextField() {
		// Before createTextControl runs, this falls back to the superclass field.
		if (dateTextField == null) {
			return super.getTextField();
		} else {
			return dateTextField;
		}
	}
		
	public Control getTextControl() {
		return dateTextControl;
	}
	
	public Control getTimeTextControl() {
		return timeTextControl;
	}
	
	public Text getTimeTextField() {
		return timeTextField;
	}
	
	public int getNumberOfControls() {
		return super.getNumberOfControls() + 2;
	}

	public void dispose() {
		if (imageControl != null && !imageControl.isDisposed()) {
			imageControl.dispose();
		}	
		imageControl = null;
		
		if (timeFieldEditor != null) {
			timeFieldEditor.dispose();
		}
		
		dateTextControl = null;
		dateTextField = null;
		timeTextControl = null;
		timeTextField = null;
		if (composite != null && !composite.isDisposed()) {
			composite.dispose();
		}
		composite = null;
		
		dateVerifyListener = null;
		
		super.dispose();
	}
	
	/**
	 * On GTK, replacing a selection in the date box sends a Modify for the deletion as well, while
	 * the box is shorter than its mask: writing the date and time back into it then would lose the
	 * date. Only a whole date box is taken.
	 */
	protected void valueChanged() {
		if (getTextField().getText().length() == DATE_TEXT_LIMIT) {
			super.valueChanged();
		}
	}

	/**
	 * Method to retrieve the date/time as a <code>Date</code> object.
	 * 
	 * @return <code>Date</code> object containing the date/time values
	 */
	public Date getDate() {
		Date date = null;
		
		// Null only when both date and time are still blank after trimming.
		String value = getStringValue().trim();
		if (!value.equals(DEFAULT_VALUE.trim())) {
			Calendar calendar = internalGetDate(getTextField().getText().trim());
			calendar = internalGetTime(calendar, getTimeTextField().getText().trim());
			
			date = calendar.getTime();
		}
		return date;
	}
	
	/**
	 * This method populates the text fields with a String value.
	 * 
	 * @param value String in the format MM-dd-yyyy HH:mm
	 */
	private void setValue(String value) {
		Text textField = getTextField();
		Text timeTextField = getTimeTextField();
		
		if (textField != null && timeTextField != null) {
			String dateValue = null;
			String timeValue = null;
			
			if (StringUtils.isEmpty(value)) {
				dateValue = DateVerifyListener.DEFAULT_VALUE;
				timeValue = TimeFieldEditor.DEFAULT_VALUE;
				
			} else {
				// A non-empty value needs at least 16 characters. "03-15-2024 14:30" splits into
				// "03-15-2024" and "14:30"; anything shorter throws
				// StringIndexOutOfBoundsException.
				dateValue = value.substring(0, 10);
				timeValue = value.substring(11, 16);
			}
			
			// The date still passes through DateVerifyListener here, because it stays attached.
			textField.setText(dateValue);
			timeTextField.setText(timeValue);
		}
	}
	
	/** {@inheritDoc}
	 * 
	 */
	public void setStringValue(String value, boolean updateChoices) {
		// When updateChoices is false the call is ignored.
		if (updateChoices) {
			setStringValue(value);
		}
	}
	
	/**
	 * The value is in the format MM-dd-yyyy HH:mm.
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx#setStringValue(java.lang.String)
	 */
	public void setStringValue(String value) {
		if (valueProvider != null && valueProvider.isUTD()) {
			boolean predefined = valueProvider.isPredefinedAnswer(value);
			
			updateChoices(value);
			Text t = getTextField();
			
			int caretPosition = 0;
			// setText moves the caret, so its position is saved here and restored below.
			if (!predefined) {
				if (value == null || value.trim().length() == 0) {
					value = (String) valueProvider.defaultEmptyValue();
				}
				if (t != null) {
					caretPosition = t.getCaretPosition();
				}		
				setValue(value);			
			
			} else {
				setValue((String) valueProvider.defaultEmptyValue());
			}
			
			if (!predefined && t != null) {
				t.setSelection(caretPosition);				
			}
			
			// Text entry stays disabled while a predefined answer is chosen.
			setTextComponentsEnabled(isEnabled() && !predefined);
			
			valueProvider.setValue(value);
		} else {
			setValue(value);
			// Only this path fires valueChanged; the provider path hands the value to
			// valueProvider instead.
			valueChanged();
		}
	}
	
	/**
	 * The return value is in the format MM-dd-yyyy HH:mm.
	 * 
	 * @see org.brinorel.qms.ui.model.attribute.editor.StringFieldEditorEx#getStringValue()
	 */
	public String getStringValue() {
		Text textField = getTextField();
		Text timeTextField = getTimeTextField();
		
		if (textField != null && timeTextField != null) {
			return textField.getText() + " " + timeTextField.getText();
			
		} else {
			return "";
		}
	}
	
	private void setTimeDate(Date date) {
		Text textField = getTextField();
		Text timeTextField = getTimeTextField();
		
		if (textField != null && timeTextField != null) {
			String dateValue = null;
			String timeValue = null;
			
			if (date == null) {
				dateValue = DateVerifyListener.DEFAULT_VALUE;
				timeValue = TimeFieldEditor.DEFAULT_VALUE;
				
			} else {
				dateValue = DateUtils.getDate(date, "MM-dd-yyyy");
				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(date);
				// Pads to two digits, so 9:5 becomes "09:05".
				timeValue = getFormattedHrMn(String.valueOf(cal.get(Calendar.HOUR_OF_DAY))) + 
					":" + getFormattedHrMn(String.valueOf(cal.get(Calendar.MINUTE)));
			}				
			textField.setText(dateValue);
			timeTextField.setText(timeValue);
			
			valueChanged();
		}
	}
		
	/**
	 * Returns the formatted hour and minutes
	 * @param hrMn hour or minute value
	 * @return the value padded to two digits
	 */
	private String getFormattedHrMn(String hrMn) {
		if (hrMn.length() == 1) {
			hrMn = "0" + hrMn;
		}
		return hrMn;
	}

	/**
	 * Calendar event listener
	 */
	private class CalendarChangeEventHandler implements SWTCalendarListener {

		public void dateChanged(SWTCalendarEvent event) {
			SWTCalenderDialog calendarDialog = (SWTCalenderDialog) event.getSource();
			Date selectedDate = calendarDialog.getDate();
			// Detached so the date chosen in the dialog is not checked keystroke by keystroke. The
			// dialog is disposed after a selection.
			getTextField().removeVerifyListener(dateVerifyListener);
			setTimeDate(selectedDate);
			getTextField().addVerifyListener(dateVerifyListener);
			calendarDialog.dispose();
		}	
	}
}
