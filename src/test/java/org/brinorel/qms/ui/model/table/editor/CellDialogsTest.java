/*
 * Tests the grid's cell editors that open a pop-up dialog from a button: each test presses the
 * button inside the editor's control, drives the dialog while it is open and then reads the
 * editor's value. OK stores what was entered, Cancel keeps the previous value, and the last test
 * covers the inline text cell, which opens no dialog. Every editor is built on a shell created
 * before each test and disposed after it.
 */
package org.brinorel.qms.ui.model.table.editor;

import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.click;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.enter;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.find;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.pickDay;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.type;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.whileOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Consumer;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pop-up dialogs of the grid cells, opened by the cell editor's button.
 */
class CellDialogsTest {

	private Shell shell;

	@BeforeEach
	void setUp() {
		shell = HostFixture.newShell();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/** Presses the cell's button and runs step in the dialog it opens. */
	private static void edit(CellEditor cell, Consumer<Shell> step) {
		// The first Button inside the editor's control is the one that opens its dialog.
		whileOpen(() -> click(find(cell.getControl(), Button.class).get(0)), step);
	}

	private static Button button(Shell dialog, String text) {
		// Mnemonic ampersands are removed before comparing labels; get() fails the test when no
		// button has the text.
		return find(dialog, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst()
				.get();
	}

	/** Opens the calendar from the first label that opens it and picks day 15 there. */
	private static void pickFifteenth(Label calendarLabel) {
		whileOpen(() -> calendarLabel.notifyListeners(SWT.MouseDown, new Event()), cal -> pickDay(cal, "15"));
	}

	@Test
	void textDialogTakesTypedTextOrAPredefinedAnswer() {
		TextDialogCellEditor cell = new TextDialogCellEditor(shell, new String[] { "UTD" }, "Name");
		cell.setValue("old");
		edit(cell, dialog -> {
			assertEquals("Name", dialog.getText());
			Text text = find(dialog, Text.class).get(0);
			assertEquals("old", text.getText());
			text.setText("new\r\n");
			enter(text);
		});
		assertEquals("new", cell.getValue());

		edit(cell, dialog -> {
			Button utd = button(dialog, "UTD");
			utd.setFocus();
			// The selection is set by hand before the click so that the button's listener sees it
			// checked.
			utd.setSelection(true);
			click(utd);
			assertFalse(find(dialog, Text.class).get(0).getEnabled());
			click(button(dialog, "OK"));
		});
		assertEquals("UTD", cell.getValue());

		edit(cell, dialog -> {
			find(dialog, Text.class).get(0).setText("dropped");
			click(button(dialog, "Cancel"));
		});
		assertEquals("UTD", cell.getValue());
	}

	@Test
	void dateDialogTakesATypedOrPickedDate() {
		// The session attribute is set for this test and cleared in the finally block so later
		// tests do not inherit it.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("enable508features", "false");
		try {
			Question question = new Question();
			question.setName("Q1");
			question.setShortdescription("Onset");
			CellEditor cell = CellEditorFactory.createCellEditor(new Table(shell, SWT.NONE), Display.DATE, question, null);
			edit(cell, dialog -> {
				Text text = find(dialog, Text.class).get(0);
				// A refused character leaves the empty mask in place, while eight digits fill it
				// as month, day and year.
				assertEquals("  -  -    ", type(text, "="), "\"=\" is refused for a column not among the six");
				assertEquals("03-10-2024", type(text, "03102024"));
				// The calendar opens from the first label that carries an image; picking day 15
				// keeps the typed month and year.
				pickFifteenth(find(dialog, Label.class).stream().filter(l -> l.getImage() != null).findFirst().get());
				assertEquals("03-15-2024", text.getText());
				click(button(dialog, "OK"));
			});
			assertEquals("03-15-2024", cell.getValue());
		} finally {
			session.setAttribute("enable508features", null);
		}
	}

	@Test
	void dateTimeDialogStoresThePickedDateAndTimeInItsOwnRow() {
		Question question = new Question();
		question.setShortdescription("Visit");
		Answer notKnown = new Answer();
		notKnown.setName("Not known");
		notKnown.setDescription("Not known");
		question.getAnswer().add(notKnown);
		CellEditor cell = new DateTimeDialogCellEditor(shell, question);
		edit(cell, dialog -> {
			assertEquals("Visit", dialog.getText());
			pickFifteenth(find(dialog, Label.class).stream().filter(l -> (l.getStyle() & SWT.RIGHT) != 0)
					.findFirst().get());
			click(button(dialog, "OK"));
		});
		String value = (String) cell.getValue();
		// The expected date is day 15 of the current month, since the calendar opens on today's
		// month; the time is only checked for its two-digit pattern.
		String day = LocalDate.now().withDayOfMonth(15).format(DateTimeFormatter.ofPattern("MM-dd-yyyy"));
		assertTrue(value.matches(day + " \\d\\d:\\d\\d"), value);

		edit(cell, dialog -> {
			assertEquals(day, find(dialog, Text.class).get(0).getText());
			// The value has the date at positions 0 to 9 and a space at 10, so substring(11) is
			// the time.
			assertEquals(value.substring(11), find(dialog, Text.class).get(1).getText());
			click(button(dialog, "Cancel"));
		});
		assertEquals(value, cell.getValue());

		// Another row's cell starts empty, and its predefined answer is a box under the text.
		CellEditor other = new DateTimeDialogCellEditor(shell, question);
		edit(other, dialog -> click(button(dialog, "OK")));
		assertEquals(DateTimeDialogCellEditor.DEFAULT_VALUE, other.getValue());
		edit(other, dialog -> {
			Button box = button(dialog, "Not known");
			box.setSelection(true);
			click(box);
			click(button(dialog, "OK"));
		});
		assertEquals("Not known", other.getValue());
	}

	@Test
	void listDialogGivesTheSelectedStrings() {
		// Setting the value preselects "B"; after "A" and "C" are chosen and OK pressed, the value
		// is exactly that array and the cell's label reads "Entered", and Cancel leaves the array
		// unchanged.
		ListDialogCellEditor cell = new ListDialogCellEditor(shell, new String[] { "A", "B", "C" }, "Pick");
		cell.setValue(new String[] { "B" });
		edit(cell, dialog -> {
			List list = find(dialog, List.class).get(0);
			assertArrayEquals(new String[] { "B" }, list.getSelection());
			list.setSelection(new String[] { "A", "C" });
			click(button(dialog, "OK"));
		});
		assertArrayEquals(new String[] { "A", "C" }, (String[]) cell.getValue());
		assertEquals("Entered", find(cell.getControl(), Label.class).get(0).getText());

		edit(cell, dialog -> click(button(dialog, "Cancel")));
		assertArrayEquals(new String[] { "A", "C" }, (String[]) cell.getValue());
	}

	/** The inline text cell fills its cell, applies no more often once activated again, and lets its shell close. */
	@Test
	void textFieldCellFillsItsCellAndLetsItsShellClose() {
		// The text field must fill the editor's control once laid out at 200 pixels wide, and a
		// focus loss must apply the value as often after a second activation as after the first.
		TextFieldCellEditor cell = new TextFieldCellEditor(new Table(shell, SWT.NONE), new String[0], "Name");
		Composite control = (Composite) cell.getControl();
		cell.getTextEntryField().setText("Acme");
		control.setBounds(0, 0, 200, 30);
		control.layout(true);
		assertEquals(200, cell.getTextEntryField().getSize().x);

		int[] applied = { 0 };
		cell.addListener(new ICellEditorListener() {
			public void applyEditorValue() {
				applied[0]++;
			}

			public void cancelEditor() {
			}

			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
			}
		});
		int[] perFocusLoss = new int[2];
		for (int i = 0; i < 2; i++) {
			applied[0] = 0;
			cell.setFocus();
			// Each loop run activates the editor again and then loses focus, counting how many
			// times the value is applied.
			cell.getTextEntryField().notifyListeners(SWT.FocusOut, new Event());
			perFocusLoss[i] = applied[0];
		}
		assertEquals(perFocusLoss[0], perFocusLoss[1], "a second activation adds no listener");

		// The shell must close and dispose even though the cell editor's control sits on a table
		// inside it.
		shell.close();
		assertTrue(shell.isDisposed());
	}
}
