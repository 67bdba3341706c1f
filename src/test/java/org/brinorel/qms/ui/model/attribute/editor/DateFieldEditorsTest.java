/*
 * Drives the date, birth-date, time and date-time editors that the factory builds for codes 3, 13,
 * 7 and 8, plus 17, 18 and 19 in the marker cases. The tests type into the masked text boxes, open
 * the calendar pop-up, and read back both the box text and the adapter value. Dates are shown and
 * stored as MM-dd-yyyy with dashes. A typed "-", "--" or "=" can become a marker, whose meaning
 * appears in a status text beside the box. Each test builds on a fresh shell that is disposed
 * after it.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.build;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.click;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.find;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.pickDay;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.text;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.type;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.typeFresh;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.whileOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Dates and times: what is shown and stored, the markers, and the calendar pop-up.
 */
class DateFieldEditorsTest {

	/**
	 * An empty date box: spaces for the digits, dashes at the two separators, ten characters in
	 * all.
	 */
	static final String DATE = "  -  -    ";
	private static final IWidgetSettings SETTINGS = new DefaultSettings();
	private final SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
	private Shell shell;

	@BeforeEach
	void setUp() {
		shell = HostFixture.newShell();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * The question name changes the marker rules ("A2520A1" accepts "=" where "Q1" does not), and
	 * caret 0 makes typing start at the first month digit.
	 */
	private QMSFieldEditor editor(int code, DefaultValueAdapter input, String questionName) {
		Question q = new Question();
		q.setName(questionName);
		q.setDescription("Onset");
		QMSFieldEditor fe = build(factory.createEditor(SETTINGS, code, "Onset", input, false, q), shell);
		text(fe).setSelection(0);
		return fe;
	}

	@Test
	void typedDateIsStoredWithItsDashes() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		DateFieldEditor fe = (DateFieldEditor) editor(3, input, "Q1");
		assertEquals(DATE, text(fe).getText());
		assertEquals("03-15-2024", type(text(fe), "03152024"));
		assertEquals("03-15-2024", input.getValue());
		// GregorianCalendar months start at 0, so month 2 with "03-15-2024" is March 15.
		assertEquals(new GregorianCalendar(2024, 2, 15).getTime(), fe.getDate());

		input.setValue("12-01-2023");
		assertEquals("12-01-2023", text(fe).getText());
	}

	/**
	 * Built without an input: on GTK the listener's own overwrite of a one-character marker
	 * passes through an empty text, which an input echoes back as the blank mask.
	 */
	@Test
	void markersShowNotAssessedOngoingOrSkipped() {
		// For example, "--" fills the box with eight dashes and shows "ongoing"; "-5" drops the
		// marker and keeps the 5 in its place; code 17 takes neither marker, and code 18 turns
		// "--" into a single "-".
		String[][] cases = {
				// code, question, typed, box text, status text
				{ "3", "Q1", "-", "-", "not assessed" }, { "3", "Q1", "--", "--------", "ongoing" },
				{ "3", "A2520A1", "=", "=", "vol. skipped" }, { "3", "Q1", "=", DATE, "" },
				{ "3", "Q1", "-5", " 5-  -    ", "" }, { "17", "A2520A1", "-", DATE, "" },
				{ "17", "A2520A1", "=", DATE, "" }, { "18", "Q1", "--", "-", "not assessed" },
				{ "19", "Q1", "-", "-", "" } };
		for (String[] c : cases) {
			DateFieldEditor fe = (DateFieldEditor) editor(Integer.parseInt(c[0]), null, c[1]);
			String row = String.join(" ", c);
			assertEquals(c[3], type(text(fe), c[2]), row);
			assertEquals(c[4], fe.getTextFieldNonAssessed().getText().trim(), row);
		}
	}

	@Test
	void markersNeedNoQuestion() {
		// With no question, code 3 treats "-" and "--" as Q1 does and refuses "=".
		String[][] cases = { { "-", "-", "not assessed" }, { "--", "--------", "ongoing" }, { "=", DATE, "" } };
		for (String[] c : cases) {
			DateFieldEditor fe = (DateFieldEditor) build(factory.createEditor(SETTINGS, 3, "Onset", null), shell);
			text(fe).setSelection(0);
			assertEquals(c[1], type(text(fe), c[0]), c[0]);
			assertEquals(c[2], fe.getTextFieldNonAssessed().getText().trim(), c[0]);
		}
	}

