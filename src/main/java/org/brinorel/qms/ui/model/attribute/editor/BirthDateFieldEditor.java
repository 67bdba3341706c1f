/*
 * Builds a date entry field: a fixed-width text box filled with a blank MM-dd-yyyy mask and
 * guarded by a BirthDateVerifyListener, then a spacer label and a clickable calendar icon.
 * Clicking the icon parses the current text into a Date, opens an SWTCalenderDialog placed near
 * the focused control, and a listener writes the chosen date back through setStringValue with the
 * verify listener detached. The widgets are built once, guarded by the composite field, and
 * dispose takes them down and clears the references. updateChoices brings the choice map and array
 * into line with the list content provider.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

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
 * A BirthDateFieldEditor is a field editor that shows the date in a text field
 * and allows editing within the text field. A calendar icon to the right of the
 * field brings up a Calendar popup when clicked.
 * <p>
 * The text field is restricted in that only digits may be inserted, in the
 * form MM-dd-yyyy.
 * </p>
 */
public class BirthDateFieldEditor extends StringFieldEditorEx {

    private Label imageControl;
    private Composite composite;
    /**
     * Shared with internalGetDate, which reuses its date pattern to parse the text; dispose sets
     * it to null.
     */
    private BirthDateVerifyListener verifyListener = new BirthDateVerifyListener();
    public static final String DEFAULT_VALUE = BirthDateVerifyListener.DEFAULT_VALUE;
    /**
     * Ten characters, the length of the blank mask, so the field holds exactly one MM-dd-yyyy
     * date.
     */
    private static final int TEXT_LIMIT = DEFAULT_VALUE.length();
    
    Text textField = null;
    Control textControl = null;
    /**
     * Read once per instance; only the value "false", in any case, lets calendar images be set on
     * the icon, and any other value, including the default "na", leaves the label without an
     * image.
     */
    private String appPropFileValue = PropertiesUtil.getProperty("enable508features", "na");
    
    /**
     * Creates and initializes a new date field editor.
     * 
     * @param settings
     *            the settings
     */
    public BirthDateFieldEditor(IWidgetSettings settings) {
        super(settings);
    }

