package org.brinorel.qms.ui.model.table.editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.UIImages;
import org.brinorel.qms.ui.model.attribute.editor.SWTCalendarEvent;
import org.brinorel.qms.ui.model.attribute.editor.SWTCalendarListener;
import org.brinorel.qms.ui.model.attribute.editor.SWTCalenderDialog;
import org.brinorel.qms.util.PerspectiveUtils;

/**
 * A text dialog with a calendar image that opens a date picker.
 * 
 */
public class DateDialog extends TextDialog {
	/** The label for image */
	private Label imageControl;
	private Composite composite;
	
	private SimpleDateFormat formatter;
	
	public DateDialog(Composite parent, String[] items, String title) {
		super(parent,items,title);
		// Ten characters with two-digit month and day and a four-digit year. This matches the
		// empty mask "  -  -    " that DateDialogCellEditor sets.
		formatter = new SimpleDateFormat("MM-dd-yyyy");
	}

	/**
	 * Guarded so the composite and its children are built only once per dialog instance.
	 */
	protected void createTextArea(Composite parent) {
		if (composite == null) {
			composite = new Composite(parent, SWT.NONE);
			composite.setBackground(parent.getBackground());
			// Three columns: text field, 5-pixel spacer and calendar label. Zero margins and
			// spacing keep the row as tight as the cell.
			GridLayout gridLayout = new GridLayout(3, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.horizontalSpacing = 0;
			gridLayout.verticalSpacing = 0;
			composite.setLayout(gridLayout);
			super.createTextArea(composite);
			// Label for spacing between the text control & image control.
			Control control = new Label(composite, SWT.NONE);
			control.setBackground(parent.getBackground());
			GridData gd = new GridData();
			gd.widthHint = 5;
			control.setLayoutData(gd);
			createImageControl(composite);
		}
	}

	protected void createImageControl(Composite parent) {
		if (imageControl == null) {
			final Color bg = getSettings().getColor("Label.Background");
			final Cursor activeCursor = getSettings().getCursor("Hyperlink.ActiveCursor");
	
			// The session attribute must be present. A null value would throw on equalsIgnoreCase.
			// Unless it is "false" in any case, no image is set, but the label still opens the
			// calendar on click.
			String app508Enabled = (String)SessionManager.newInstance().
				getSession(PerspectiveUtils.getCurrentPerspectiveId()).getAttribute("enable508features");
			imageControl = new Label(parent, SWT.RIGHT);
			if (app508Enabled.equalsIgnoreCase("false")) {
				imageControl.setImage(UIImages.getImage("calendar.gif"));
			} 
			imageControl.setBackground(bg);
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
			// Clear the reference once the image label is disposed.
			imageControl.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					imageControl = null;
				}
			});
		}
	}
    /**
     * Enables/disables the dialog cell editor's text and image controls.
     */
    protected void setTextComponentsEnabled(boolean b) {
    	// The image's enabled state and icon change only when 508 features are off. Otherwise the
    	// label is left as it is.
    	super.setTextComponentsEnabled(b);
		String app508Enabled = (String)SessionManager.newInstance().
			getSession(PerspectiveUtils.getCurrentPerspectiveId())
				.getAttribute("enable508features");
		if ((imageControl != null) && (!imageControl.isDisposed())) {
			if (app508Enabled.equalsIgnoreCase("false")) {
				imageControl.setEnabled(b);
				if(b){
					imageControl.setImage(UIImages.getImage("calendar.gif"));
				} else {
					imageControl.setImage(UIImages.getImage("Calendar-Disabled.gif")); 
				}
			}
		}
    }

	/**
	 * Seeds the calendar with the field's date only when the text is non-empty, is not the empty
	 * mask and parses as MM-dd-yyyy. Focus goes back to the text field afterwards.
	 */
	protected void imagePressed() {
		
		SWTCalenderDialog cal = new SWTCalenderDialog();
		setLocation(cal);
		
		CalendarChangeEventHandler calListener = new CalendarChangeEventHandler();
		cal.addListener( calListener );
		
		Text textField = getTextField(); 
		if ( textField.getText() != null && textField.getText().length() > 0 && 
				!textField.getText().equals(getDefaultEmptyValue()) ) {
			try {
				Date d = formatter.parse( textField.getText() );
				cal.setDate( d );
			} catch (ParseException e) {
				// If there's a problem, just ignore the data -- can't parse it anyway.
			}
		}
		
		cal.open();	

		textField.setFocus();
	} 
	
	
	/**
	 * Closes the calendar after the first date change it receives.
	 */
	private class CalendarChangeEventHandler implements SWTCalendarListener {
	
	    public void dateChanged( SWTCalendarEvent event ) {
	        SWTCalenderDialog calendarDialog = (SWTCalenderDialog) event.getSource();
	        Date selectedDate  = calendarDialog.getDate();
			// Before we change the input text box the one thing we need to do is to
			// remove the verify listener / date verifier
			getTextField().removeVerifyListener(getVerifyListener());
            value = formatter.format( selectedDate );
    		getTextField().setText( value );
			// After we've changed the input box we need to add the verify listener and date verifier again !
			getTextField().addVerifyListener(getVerifyListener());
	        calendarDialog.dispose();
	    }
	 
	}
	

	/**
	 * Takes the location (Point) of the image label and sets the location of the calendar dialog. 
	 */
	private void setLocation(SWTCalenderDialog cal ) {
		// calculate the location of the dialog
		Point parentPos = imageControl.toDisplay(imageControl.getSize().x, imageControl.getSize().y);
		Point shellSize = cal.getSize();
		// make sure the dialog is safely on the screen
		Rectangle displayRect = imageControl.getMonitor().getClientArea();
		// The 20-pixel margin only affects the bottom-overflow test. For example, with the image
		// bottom at 1000, a shell 200 high and a client-area bottom of 1080: height 220, y 1004,
		// 1224 > 1080, so y becomes 784.
		int height = shellSize.y + 20;
		// parentPos.x is the image's right edge, so this puts the calendar 2 pixels left of the
		// image's left edge.
		int x = parentPos.x - imageControl.getSize().x - 2;
		int y = parentPos.y + 4;
		if (y + height > displayRect.y + displayRect.height) {
			y -= height;
		}
		cal.setLocation(new Point(x, y));
	}
}
