/*
 * Table cell editor backed by a single-line Text of at most 8 characters, inside a Composite that
 * it fills. The edited value lives in the value field. doSetValue stores the value and pushes it
 * into the text. applyTextAsAnswer reads the text back, checks it with isCorrect, stores it and
 * fires applyEditorValue. Losing focus runs applyTextAsAnswer through the listener added in
 * createControl, and again, followed by focusLost, through the listener doSetFocus attaches. While
 * the editor is activated, a Close listener vetoes closing the shell; that listener is removed
 * when the editor composite is disposed.
 */
package org.brinorel.qms.ui.model.table.editor;

import java.text.MessageFormat;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.ui.model.table.CellEditorKeyListener;
import org.brinorel.qms.ui.model.table.CellEditorTraverseListener;

public class TextFieldCellEditor extends CellEditor {

	private Text cellTextEntryField;
	private FocusListener textFocusListener;
	private Composite editor;
	private Control contents;
	private Object value = null;

	/**
	 * items and title are ignored; only parent and style reach CellEditor.
	 */
	public TextFieldCellEditor(Composite parent, int style, String[] items, String title) {
		super(parent, style);
	}
	
	public TextFieldCellEditor(Composite parent, String[] items, String title) {
		this(parent, SWT.NONE, items, title);
	}

	protected Text createContents(Composite cell) {
		cellTextEntryField = new Text(cell, SWT.LEFT);
		cellTextEntryField.setTextLimit(8);
		cellTextEntryField.setFont(cell.getFont());
		cellTextEntryField.setBackground(cell.getBackground());
		return cellTextEntryField;
	}

	/**
	 * Places the text at the origin over the whole client area.
	 */
	private class DialogCellLayout extends Layout {
		/**
		 * Makes the text fill the whole client area.
		 */
		public void layout(Composite editor, boolean force) {
			Rectangle bounds = editor.getClientArea();
			if (contents != null)
				contents.setBounds(0, 0, bounds.width, bounds.height);
		}

		/**
		 * Honors the hints only when both are given and otherwise reports 0 by 0, leaving the size
		 * to the table cell.
		 */
		public Point computeSize(Composite editor, int wHint, int hHint,
				boolean force) {
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);
			return new Point(0, 0);
		}
	}
	
	/**
	 * Valid text marks the editor dirty, is stored and moves the caret to the end. Invalid text
	 * turns the current error message into a pattern with the text as {0}: "Bad: {0}" with text
	 * "abc" becomes "Bad: abc". Either way applyEditorValue is fired. With no validator set,
	 * isCorrect accepts every string.
	 */
	public void applyTextAsAnswer() {
        String newValue = ((Text)contents).getText();

		if (newValue != null) {
			boolean newValidState = isCorrect(newValue);
			if (newValidState) {
				markDirty();
				doSetValue(newValue);
				((Text)contents).setSelection(((Text)contents).getText().length());
			} else {
			   setErrorMessage(MessageFormat.format(getErrorMessage(),
						new Object[] { newValue.toString() }));
			}

			fireApplyEditorValue();
		}
	}

	/**
	 * Builds a composite with the parent's font and background, places the text in it and fills it
	 * from the stored value.
	 */
	protected Control createControl(Composite parent) {

		Font font = parent.getFont();
		Color bg = parent.getBackground();

		editor = new Composite(parent, getStyle());
		editor.setFont(font);
		editor.setBackground(bg);
		editor.setLayout(new DialogCellLayout());

		contents = createContents(editor);
		updateContents(value);
		((Text) contents).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				// Focus on the text activates the editor, which arms the close veto below.
				activate();
			}
			
			public void focusLost(FocusEvent event) {
				applyTextAsAnswer();
			}			
		});
        ((Text) contents).setSelection(((Text)contents).getText().length());
		
		// Keep the shell from being closed while editing, as long as this editor's control lives
		final Shell shell = contents.getShell();
		final Listener closeListener = new Listener() {
			public void handleEvent(Event event) {
				// Closing is vetoed only while the editor is activated; afterwards the shell
				// closes normally.
				if (isActivated()) event.doit = false;
			}
		};
		shell.addListener(SWT.Close, closeListener);
		editor.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				// Skipped when the shell is already disposed, because SWT throws on calls to
				// disposed widgets.
				if (!shell.isDisposed()) shell.removeListener(SWT.Close, closeListener);
			}
		});
		
		setValueValid(true);

		return editor;
	}

	/**
	 * Created once and cached, so the remove and add in doSetFocus act on the same instance.
	 */
	private FocusListener getTextFocusListener() {
		if (textFocusListener == null) {
			textFocusListener = new FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					applyTextAsAnswer();
					TextFieldCellEditor.this.focusLost();
				}
			};
		}
		return textFocusListener;
	}

	/**
	 * Fires applyEditorValue only while the editor is still activated.
	 */
	protected void focusLost() {
		if (isActivated()) {
			fireApplyEditorValue();
		}
	}
	
	public Text getTextEntryField() {
		return cellTextEntryField;
	}
	
	protected void updateContents(Object value) {
	    String selectedString = (String)value;
		// Does nothing when no field exists yet. A null value shows as empty text.
		if (getTextEntryField() == null) {
			return;
		}

		String text = null;
		if (selectedString != null) {
			text = selectedString;
		}
		else {
			text = "";
		}
		
		getTextEntryField().setText(text);
	}
	
	public void dispose() {
	    // Disposes the text, then the base editor, but only when contents were created.
	    if (contents != null) {
	        ((Text) contents).dispose();
	        super.dispose();
	    }
	}

	protected Object doGetValue() {
		return value;
	}

	protected void doSetFocus() {				
		cellTextEntryField.setFocus();
		// Removing the listener before adding it keeps exactly one registration, however often
		// focus is set; SWT would otherwise register the same listener twice.
		cellTextEntryField.removeFocusListener(getTextFocusListener());
		cellTextEntryField.addFocusListener(getTextFocusListener());			
	}
	
	protected void doSetValue(Object value) {
		this.value  = value;
		updateContents(value);
	}
	
	public void clearRow() {
		// Clears only the visible text; the stored value stays until the text is applied.
		if (contents != null) {
			((Text) contents).setText("");
		}
	}
	
	public void addTraverseListener(CellEditorTraverseListener tlistener) {
		// The text field must already exist, as it does once createControl has run.
		cellTextEntryField.addTraverseListener(tlistener);
	}
	
	public void addKeyListener(CellEditorKeyListener ceKeyListener) {
		cellTextEntryField.addKeyListener(ceKeyListener);
	}
}
