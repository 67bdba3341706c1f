/*
 * Shows a blocking modal dialog for picking the date and time of one grid cell, placed just below
 * the cell. When the dialog area is built, the question's selected answers are cleared. The
 * question is then wrapped in a DateTimeDialogCellValueAdapter, and a date-time field editor is
 * bound to it. A value passed to setSelectedDateTime before open seeds the field unless it is
 * DEFAULT_VALUE. On OK, buttonPressed reads the result back from the question's first selected
 * answer, and getSelectedDateTime returns it after open returns.
 */
package org.brinorel.qms.ui.model.table.editor;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.DateTimeEditor;
import org.brinorel.qms.ui.model.attribute.editor.DateTimeFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.widget.DefaultSettings;

public class DateTimeDialog extends Dialog {
	private Composite parentComposite;
	private Question question;
	private DateTimeFieldEditor dateTimeFieldEditor;
	private String selectedDateTime;
	private DefaultValueAdapter adapter;
	public DateTimeDialog(Composite parent, Question question) {
		super(parent.getShell());
		parentComposite = parent;
		this.question = question;
		// open() does not return until the dialog closes, so the caller can read
		// getSelectedDateTime straight after it.
		setBlockOnOpen(true);
	}
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(question.getShortdescription());
		super.configureShell(newShell);
	}
	@Override
	public void create() {
		// The style must be set before super.create(), which builds the shell with it.
		setShellStyle(SWT.NONE | SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);
		super.create();
		// Runs after super.create() so the shell exists and already has its packed size.
		setLocation();
	}

	/**
	 * Takes the location (Point) of the parent composite and sets the location of this dialog. 
	 */
	private void setLocation() {
		// Calculate the location of the dialog.
		Point parentPos = parentComposite.toDisplay(parentComposite.getSize().x, parentComposite.getSize().y);
		Point shellSize = getShell().getSize();
		
		// Make sure the dialog is safely on the screen.
		Rectangle displayRect = parentComposite.getMonitor().getClientArea();
		// The dialog's right edge lines up with the parent's bottom-right corner, for example
		// parent corner (500, 700) and shell 200x300 give x = 300.
		int height = shellSize.y + 2;
		int x = parentPos.x - shellSize.x;
		int y = parentPos.y;
		// With a screen area ending at 900, 700 + 302 > 900, so y becomes 398 and the dialog sits
		// above the cell instead.
		if (y + height > displayRect.y + displayRect.height) {
			y = parentPos.y - height;
		}
		getShell().setLocation(new Point(x, y));
	}

	protected void buttonPressed(int buttonId) { 
        if (buttonId == IDialogConstants.OK_ID) {  
        	// The adapter keeps the picked value as the question's selected answers; only the
        	// first one is read.
        	List selected = ((Question)adapter.getModelObject()).getSelected(); 
        	if(selected.size()>0){
        		setSelectedDateTime(((Answer)selected.get(0)).getDescription());
        	}else{
        		setSelectedDateTime(DateTimeDialogCellEditor.DEFAULT_VALUE);
        	}
        }else{
        	// Cancel or close yields DEFAULT_VALUE, which the cell editor ignores since it uses
        	// the result only when open returns OK.
        	setSelectedDateTime(DateTimeDialogCellEditor.DEFAULT_VALUE);
        }
		super.buttonPressed(buttonId); 
    }
	@Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = (Composite) super.createDialogArea(parent);
	        
        GridLayout gridLayout = new GridLayout(1,false);
        gridLayout.marginTop = -12;
        comp.setLayout(gridLayout);
	        
        // The adapter keeps the value in the column question's selected answers, which still hold
        // the last row's value: the dialog starts from this cell's own value instead.
        question.getSelected().clear();
        adapter = new DateTimeDialogCellValueAdapter(); 
        adapter.setModelObject(question);
		PropertyEditor dateTimeEditor = new DateTimeEditor(new DefaultSettings());
		dateTimeEditor.setLabelText("");
		dateTimeEditor.setInput(adapter);
	    dateTimeFieldEditor = (DateTimeFieldEditor)dateTimeEditor.getFieldEditor(comp);
	    dateTimeFieldEditor.getControls(comp);
	    // Null and the empty mask both leave the field in its empty state.
	    if (selectedDateTime != null && !selectedDateTime.equals(DateTimeDialogCellEditor.DEFAULT_VALUE)){
			
			dateTimeFieldEditor.setStringValue(selectedDateTime);
		}
        applyDialogFont(comp);
        return comp;
    }
	/**
	 * Returns the selected date and time.
	 * 
	 * @return the selected date and time.
	 */
	public String getSelectedDateTime() {
		return selectedDateTime;
	}
	
	public void setSelectedDateTime(String selectedDateTime) {
		this.selectedDateTime = selectedDateTime;
	}
}