	@Override
	public Control createTextControl(Composite parent) {
		// Controls are built only on the first call; later calls just return the existing text
		// control.
		if (composite == null) {
			// The limit is set before the superclass creates the text widget inside the new
			// composite.
			setTextLimit(TEXT_LIMIT);
			composite = new Composite(parent, SWT.NONE);
		    composite.setBackground(parent.getBackground());
			// Four columns with no margins or spacing, so the text box, the 5-pixel spacer and the
			// icon sit flush.
			GridLayout gridLayout = new GridLayout(4, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			composite.setLayout(gridLayout);
			textControl = super.createTextControl(composite);
			textField = getTextField();
			// The mask is written before the verify listener is attached, so this first text is
			// not run through its checks.
			getTextField().setText(DEFAULT_VALUE);
			getTextField().addVerifyListener(verifyListener);
			
			Control control = new Label(composite, SWT.NONE);
	        control.setBackground(parent.getBackground());
	        GridData gd = new GridData();
	        gd.widthHint = 5;
	        control.setLayoutData(gd);
			
			// The calendar icon is left out only when a question is present and marked
			// display-only.
			if (getQuestion() != null){
				if (!getQuestion().isSetDisplayOnly()) {
					control = getImageControl(composite);
				}
			} else {
				control = getImageControl(composite);
			}
		}
		return getTextControl();
	}

    /**
     * Creates the text control, then the list control, on the same parent, and returns the text
     * control.
     */
    protected Control createClientControl(Composite parent) {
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

    /**
     * Creates the calendar icon control
     * 
     * @param parent
     *            The parent composite
     * @return The image label that opens the calendar popup when pressed
     */
    protected Label createImageControl(Composite parent) {
        // An existing label is reused, checked against the given parent with checkParent, instead
        // of building a second one.
        if (getImageControl() == null) {
            Color bg = getSettings().getColor("Label.Background");
            final Cursor activeCursor = getSettings().getCursor("Hyperlink.ActiveCursor");
            imageControl = new Label(parent, SWT.RIGHT);
            if (appPropFileValue.equalsIgnoreCase("false"))
            	imageControl.setImage(UIImages.getImage("calendar.gif"));
            imageControl.setBackground(bg);
            // Starts in the editor's current enabled state; setTextComponentsEnabled keeps it in
            // step afterwards.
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
            // Clearing the field on dispose lets a later call build a fresh label.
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
     * Action method called when the image control is pressed.
     */
    protected void imagePressed() {
        // The change listener is added before open(); the text seeds the dialog only when it is
        // non-empty and not the blank mask, otherwise setDate is not called. Focus goes back to
        // the text field after open() returns.
        SWTCalenderDialog cal = new SWTCalenderDialog();
        setLocation(cal);
        cal.addListener(new CalendarChangeEventHandler());
        Text textField = getTextField();
        String dateString = textField.getText();
        if ((dateString != null) && (dateString.length() > 0)
                && !dateString.equals(DEFAULT_VALUE)) {
            Date d = internalGetDate(dateString);
            cal.setDate(d);
        }
        cal.open();
        textField.setFocus();
    }

    /**
     * The calendar doesn't understand text strings or partially filled dates,
     * so convert it to java.util.Date.
     * 
     * @param value
     *            String value of date
     * @return Date object
     */
    private Date internalGetDate(String value) {
        // Parts left blank, and a year with a blank inside, keep today's values. For example,
        // "07-  -24" gives July of 2024 with today's day of month, and a two-digit year gets "20"
        // in front. Text that does not match gives the current date.
        Calendar c = GregorianCalendar.getInstance();
        Matcher m = verifyListener.datePattern.matcher(value);
        if (m.find()) {
            String mm = m.group(1).trim();
            if (mm.length() > 0) {
                // The text is one-based and Calendar months are zero-based, so "07" sets month 6.
                c.set(Calendar.MONTH, Integer.parseInt(mm.trim()) - 1);
            }

            String dd = m.group(2).trim();
            if (dd.length() > 0) {
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dd.trim()));

            }

            String yyyy = m.group(3).trim();
            if (yyyy.length() > 0 && yyyy.indexOf(' ') < 0) {
                if (yyyy.length() == 2)
                    yyyy = new StringBuilder("20").append(yyyy).toString();
                c.set(Calendar.YEAR, Integer.parseInt(yyyy.trim()));
            }

            return c.getTime();
        }

        return new Date();
    }

    /**
     * Places the calendar popup below the control, or above it when it would
     * not fit on the monitor.
     */
    private void setLocation(SWTCalenderDialog cal) {
        Point parentPos = getFocusControl().toDisplay(
                getFocusControl().getSize().x,
                getFocusControl().getSize().y);
        Point shellSize = cal.getSize();
        Rectangle displayRect = getFocusControl().getMonitor()
                .getClientArea();
        int height = shellSize.y + 20;
        // parentPos is the control's bottom-right corner on the display, so taking away the width
        // gives its left edge; a control 100 wide with that corner at (400, 300) places the popup
        // at (298, 304).
        int x = parentPos.x - getFocusControl().getSize().x - 2;
        int y = parentPos.y + 4;

        // The 20 pixels go on top of the dialog height; in a 1080-high area starting at 0, a
        // 250-high dialog at y 900 needs 1170 > 1080, so it moves up to 630.
        if ((y + height) > (displayRect.y + displayRect.height))
            y = y - height;

        cal.setLocation(new Point(x, y));
    }

    /**
     * The accessible listener is removed before the text field is disposed; then the icon and the
     * composite are disposed, each reference is set to null so a repeated call skips it, and the
     * superclass dispose runs last.
     */
    public void dispose() {
        if(textField != null && !textField.isDisposed()) {
	        if (accessibleListener != null) {
				getTextField().getAccessible().removeAccessibleListener(accessibleListener);
				accessibleListener = null;
	        }
	        getTextField().dispose();
        }
        if(imageControl != null && !imageControl.isDisposed())
        	imageControl.dispose();
        imageControl = null;
        if(composite != null && !composite.isDisposed())
        	composite.dispose();
        composite = null;
        verifyListener = null;
        textControl = null;
        
        super.dispose();
    }
 /**
  * Writes the chosen date as MM-dd-yyyy with the verify listener detached, so the whole string is
  * set without going through its per-edit checks, then disposes the dialog.
  */
 private class CalendarChangeEventHandler implements SWTCalendarListener {
        public void dateChanged(SWTCalendarEvent event) {
            SWTCalenderDialog calendarDialog = (SWTCalenderDialog) event
                    .getSource();
            Date selectedDate = calendarDialog.getDate();
            getTextField().removeVerifyListener(verifyListener);
    		setStringValue(DateUtils.getDate(selectedDate, "MM-dd-yyyy"));
    		getTextField().addVerifyListener(verifyListener);
            calendarDialog.dispose();
        }
    }

    /**
     * When the value provider reports isUTD, the two-argument superclass setter takes the value;
     * otherwise null or blank input becomes the blank mask, so the field never holds an empty
     * string, and valueChanged is fired. Nothing is written if the text field does not exist yet.
     */
    @Override
    public void setStringValue(String value) {
    	if (valueProvider != null && valueProvider.isUTD()) {
    		super.setStringValue(value, true);
    	} else {
    		Text textField = getTextField();
            if (textField != null) {
            	String text = value;
        		if (text == null || text.trim().length() == 0)
        			text = DEFAULT_VALUE;
                textField.setText(text);            
                valueChanged();
            }
    	}
    }
    
	/**
	 * Counts the calendar icon on top of the superclass controls.
	 */
	@Override
	public int getNumberOfControls() {
		return super.getNumberOfControls() + 1;
	}

	@Override
	protected void setTextComponentsEnabled(boolean enabled) {
		super.setTextComponentsEnabled(enabled);
		// The icon has images only when the property is "false", so only then are the enabled and
		// disabled images swapped.
		if (imageControl != null && !imageControl.isDisposed() && appPropFileValue.equalsIgnoreCase("false")) {
			imageControl.setEnabled(enabled);
			if(enabled) {
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			} else {
				imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif"));
			}
		}
	}

	/**
	 * Each element of the content provider has its choice looked up with getChoice(name, true),
	 * marked allowed, and selected from whether vss, which holds only value, contains it; choices
	 * whose names the provider no longer returns are looked up with getChoice(name, false) and
	 * removed if found. A null value leaves every choice unselected.
	 */
	public void updateChoices(String value){
		// Starts with every current choice name; names the provider returns are taken out, leaving
		// only those to remove.
		Set<String> m = new HashSet<String>();
		m.addAll(choicesMap.keySet());
			Object[] es = listContentProvider.getElements(null);
			Set<String> ess = new HashSet<String>();
			for (int i = 0; i < es.length; i++) {
				ess.add(es[i].toString());
			}
			Set<String> vss = new HashSet<String>();
			if(value != null)
				vss.add(value);
			for (int i = 0; i < es.length; i++) {
				Choice c = getChoice(es[i].toString(), true);
				c.setSelected(vss.contains(es[i]));
				c.setAllowed(true);
				m.remove(es[i]);
			}
			String[] obs = m.toArray(new String[0]);
			for (int i = 0; i < obs.length; i++) {
				Choice c = getChoice(obs[i], false);
				if (c != null)
					removeChoice(c);
			}
	}
	/**
	 * The choice leaves both the map and the array before it is disposed, so neither keeps a
	 * disposed entry.
	 */
	private void removeChoice(Choice c){
		choicesMap.remove(c.getName());
		choicesArray.remove(c);
		c.dispose();
	}

}
