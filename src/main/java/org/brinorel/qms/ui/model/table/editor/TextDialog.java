/*
 * Modal dialog for editing one string, with a text field and an optional row of Choice checkboxes
 * built from the items array. Callers call setValue before open. createDialogArea builds the field
 * and the checkboxes, then updateChoices checks the option equal to the value and disables the
 * field when one matches. Leaving the field, pressing Enter or clicking a checkbox writes into
 * value, and buttonPressed restores the original for any button but OK. getValue after open
 * therefore gives the edited or the original string. Colors, borders and styles come from a
 * DefaultSettings instance, looked up by string keys.
 */
package org.brinorel.qms.ui.model.table.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.brinorel.qms.exception.ExceptionHandler;
import org.brinorel.qms.ui.model.attribute.editor.Choice;
import org.brinorel.qms.ui.util.WidgetToolkit;
import org.brinorel.qms.ui.widget.BorderedControl;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.ui.widget.border.Border;

public class TextDialog extends Dialog {
	private BorderedControl bc;
	private Text text;
	private VerifyListener verifyListener;
	/**
	 * The current edited value; it is reset to original when the dialog is not confirmed.
	 */
	protected String value;
	/**
	 * Snapshot taken by setValue and used to undo edits on any button other than OK.
	 */
	private String original;
	private Composite parentComposite;
	private Composite clientArea;
	private String title;
	private String[] options;
	/**
	 * Maps each checkbox label to its Choice. It stays null until createUTDArea runs with at least
	 * one option.
	 */
	private Map<String, Choice> choicesMap;
	private ArrayList<Choice> choicesArray;
	private SelectionAdapter checkboxListener = null;
	private IWidgetSettings settings = new DefaultSettings();
	private String defaultEmptyValue = "";
	/**
	 * -1 means no limit; only positive values reach the text field.
	 */
	private int textLimit = -1;
	/**
	 * Field initializers run top to bottom, so settings is already assigned when this lookup runs.
	 */
	private int textStyle = getSettings().getStyle("Text.Style");
	
	
	public TextDialog(Composite parent, String[] items, String title) {
		super(parent.getShell());
		parentComposite = parent;
		this.title = title;
		options = items;
		// With blocking on, open() returns only once the dialog closes, so callers can read
		// getValue right after it.
		setBlockOnOpen(true);
	}
	
	protected void configureShell(Shell newShell) {
		newShell.setText(title);
		super.configureShell(newShell);
	}	
	
	public void create() {
		// The shell style has to be set before super.create builds the shell. setLocation runs
		// afterwards because it needs the shell's computed size.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.RESIZE | SWT.TOOL);

		super.create();		 
		
		setLocation();
	}
	
	protected Control createDialogArea(Composite parent) {
		clientArea = (Composite) super.createDialogArea(parent);

		createTextArea(clientArea);
		createUTDArea(clientArea);
		
		// updateChoices needs both the text field and the choice map, so it runs after both are
		// built, using whatever setValue stored.
		updateChoices(value);
		
		// The verify listener is attached after updateChoices has set the initial text, so that
		// text is not filtered.
		if (verifyListener != null) {
			text.addVerifyListener(verifyListener);
		}
		
		return clientArea;
	}
	