	/** A dash typed at a separator is refused; a year missing a middle digit is not complete yet. */
	@Test
	void dateTakesADashAtASeparatorAndABlankInTheYear() {
		DateFieldEditor fe = (DateFieldEditor) editor(3, new DefaultValueAdapter(), "Q1");
		Text t = text(fe);
		// The typed dash falls on the separator and is refused, so "152024" then fills day and
		// year.
		assertEquals("03-  -    ", type(t, "03-"));
		assertEquals("03-15-2024", type(t, "152024"));
		// Deleting index 8 blanks the third year digit; typing "1" at index 3 leaves day 15
		// unchanged, giving "03-15-20 4".
		t.setSelection(8, 9);
		t.insert("");
		t.setSelection(3);
		assertEquals("03-15-20 4", type(t, "1"));
		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()),
				calendar -> pickDay(calendar, "9"));
		// The incomplete year is not used: the picked 9 lands in March of the current year.
		assertEquals(new SimpleDateFormat("03-09-yyyy").format(new Date()), t.getText());
	}

	@Test
	void calendarHandsThePickedDayBack() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		DateFieldEditor fe = (DateFieldEditor) editor(3, input, "Q1");
		input.setValue("03-10-2024");
		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()),
				calendar -> pickDay(calendar, "15", ">"));
		assertEquals("04-15-2024", text(fe).getText());
		assertEquals("04-15-2024", input.getValue());
	}

	/** Opened on a blank date, so with no day selected, under a German default locale. */
	@Test
	void calendarTakesEnterWithNoDayAndAMonthInAnyLanguage() {
		// The default locale is saved and restored in finally, so later tests keep their own
		// locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMAN);
		try {
			DateFieldEditor fe = (DateFieldEditor) editor(3, new DefaultValueAdapter(), "Q1");
			whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()), calendar -> {
				Event enter = new Event();
				enter.character = SWT.CR;
				// Enter is sent with no day selected; the month and day picks that follow still
				// work.
				find(calendar, Label.class).get(0).getParent().notifyListeners(SWT.KeyDown, enter);
				Combo months = find(calendar, Combo.class).get(0);
				// Index 4 is the fifth month, so the result is 05-15 of the current year whatever
				// language the month names use.
				months.select(4);
				click(months);
				pickDay(calendar, "15");
			});
			assertEquals(new SimpleDateFormat("05-15-yyyy").format(new Date()), text(fe).getText());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void birthDateTakesUnknownMonthAndDay() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		Text t = text(editor(13, input, "Q1"));
		// "00" for month and day stands for unknown and is stored as typed.
		assertEquals("00-00-1950", type(t, "00001950"));
		assertEquals("00-00-1950", input.getValue());
		input.setValue("07-04-1950");
		assertEquals("07-04-1950", t.getText());
	}

	/** A pasted letter is refused; a year missing a middle digit is not complete yet. */
	@Test
	void birthDateRefusesALetterAndTakesABlankInTheYear() {
		BirthDateFieldEditor fe = (BirthDateFieldEditor) editor(13, new DefaultValueAdapter(), "Q1");
		Text t = text(fe);
		t.setSelection(6);
		// "19a" is refused as a whole, and the box stays the blank mask.
		t.insert("19a");
		assertEquals(DATE, t.getText());
		// After 07-04-1950 is typed, index 8 is blanked and "1" at index 3 makes the day 14:
		// "07-14-19 0".
		typeFresh(t, DATE, "07041950");
		t.setSelection(8, 9);
		t.insert("");
		t.setSelection(3);
		assertEquals("07-14-19 0", type(t, "1"));
		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()),
				calendar -> pickDay(calendar, "9"));
		assertEquals(new SimpleDateFormat("07-09-yyyy").format(new Date()), t.getText());
	}

	@Test
	void birthDateHasAPredefinedAnswerBox() {
		// The list is mutable; clearing it below takes "Not known" out of what the adapter offers.
		List<Object> answers = new ArrayList<>(List.of("Not known"));
		DefaultValueAdapter input = TextFieldEditorsTest.utdInput(answers);
		BirthDateFieldEditor fe = (BirthDateFieldEditor) editor(13, input, "Q1");
		Button box = find(shell, Button.class).get(0);
		assertEquals("Not known", box.getText());
		box.setSelection(true);
		click(box);
		assertEquals("Not known", input.getValue());
		// Ticking stores the answer text and disables the date box; unticking stores "" and
		// enables it again.
		assertFalse(text(fe).getEnabled());
		box.setSelection(false);
		click(box);
		assertEquals("", input.getValue());
		assertTrue(text(fe).getEnabled());
		answers.clear();
		input.setValue("07-04-1950");
		assertTrue(box.isDisposed(), "an answer the list no longer offers loses its box");
	}

	@Test
	void timeIsTypedAsHoursAndMinutes() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		Text t = text(editor(7, input, "Q1"));
		assertEquals("  :  ", t.getText());
		assertEquals("14:05", type(t, "1405"));
		assertEquals("14:05", input.getValue());
		t.setSelection(0);
		// "2" at index 0 would make hour 24, so it is refused and the text is unchanged.
		assertEquals("14:05", type(t, "2"), "no hour 24");
		t.setSelection(0);
		// The pasted "25" is refused whole.
		t.insert("25");
		assertEquals("14:05", t.getText(), "no hour 25");
	}

	/** The date box keeps its date, typed or picked, when the time box is left. */
	@Test
	void dateAndTimeAreStoredTogether() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		DateTimeFieldEditor fe = (DateTimeFieldEditor) editor(8, input, "Q1");
		Text date = fe.getTextField();
		Text time = fe.getTimeTextField();
		assertEquals(DATE, type(date, "="), "\"=\" is refused for a question not among the six");
		// "1" is taken, but "3" would make month 13 and is refused: "1 -  -    ".
		assertEquals("1 -  -    ", type(date, "13"));
		assertEquals("04-01-2024", typeFresh(date, DATE, "04012024"));
		assertEquals("08:30", typeFresh(time, "  :  ", "0830"));
		// FocusOut on the time box stores date and time as one value, "04-01-2024 08:30".
		time.notifyListeners(SWT.FocusOut, new Event());
		assertEquals("04-01-2024", date.getText());
		assertEquals("04-01-2024 08:30", input.getValue());

		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()),
				calendar -> pickDay(calendar, "9"));
		typeFresh(time, "  :  ", "1745");
		time.notifyListeners(SWT.FocusOut, new Event());
		// The pop-up kept April 2024 from the date box, so day 9 gives 04-09-2024.
		assertEquals("04-09-2024", date.getText());
		assertEquals("04-09-2024 17:45", input.getValue());

		// The stored value is split at the space into the date box and the time box.
		input.setValue("01-02-2023 04:05");
		assertEquals("01-02-2023", date.getText());
		assertEquals("04:05", time.getText());
		// With a year digit blanked, day 9 lands in January of the current year.
		date.setSelection(8, 9);
		date.insert("");
		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()),
				calendar -> pickDay(calendar, "9"));
		assertEquals(new SimpleDateFormat("01-09-yyyy").format(new Date()), date.getText());
	}

	@Test
	void calendarOpensOnTodayAtATimeTypedWithoutADate() {
		DateTimeFieldEditor fe = (DateTimeFieldEditor) editor(8, new DefaultValueAdapter(), "Q1");
		// A time with no date makes the pop-up open on today, showing this year and 11:00, and the
		// picked day keeps that time.
		assertEquals("11:00", type(fe.getTimeTextField(), "1100"));
		whileOpen(() -> fe.getImageControl().notifyListeners(SWT.MouseDown, new Event()), calendar -> {
			String year = new SimpleDateFormat("yyyy").format(new Date());
			assertEquals(List.of(year, "11:00"), find(calendar, Text.class).stream().map(Text::getText).toList());
			pickDay(calendar, "5");
		});
		assertEquals(new SimpleDateFormat("MM-05-yyyy").format(new Date()), text(fe).getText());
		assertEquals("11:00", fe.getTimeTextField().getText());
	}
}
