package org.brinorel.qms.ui.widget;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A combo box whose drop-down list is filtered by the typed text. Typing shows the items that
 * start with the text, ignoring case, and drops the list down; the arrow keys move through it,
 * Enter or a click takes the chosen item into the text, and Escape closes it. The arrow button
 * drops down every item.
 * <p>
 * The selection index is the index, in the items given to setItems, of the item equal to the
 * text, or -1 when the text matches none.
 * </p>
 */
public class FilteredCombo extends Composite {

	private static final int VISIBLE_ITEMS = 10;

	private Text text;
	private Button arrow;
	private Shell popup;
	private List list;
	private String[] items = new String[0];
	private int selectionIndex = -1;
	private boolean textModified;
	/** Set while this combo, not the user, changes the text. */
	private boolean settingText;

	public FilteredCombo(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		list = new List(popup, SWT.SINGLE | SWT.V_SCROLL);

		text.addListener(SWT.Modify, e -> {
			if (!settingText) {
				typed();
			}
		});
		text.addListener(SWT.Traverse, e -> {
			// While the list is down, Enter and Escape go to it rather than to the dialog.
			if (isDropped() && (e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE)) {
				e.doit = false;
			}
		});
		text.addListener(SWT.KeyDown, e -> keyPressed(e));
		text.addListener(SWT.FocusOut, e -> getDisplay().asyncExec(() -> {
			// Closes the list once the focus has left the combo and its list.
			Control focus = getDisplay().getFocusControl();
			if (!isDisposed() && focus != text && focus != arrow && focus != list) {
				dropDown(false);
			}
		}));
		arrow.addListener(SWT.Selection, e -> {
			if (!isDropped()) {
				list.setItems(items);
			}
			dropDown(!isDropped());
			text.setFocus();
		});
		list.addListener(SWT.MouseUp, e -> choose());
		list.addListener(SWT.DefaultSelection, e -> choose());
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	public Text getTextField() {
		return text;
	}

	/**
	 * Tells whether the user has typed into the text since it was last set by setText or by
	 * choosing an item.
	 */
	public boolean isTextModified() {
		return textModified;
	}

	public boolean isDropped() {
		return popup.getVisible();
	}

	/**
	 * Shows the list below the combo, or hides it.
	 */
	public void dropDown(boolean drop) {
		if (drop) {
			Rectangle bounds = getDisplay().map(getParent(), null, getBounds());
			int rows = Math.max(1, Math.min(list.getItemCount(), VISIBLE_ITEMS));
			int height = list.computeSize(bounds.width, rows * list.getItemHeight()).y;
			popup.setBounds(bounds.x, bounds.y + bounds.height, bounds.width, height);
		}
		popup.setVisible(drop);
	}

	/**
	 * Sets the text and selects the item equal to it, if any. Modify listeners are told.
	 */
	public void setText(String string) {
		selectionIndex = Arrays.asList(items).indexOf(string);
		textModified = false;
		settingText = true;
		text.setText(string);
		settingText = false;
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * Sets the items, and shows them all in the list.
	 */
	public void setItems(String[] items) {
		this.items = items.clone();
		list.setItems(items);
		selectionIndex = Arrays.asList(items).indexOf(text.getText());
	}

	public int getSelectionIndex() {
		return selectionIndex;
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		text.removeModifyListener(listener);
	}

	/** Focus goes to the text field, so its listeners are the ones told. */
	public void addFocusListener(FocusListener listener) {
		text.addFocusListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		text.removeFocusListener(listener);
	}

	public boolean isFocusControl() {
		return text.isFocusControl();
	}

	/** The text takes the focus, so the name a screen reader reads is given to it. */
	public Accessible getAccessible() {
		return text.getAccessible();
	}

	public void setFont(Font font) {
		super.setFont(font);
		text.setFont(font);
		list.setFont(font);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
		list.setBackground(color);
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		text.setForeground(color);
		list.setForeground(color);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
		if (!enabled) {
			dropDown(false);
		}
	}

	/**
	 * The user typed: the list keeps the items that start with the text and drops down, unless
	 * the text is empty or nothing matches.
	 */
	private void typed() {
		textModified = true;
		String typed = text.getText();
		selectionIndex = Arrays.asList(items).indexOf(typed);
		java.util.List<String> shown = new ArrayList<String>();
		for (String item : items) {
			if (item.toLowerCase().startsWith(typed.toLowerCase())) {
				shown.add(item);
			}
		}
		list.setItems(shown.toArray(new String[shown.size()]));
		list.select(0);
		dropDown(typed.length() > 0 && !shown.isEmpty());
	}

	private void keyPressed(Event e) {
		switch (e.keyCode) {
		case SWT.ARROW_DOWN:
		case SWT.ARROW_UP:
			if (isDropped()) {
				// An index past either end is ignored by the list.
				list.select(Math.max(0, list.getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1)));
				list.showSelection();
			} else {
				dropDown(true);
			}
			e.doit = false;
			break;
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if (isDropped()) {
				choose();
			}
			break;
		case SWT.ESC:
			dropDown(false);
			break;
		}
	}

	/** Takes the item chosen in the list into the text and closes the list. */
	private void choose() {
		int i = list.getSelectionIndex();
		if (i >= 0) {
			setText(list.getItem(i));
			text.setSelection(text.getCharCount());
		}
		dropDown(false);
	}
}