	private void createUTDArea(Composite parent) {
		// With no options, no checkboxes are built and choicesMap stays null.
		if ((options == null) || (options.length == 0)) {
			return;
		}
		// Finds the Choice by the clicked checkbox's label. Duplicate option names share one
		// Choice, because getChoice returns the existing one.
		checkboxListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Button checkbox = (Button)e.widget;
				String name = checkbox.getText();
				Choice choice = choicesMap.get(name);
				choice.setSelected(checkbox.getSelection());
				choiceClicked(choice);
			}
		};
		
		choicesMap = new HashMap<String, Choice>();
		choicesArray = new ArrayList<Choice>();
		
		for (String option : options) {
			getChoice(option, parent);
		}
	}
	
	/**
	 * On key release, TAB is swallowed. Enter copies the field's text into value, removes every CR
	 * LF pair and confirms as OK. For example, a multi-line field holding "ab" followed by the
	 * Enter line break yields "ab"; a lone LF is kept.
	 */
	KeyListener keyListener = new KeyListener() {
		public void keyReleased(KeyEvent e) {	
			if (e.keyCode == SWT.TAB) {
				e.doit = false;
			}

			if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
				value = getTextField().getText();
				value = value.replaceAll("\r\n", "");
				
				buttonPressed(Dialog.OK);
			}
		}

		public void keyPressed(KeyEvent e) {
		}
	};

	
	protected void createTextArea(Composite parent) {
		// -1 is treated as no style.
		if (textStyle == -1) {
			textStyle = SWT.NONE;
		}
		
		Border border = getSettings().getBorder("Text.Border");
		
		// With a border from settings, the text is placed inside a BorderedControl and uses
		// textStyle. Without one, it uses the native SWT.BORDER and textStyle is ignored.
		if (border != null) {
			bc = new BorderedControl(parent, SWT.NONE, border);
			text = new Text(bc, textStyle);
		} else {
			text = new Text(parent, SWT.BORDER);
		}
		text.addKeyListener(keyListener);		
		getSettings().setupControl(text);
		// Typed text reaches value only through this listener, through Enter, or through a
		// checkbox click.
		text.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {

				Text textField = (Text)event.widget;
				value = textField.getText();
			}
		});
		if (textLimit > 0) {
			text.setTextLimit(textLimit);
			GridData gridData = new GridData();
			// The width fits textLimit characters as measured by WidgetToolkit, plus 10 pixels.
			// The wrapper gets the same GridData so both size alike.
			gridData.widthHint = WidgetToolkit.stringWidth(text, textLimit) + 10;
			text.setLayoutData(gridData);
			if (bc != null) {
				bc.setLayoutData(gridData);
			}
		}
	}

	/**
	 * Aligns the dialog's right edge and top with the parent's bottom-right corner. If that would
	 * run past the bottom of the monitor's client area, the dialog is moved to end just above the
	 * corner. Example: corner (800, 700), shell 300 by 200, client area bottom 768. The height is
	 * 202, and 700 + 202 > 768, so y = 498 and x = 500.
	 */
	private void setLocation() {
		Point parentPos = parentComposite.toDisplay(parentComposite.getSize().x,
				parentComposite.getSize().y);
		Point shellSize = this.getShell().getSize();

		Rectangle displayRect = parentComposite.getMonitor().getClientArea();

		int height = shellSize.y + 2;
		int x = parentPos.x - shellSize.x;
		int y = parentPos.y;
		if ((y + height) > (displayRect.y + displayRect.height)) {
			y = parentPos.y - height;
		}

		this.getShell().setLocation(new Point(x, y));
	}
	
	/**
	 * Restores the original value unless the "OK" button was pressed.
	 * @param buttonId
	 */
	protected void buttonPressed(int buttonId) {
		if (buttonId != Dialog.OK) {
			value = original;
		}
		super.buttonPressed(buttonId);
	}
	
	private void addChoice(Choice c) {
		choicesMap.put(c.getName(), c);
		choicesArray.add(c);
	}
	
	private void removeChoice(Choice c) {
		choicesMap.remove(c.getName());
		choicesArray.remove(c);
		
		c.dispose();
	}
	
	/**
	 * Returns the existing Choice for name. With a non-null parent, a missing one is created,
	 * wired to the checkbox listener, registered and built. With a null parent, an unknown name
	 * yields null.
	 */
	protected Choice getChoice(String name, Composite parent) {
		Choice c = choicesMap.get(name);
		
		if (c == null && parent != null) {
			c = new Choice(name, getSettings());
			c.setSelectionListener(checkboxListener);
			addChoice(c);
			c.create(parent);
		}
		
		return c;
	}
	
	/**
	 * Checking a box makes its name the value, and unchecking resets the value to the default
	 * empty value. updateChoices then unchecks every other option, so at most one stays checked.
	 * Errors go to ExceptionHandler instead of propagating into SWT.
	 */
	private void choiceClicked(Choice affected) {
		try {
			value = getDefaultEmptyValue();

			if (affected.isSelected()) {
				value = affected.getName();
			}
			updateChoices(value);
		} catch (Throwable e) {
			ExceptionHandler.handleException(e, false);
		}
	}
	
	protected void setTextComponentsEnabled(boolean b) {
		text.setEnabled(b);
		
		// Disabling also replaces the text with the default empty value.
		if (!b) {
			text.setBackground(getSettings().getColor("Text.Background.Disabled"));
			text.setForeground(getSettings().getColor("Text.Foreground.Disabled"));
			
			text.setText(getDefaultEmptyValue());
		} else {
			text.setBackground(getSettings().getColor("Text.Background"));
			text.setForeground(getSettings().getColor("Text.Foreground"));
		}
		
		if (bc == null || bc.isDisposed()) {
			return;
		}
		
		if (b) {
			bc.setBorder(getSettings().getBorder("Text.Border"));
		} else {
			bc.setBorder(getSettings().getBorder("Text.Border.Disabled"));
		}
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Each option is checked exactly when it equals value, and every option is marked allowed. If
	 * any option matched, the field is disabled and shows the default empty value; otherwise it is
	 * enabled and shows value, or the default empty value when value is null. Example: with
	 * options {"A", "B"} and value "B", B is checked and the field is disabled.
	 */
	private void updateChoices(String value) {
		boolean predefined = false;
		Set<String> valueSet = new HashSet<String>();
		if (value != null) {
			valueSet.add(value);	
		}
		if ((options != null) && (options.length > 0)) {
			Set<String> unmatched = new HashSet<String>();
			unmatched.addAll(choicesMap.keySet());
			
			Object[] optionArray = options;
			Set<String> optionSet = new HashSet<String>();
			for (int i=0;i< optionArray.length;i++){ 
				optionSet.add(optionArray[i].toString());
			}
			
			// Set selected and allowed on existing choices
			for (int i=0;i< optionArray.length;i++) {
				// A null parent means only existing choices are looked up; createUTDArea must
				// already have made one for each option.
				Choice choice = getChoice(optionArray[i].toString(), null);
				boolean select = valueSet.contains(optionArray[i]);
				if (select) {
					predefined = true;
				}
				choice.setSelected(select);
				choice.setAllowed(true);
				
				unmatched.remove(optionArray[i]);
			}
		} 
			
		setTextComponentsEnabled(!predefined);
		
		String textValue = defaultEmptyValue;
		if (!predefined && value != null) {
			textValue = value;
		}
		
		text.setText(textValue);
	}
	
	/**
	 * Sets the current value and the value restored on cancel. Call it before open, since
	 * createDialogArea reads value.
	 */
	public void setValue(String value) {
		this.value = value;
		original = value;
	}

	public IWidgetSettings getSettings() {
		return settings;
	}

	public String getDefaultEmptyValue() {
		return defaultEmptyValue;
	}

	public void setDefaultEmptyValue(String defaultEmptyValue) {
		this.defaultEmptyValue = defaultEmptyValue;
	}
	
	public VerifyListener getVerifyListener() {
		return verifyListener;
	}

	public void setVerifyListener(VerifyListener verifyListener) {
		this.verifyListener = verifyListener;
	}
	
	public int getTextLimit() {
		return textLimit;
	}

	/**
	 * Read only in createTextArea, so it must be set before open.
	 */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}
	
	public Text getTextField() {
		return text;
	}
	
	public int getTextStyle() {
		return textStyle;
	}

	/**
	 * Takes effect only before the dialog is created and only when a border is configured.
	 */
	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}
}
