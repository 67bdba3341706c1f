/*
 * A modal date picker shell, with an optional time field, that keeps one Calendar as the date
 * being edited. The user changes it with the month combo, year field, step buttons, arrow keys on
 * the day grid, or a click on a day label. Each change path updates currentCalendar and then calls
 * refreshCalendar, which rewrites the combo, year text, optional time text and the 6x7 day grid
 * from it. Registered listeners are told through notifyListeners only on a day click, on Enter on
 * the grid with a day selected, or on Enter in the time field, and they read the value through
 * getDate. Callers build the dialog, may call setDate and setLocation, then call open, which
 * blocks in an event loop until the shell is disposed.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.WhiteSettings;

public class SWTCalenderDialog {

	/**
	 * Column headers start with Sunday, so column c matches Calendar.DAY_OF_WEEK - 1 as used by
	 * setDays.
	 */
	private static final String[] WEEKDAYS = { "S", "M", "T", "W", "T", "F", "S" };

	/**
	 * Day cells are indexed [column][row]: 7 weekday columns by 6 week rows, which fits any
	 * month's layout.
	 */
	private Label[][] dayLabels = new Label[7][6];

	private Display display;

	private Shell shell;

	private Text yearText;
	
	private Combo  monthCombo;

	private Locale locale;

	private Button previousYearButton, previousMonthButton, todayButton, nextMonthButton, nextYearButton;

	/**
	 * The date being edited; every control writes to it and getDate returns its time.
	 */
	private Calendar currentCalendar = Calendar.getInstance();

	/**
	 * Captured once at construction, so Today and the cyan highlight use the date the dialog was
	 * created on, not a live clock.
	 */
	private Calendar todayCalendar = Calendar.getInstance();

	private ArrayList<SWTCalendarListener> listeners = new ArrayList<SWTCalendarListener>();

	/**
	 * Day of month that setDays highlights grey; it is compared by number alone, so it applies to
	 * whichever month is shown.
	 */
	private int selectedDay;

	private Composite dayComp;

	/**
	 * Null until some drawn cell matches selectedDay; it then keeps pointing at that cell until
	 * setDays finds another match.
	 */
	private Label selectedLabel;

	/**
	 * Only created when showTimePicker is true; otherwise it stays null and refreshCalendar skips
	 * it.
	 */
	private Text timeText;

	private boolean showTimePicker = false;

	public SWTCalenderDialog() {
		// Display.getCurrent() returns null off the UI thread, so the dialog must be constructed
		// on the thread that runs the SWT display.
		display = Display.getCurrent();
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
		init();
	}

	public SWTCalenderDialog(boolean showTimePicker) {
		this.showTimePicker = showTimePicker;
		display = Display.getCurrent();
		shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
		init();
	}

	/**
	 * Order matters: registerListeners attaches to widgets that initComponents creates, and
	 * refreshCalendar then fills them from currentCalendar, which starts at the current time.
	 */
	private void init() {
		initComponents();
		registerListeners();
		refreshCalendar();
	}

	/**
	 * Runs a nested event loop and blocks the caller until the shell is disposed, for example by
	 * dispose or the Escape key on the day grid.
	 */
	public void open() {
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Packs the shell first so the returned size reflects the laid-out content, which lets callers
	 * position the dialog before open.
	 */
	public Point getSize() {
		shell.pack();
		return shell.getSize();
	}

	public void setLocation(Point p) {
		shell.setLocation(p);
	}

	public void dispose() {
		shell.dispose();
	}

	private void initComponents() {
		// setup the main shell
		GridLayout shellLayout = new GridLayout();
		shellLayout.numColumns = 1;
		shell.setLayout(shellLayout);
		
		GridData gridData;

		/**** Date Group **********/
		Group group = WidgetToolkit.createGroup (shell, "Date", 1, 4);

		// create year and month
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		Composite yearMonthComp = new Composite(group, SWT.NONE);
		yearMonthComp.setLayoutData(gridData);

		RowLayout yearMonthCompLayout = new RowLayout();
		yearMonthComp.setLayout(yearMonthCompLayout);

		// Read-only, so the month can only be picked from the list, whose index refreshCalendar
		// sets from Calendar.MONTH.
		monthCombo = new Combo(yearMonthComp, SWT.DROP_DOWN | SWT.READ_ONLY);
		initNames();
		monthCombo.setLayoutData(new RowData(70, 20));
		monthCombo.setVisibleItemCount(12);

		yearText = new Text(yearMonthComp, SWT.SINGLE | SWT.BORDER);
		yearText.setTextLimit(4);
		yearText.setLayoutData(new RowData(30, 15));
		// Cancels every non-empty edit and applies it itself through insert, setting ignore so
		// that the nested verify event caused by insert passes through unchanged.
		yearText.addVerifyListener(new VerifyListener() {
			boolean ignore;

			public void verifyText(VerifyEvent ve) {
				if (ignore)
					return;
				// Empty text means a deletion or a clearing, which is let through as is.
				if (ve.text.length() == 0)
					return;
				ve.doit = false;

				StringBuilder buffer = new StringBuilder(ve.text);
				char[] chars = new char[buffer.length()];
				buffer.getChars(0, chars.length, chars, 0);
				// For Backspace or Delete, the affected range is overwritten with one space per
				// removed character and the caret is put back at the start of the range.
				if (ve.character == SWT.BS || ve.character == SWT.DEL) {
					// behave like BackSpace did
					for (int i = ve.start; i < ve.end; i++) {
						buffer.append(' ');
					}
					yearText.setSelection(ve.start, ve.start + buffer.length());
					ignore = true; // reuse this class NEVER use same instance of VerifyListener with 2
									// events!
					yearText.insert(buffer.toString());
					ignore = false;
					yearText.setSelection(ve.start, ve.start);
					return;
				}
				int start = ve.start;
				// Non-digit input is dropped because doit is already false. Digit runs overwrite
				// the same number of characters from the insertion point: typing 7 at offset 2 of
				// 2023 replaces the 2 and gives 2073.
				if (start <= 4) {
					// check if set of only numbers
					for (int i = 0; i < chars.length; i++) {
						if (chars[i] < '0' || '9' < chars[i]) {
							return;
						}
					}
					String newText = buffer.toString();
					int length = newText.length();
					yearText.setSelection(ve.start, ve.start + length);
					ignore = true; // reuse this class NEVER use same instance of VerifyListener
									// with 2 events!
					yearText.insert(newText);
					ignore = false;
				}
			}
		});

		// add backward and forward buttons
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_END);
		Composite dayMonthComp = new Composite(group, SWT.NONE);
		dayMonthComp.setLayoutData(gridData);

		RowLayout dayMonthCompLayout = new RowLayout();
		dayMonthCompLayout.marginBottom = 0;
		dayMonthCompLayout.marginTop = 0;
		dayMonthComp.setLayout(dayMonthCompLayout);

		previousYearButton = new Button(dayMonthComp, SWT.FLAT);
		previousYearButton.setText("<<");

		previousMonthButton = new Button(dayMonthComp, SWT.FLAT);
		previousMonthButton.setText("<");

		todayButton = new Button(dayMonthComp, SWT.FLAT);
		todayButton.setText("Today");

		nextMonthButton = new Button(dayMonthComp, SWT.FLAT);
		nextMonthButton.setText(">");

		nextYearButton = new Button(dayMonthComp, SWT.FLAT);
		nextYearButton.setText(">>");

		// create the calendar days
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		// Holds the weekday header row and the 6 rows of day labels; it takes keyboard focus for
		// the arrow-key navigation below.
		dayComp = new Composite(group, SWT.BORDER);
		dayComp.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		dayComp.setLayoutData(gridData);

		GridLayout dayCompLayout = new GridLayout();
		dayCompLayout.numColumns = 7;
		dayComp.setLayout(dayCompLayout);

		// Row 0 holds the weekday letters and rows 1 to 6 become dayLabels[c][r - 1]; labels are
		// created in grid order so the 7-column GridLayout lines them up.
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 7; c++) {
				gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
				gridData.widthHint = 15;
				// row 0 is saved for the week day name labels
				if (r == 0) {
					Label label = new Label(dayComp, SWT.CENTER);
					label.setText(WEEKDAYS[c]);
					label.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
					label.setLayoutData(gridData);
				} else {
					Label dayLabel = new Label(dayComp, SWT.CENTER);
					dayLabels[c][r - 1] = dayLabel;
					dayLabel.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
					dayLabel.setLayoutData(gridData);
				}
			}
		}

		dayComp.addKeyListener(new KeyAdapter() {

			// Arrow keys and Page Up/Down move currentCalendar with add, which crosses month and
			// year boundaries, and keep selectedDay in step. Any other key leaves the date
			// unchanged but still refreshes.
			public void keyPressed(KeyEvent event) {
				// move
				switch (event.keyCode) {

				// week up
				case SWT.ARROW_UP:
					currentCalendar.add(Calendar.WEEK_OF_MONTH, -1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				// week down
				case SWT.ARROW_DOWN:
					currentCalendar.add(Calendar.WEEK_OF_MONTH, 1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				// day previous
				case SWT.ARROW_LEFT:
					currentCalendar.add(Calendar.DATE, -1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				// day next
				case SWT.ARROW_RIGHT:
					currentCalendar.add(Calendar.DATE, 1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				// month previous
				case SWT.PAGE_UP:
					currentCalendar.add(Calendar.MONTH, -1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				// month next
				case SWT.PAGE_DOWN:
					currentCalendar.add(Calendar.MONTH, 1);
					selectedDay = currentCalendar.get(Calendar.DATE);
					break;

				default:

					break;
				}
				// Refreshing before the Enter check means selectedLabel points at the cell just
				// drawn for the new date.
				refreshCalendar();
				// No day is selected yet when the dialog opened without a date and no arrow key
				// was pressed.
				if (event.character == SWT.CR && selectedLabel != null) {
					// The red mark lasts only until the next refreshCalendar recolours the grid.
					// The local selectedDay shadows the field, so only currentCalendar changes
					// here.
					selectedLabel.setBackground(display.getSystemColor(SWT.COLOR_RED));

					selectedLabel.setFocus();
					String text = selectedLabel.getText();
					if (!StringUtils.isEmpty(text)) {
						int selectedDay = Integer.parseInt(text);
						currentCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
						notifyListeners();
					}
				}
				
				// Disposing the shell also ends the loop in open.
				if(event.character == SWT.ESC)
					dispose();
			}
		});

		dayComp.setFocus();
		
		// The time field is the text field of a TimeEditor's field editor built inside the Time
		// group; its text is parsed back into currentCalendar as it changes.
		if(showTimePicker) {
			Group timeGroup = WidgetToolkit.createGroup (shell, "Time", 2, 4);
			
			TimeEditor timeEditor = new TimeEditor(new WhiteSettings());
			
			timeEditor.setLabelText("");
			
			TimeFieldEditor fed = (TimeFieldEditor)timeEditor.getFieldEditor(timeGroup);
			fed.getControls(timeGroup);
			timeText = fed.getTextField();	
			
			timeText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent event) {
					if (event.character == SWT.CR) {				
						notifyListeners();
					}
				}
			});
			
			timeText.addModifyListener(new ModifyListener(){
			
					public void modifyText(ModifyEvent e){
						String text = timeText.getText();
						// Only a trimmed text of exactly five characters that differs from the
						// editor's default is parsed: the hour comes from the first two characters
						// and the minute from the fourth character on, so 09:30 gives hour 9 and
						// minute 30.
						if(!StringUtils.isEmpty(text) && !text.equals(TimeFieldEditor.DEFAULT_VALUE) && text.trim().length()==5) {
							int hr = Integer.parseInt(text.substring(0, 2));
							currentCalendar.set(Calendar.HOUR_OF_DAY, hr);
							
							int min = Integer.parseInt(text.substring(3));			
							currentCalendar.set(Calendar.MINUTE, min);		
						}
					}			
			 });
		}
	}

	/**
	 * Fills the combo with the default locale's month names, dropping the empty entries
	 * DateFormatSymbols can return. It keeps the previous selection index, clamped to the new item
	 * range, so the first call selects index 0.
	 */
	private void initNames() {
		locale = Locale.getDefault();
		DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(locale);
		String[] monthNames = dateFormatSymbols.getMonths();
		int month = monthCombo.getSelectionIndex();
		if (monthCombo.getItemCount() > 0)
			monthCombo.removeAll();
		for (int i = 0; i < monthNames.length; i++) {
			String name = monthNames[i];
			// skip empty month names
			if (name.length() > 0)
				monthCombo.add(name);
		}
		if (month < 0) {
			month = 0;
		} else if (month >= monthCombo.getItemCount()) {
			month = monthCombo.getItemCount() - 1;
		}
		monthCombo.select(month);
	}

	private void registerListeners() {

		ComponentSelectionListener componentSelectionListener = new ComponentSelectionListener();
		previousYearButton.addSelectionListener(componentSelectionListener);
		previousMonthButton.addSelectionListener(componentSelectionListener);
		todayButton.addSelectionListener(componentSelectionListener);
		nextMonthButton.addSelectionListener(componentSelectionListener);
		nextYearButton.addSelectionListener(componentSelectionListener);
		yearText.addSelectionListener(componentSelectionListener);
		// The year text shares the selection listener so that Enter, a default selection, applies
		// the typed year.
		monthCombo.addSelectionListener(new MonthComboBoxSelectionListener());

		yearText.addFocusListener(new FocusEventHandler());

		// Each of the 42 day labels gets its own LabelListener on mouse-up.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				dayLabels[j][i].addListener(SWT.MouseUp, new LabelListener());
			}
		}
	}

	/**
	 * Empty cells outside the month are ignored. Otherwise the clicked day and the year typed in
	 * the year field are written into currentCalendar and listeners are notified without redrawing
	 * the grid; the local selectedDay shadows the field, which stays unchanged.
	 */
	public class LabelListener implements Listener {

		public void handleEvent(Event event) {
			Label label = (Label) event.widget;
			String text = label.getText();
			if (StringUtils.isNotEmpty(text)) {
				int selectedDay = Integer.parseInt(text);
				currentCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
				
				// take the year typed in the year field
				text = yearText == null ? "" : yearText.getText();
				if(StringUtils.isNotBlank(text)) {
					int year = Integer.parseInt(text);
					currentCalendar.set(Calendar.YEAR, year);
				}
				
				notifyListeners();
			}
		}
	}

	/**
	 * Dispatches on the event source. Year buttons use roll, which changes only the year. An
	 * unparseable year text falls back to the calendar's current year.
	 */
	private class ComponentSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent selectionEvent) {
			Object source = selectionEvent.getSource();
			if (source.equals(yearText)) {
				int year;
				try {
					year = Integer.parseInt(yearText.getText());
				} catch (Exception e) {
					year = currentCalendar.get(Calendar.YEAR);
				}
				currentCalendar.set(Calendar.YEAR, year);
			} else if (source.equals(nextYearButton)) {
				currentCalendar.roll(Calendar.YEAR, 1);
			} else if (source.equals(nextMonthButton)) {
				currentCalendar.roll(Calendar.MONTH, 1);
				int month = currentCalendar.get(Calendar.MONTH);
				// Rolling MONTH never changes the year, so the year is rolled by hand on wrap:
				// December 2023 with > becomes January 2023, then January 2024. Rolling also
				// clamps the day, so 31 January becomes 29 February in a leap year.
				if (month == Calendar.JANUARY) {
					currentCalendar.roll(Calendar.YEAR, 1);
				}
			} else if (source.equals(todayButton)) {
				// Cloning keeps todayCalendar untouched by later edits to currentCalendar.
				currentCalendar = (Calendar) todayCalendar.clone();
				selectedDay = currentCalendar.get(Calendar.DATE);
			} else if (source.equals(previousMonthButton)) {
				currentCalendar.roll(Calendar.MONTH, -1);
				int month = currentCalendar.get(Calendar.MONTH);
				if (month == Calendar.DECEMBER) {
					currentCalendar.roll(Calendar.YEAR, -1);
				}
			} else if (source.equals(previousYearButton)) {
				currentCalendar.roll(Calendar.YEAR, -1);
			}
			refreshCalendar();
		}

		/** Enter in the year field. */
		public void widgetDefaultSelected(SelectionEvent selectionEvent) {
			widgetSelected(selectionEvent);
		}
	}

	/**
	 * Index i of the combo picks the i-th English month name, which is then matched to month i:
	 * index 2 gives March and sets month 2. A name that matches none of the branches leaves the
	 * month unchanged.
	 */
	private class MonthComboBoxSelectionListener extends SelectionAdapter {

		public void widgetSelected(SelectionEvent selectionEvent) {
			// The combo shows the default locale's names, so its index picks the English name
			// matched below.
			String selectedItem = new DateFormatSymbols(Locale.ENGLISH).getMonths()[monthCombo.getSelectionIndex()];
			if (StringUtils.equals(selectedItem, "January")) {
				currentCalendar.set(Calendar.MONTH, 0);
			} else if (StringUtils.equals(selectedItem, "February")) {
				currentCalendar.set(Calendar.MONTH, 1);
			} else if (StringUtils.equals(selectedItem, "March")) {
				currentCalendar.set(Calendar.MONTH, 2);
			} else if (StringUtils.equals(selectedItem, "April")) {
				currentCalendar.set(Calendar.MONTH, 3);
			} else if (StringUtils.equals(selectedItem, "May")) {
				currentCalendar.set(Calendar.MONTH, 4);
			} else if (StringUtils.equals(selectedItem, "June")) {
				currentCalendar.set(Calendar.MONTH, 5);
			} else if (StringUtils.equals(selectedItem, "July")) {
				currentCalendar.set(Calendar.MONTH, 6);
			} else if (StringUtils.equals(selectedItem, "August")) {
				currentCalendar.set(Calendar.MONTH, 7);
			} else if (StringUtils.equals(selectedItem, "September")) {
				currentCalendar.set(Calendar.MONTH, 8);
			} else if (StringUtils.equals(selectedItem, "October")) {
				currentCalendar.set(Calendar.MONTH, 9);
			} else if (StringUtils.equals(selectedItem, "November")) {
				currentCalendar.set(Calendar.MONTH, 10);
			} else if (StringUtils.equals(selectedItem, "December")) {
				currentCalendar.set(Calendar.MONTH, 11);
			}
			refreshCalendar();
		}
	}

	/**
	 * Applies the year text when it loses focus, with the same fallback to the current year as
	 * Enter; the grid is refreshed on any focus loss it receives.
	 */
	private class FocusEventHandler extends FocusAdapter {

		public void focusLost(FocusEvent focusEvent) {

			Object source = focusEvent.getSource();
			if (source.equals(yearText)) {

				int year;
				try {
					year = Integer.parseInt(yearText.getText());
				} catch (Exception e) {
					year = currentCalendar.get(Calendar.YEAR);
				}
				currentCalendar.set(Calendar.YEAR, year);
			}
			refreshCalendar();
		}
	}

	/**
	 * Rewrites every control from currentCalendar; each change path calls this after changing the
	 * calendar.
	 */
	private void refreshCalendar() {
		int currentMonth = currentCalendar.get(Calendar.MONTH);
		int currentYear = currentCalendar.get(Calendar.YEAR);
		monthCombo.select(currentMonth);
		// Clearing first lets the verify listener's re-insert of the year land in an empty field
		// instead of overwriting characters of the old text.
		yearText.setText("");
		yearText.setText(String.valueOf(currentYear));

		setDays();
		
		if(showTimePicker) {
			String hr = String.valueOf(currentCalendar.get(Calendar.HOUR_OF_DAY));
			if(hr.length()==1)
				hr = "0" + hr;
			
			String min = String.valueOf(currentCalendar.get(Calendar.MINUTE));
			if(min.length()==1)
				min = "0" + min;
			
			// Hour and minute are written as four digits with no separator, so 9:05 becomes 0905.
			timeText.setText(hr+min);
		}
	}

	public Date getDate() {
		return currentCalendar.getTime();
	}

	/**
	 * A null date selects the current time and moves focus to the Today button; either way
	 * selectedDay is set so that day is highlighted.
	 */
	public void setDate(Date date) {
		if (date == null) {
			todayButton.setFocus();
			currentCalendar.setTime(new Date());
			selectedDay = currentCalendar.get(Calendar.DATE);
		} else {
			currentCalendar.setTime(date);
			selectedDay = currentCalendar.get(Calendar.DATE);
		}
		refreshCalendar();
	}

	/**
	 * Walks a copy of currentCalendar from day 1 across the 6x7 grid, blanking cells before the
	 * column equal to DAY_OF_WEEK - 1 and after the last day. A month starting on Wednesday
	 * (DAY_OF_WEEK 4) puts day 1 in column 3 of row 0. Rolling DAY_OF_MONTH wraps from the last
	 * day back to 1 without leaving the month, which is how the end is detected.
	 */
	private void setDays() {
		boolean validDay = false;
		boolean reachLastDay = false;
		Calendar calendar = (Calendar) currentCalendar.clone();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				if (!validDay && (calendar.get(Calendar.DAY_OF_WEEK) - 1) == c) {
					validDay = true;
				}
				if (validDay && !reachLastDay) {
					dayLabels[c][r].setText(String.valueOf(calendarDay));
					// The selection colour takes precedence over the today colour.
					if (calendarDay == selectedDay) {
						dayLabels[c][r].setBackground(display.getSystemColor(SWT.COLOR_GRAY));
						selectedLabel = dayLabels[c][r];
					} else {
						if (calendarEquals(calendar, todayCalendar)) {
							dayLabels[c][r].setBackground(display.getSystemColor(SWT.COLOR_DARK_CYAN));
						} else {
							dayLabels[c][r].setBackground(display.getSystemColor(SWT.COLOR_WHITE));
						}
					}
					calendar.roll(Calendar.DAY_OF_MONTH, 1);
					calendarDay = calendar.get(Calendar.DAY_OF_MONTH);
					if (calendarDay == 1) {
						reachLastDay = true;
					}
				} else {
					dayLabels[c][r].setBackground(display.getSystemColor(SWT.COLOR_WHITE));
					dayLabels[c][r].setText("");
				}
			}
		}
	}

	/**
	 * Null and duplicates are ignored, so a listener is notified at most once per change.
	 */
	public void addListener(SWTCalendarListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(SWTCalendarListener listener) {
		if (listener != null && listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * Returns the live list, so additions or removals made through it affect later notifications.
	 */
	public ArrayList<SWTCalendarListener> getChangeListeners() {
		return listeners;
	}

	/**
	 * Each listener gets a fresh event with this dialog as source.
	 */
	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			SWTCalendarListener listener = listeners.get(i);
			listener.dateChanged(new SWTCalendarEvent(this));
		}
	}

	/**
	 * Compares the calendar date only, ignoring the time of day.
	 */
	private boolean calendarEquals(Calendar calendar1, Calendar calendar2) {
		int day1 = calendar1.get(Calendar.DAY_OF_MONTH);
		int month1 = calendar1.get(Calendar.MONTH);
		int year1 = calendar1.get(Calendar.YEAR);
		int day2 = calendar2.get(Calendar.DAY_OF_MONTH);
		int month2 = calendar2.get(Calendar.MONTH);
		int year2 = calendar2.get(Calendar.YEAR);
		if (day1 == day2 && month1 == month2 && year1 == year2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Null unless the dialog was built with showTimePicker true.
	 */
	public Text getTimeText() {
		return timeText;
	}

}
