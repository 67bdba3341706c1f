/*
 * Exercises FilteredCombo over four items in a fixed order: typing in its text field filters the
 * drop-down, arrow keys and Enter pick a match, and setText or setItems selects the item equal to
 * the text. Selection indexes refer to the full item list, not the filtered one.
 */
package org.brinorel.qms.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brinorel.qms.ui.model.HostFixture;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FilteredComboTest {

	private Shell shell;
	private FilteredCombo combo;

	@BeforeEach
	void setUp() {
		shell = HostFixture.newShell();
		combo = new FilteredCombo(shell, SWT.NONE);
		combo.setItems(new String[] { "Maine", "Alabama", "Texas", "Alaska" });
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * Key events go to the combo's text field, where the filtering listeners run.
	 */
	private void key(int keyCode) {
		Event e = new Event();
		e.keyCode = keyCode;
		combo.getTextField().notifyListeners(SWT.KeyDown, e);
	}

	@Test
	void typingFiltersTheListAndEnterTakesTheChosenItem() {
		// "AL" matches Alabama and Alaska regardless of case, so the list drops open with nothing
		// selected yet.
		combo.getTextField().setText("AL");
		assertTrue(combo.isTextModified());
		assertTrue(combo.isDropped());
		assertEquals(-1, combo.getSelectionIndex());

		// The list holds Alabama and Alaska only, so one step down from the first match is Alaska.
		key(SWT.ARROW_DOWN);
		key(SWT.CR);
		assertEquals("Alaska", combo.getText());
		// Alaska is at index 3 of the full list, although it was the second of the two matches.
		assertEquals(3, combo.getSelectionIndex());
		assertFalse(combo.isDropped());
		assertFalse(combo.isTextModified());

		combo.getTextField().setText("Alx");
		assertFalse(combo.isDropped(), "nothing matches, so the list stays closed");
	}

	@Test
	void setTextSelectsTheEqualItemOrNone() {
		int[] modified = new int[1];
		combo.addModifyListener(e -> modified[0]++);
		combo.setText("Texas");
		assertEquals(2, combo.getSelectionIndex());
		assertFalse(combo.isTextModified());
		assertFalse(combo.isDropped());
		assertEquals(1, modified[0], "listeners hear programmatic changes too");

		combo.setText("Utah");
		assertEquals(-1, combo.getSelectionIndex());
		combo.setItems(new String[] { "Utah" });
		assertEquals(0, combo.getSelectionIndex());
	}
}
