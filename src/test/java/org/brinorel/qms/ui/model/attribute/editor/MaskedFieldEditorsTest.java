/*
 * Drives the phone, SSN, ZIP, date, birth date and time field editors through a real SWT Text,
 * typing key by key or pasting at once. It compares the box text with the expected mask contents,
 * and the adapter value and formatStringValue with what was typed. A second pass attaches Phone
 * and SSN verify listeners to a bare Text and replaces the whole selection in one verify event, or
 * pastes past the end, to check that the mask survives.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.build;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.text;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Phone, SSN and ZIP, and what the verify listeners of every masked field accept and
 * refuse.
 */
class MaskedFieldEditorsTest {

	private static final IWidgetSettings SETTINGS = new DefaultSettings();
	/**
	 * -1 is not a display code used here: editor() takes it to mean a ZipEditor built directly.
	 */
	private static final int ZIP = -1;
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

	/** A fresh field editor of the given display code (or ZIP) bound to input. */
	private QMSFieldEditor editor(int code, DefaultValueAdapter input) {
		PropertyEditor pe;
		if (code == ZIP) {
			// The ZIP editor is not made by the factory here, so its label and input are set by
			// hand.
			pe = new ZipEditor(SETTINGS);
			pe.setLabelText("ZIP");
			pe.setInput(input);
		} else {
			// Other codes go through the six-argument factory overload with a named question.
			Question q = new Question();
			q.setName("Q1");
			q.setDescription("Field");
			pe = factory.createEditor(SETTINGS, code, "Field", input, false, q);
		}
		QMSFieldEditor fe = build(pe, shell);
		// type() inserts at the caret, so the caret goes to 0 to start typing at the first slot of
		// the mask.
		text(fe).setSelection(0);
		return fe;
	}

	@Test
	void phoneIsTypedIntoItsMaskAndGivesItsDigits() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		PhoneFieldEditor fe = (PhoneFieldEditor) editor(12, input);
		assertEquals("(   )   -    ", text(fe).getText());
		// Digits fill the blank slots and skip over the fixed punctuation: ten digits make
		// "(555)123-4567".
		assertEquals("(555)123-4567", type(text(fe), "5551234567"));
		assertEquals("(555)123-4567", input.getValue());
		// formatStringValue gives the phone's bare digits, whereas the SSN editor keeps its dashes
		// and the ZIP editor drops them.
		assertEquals("5551234567", fe.formatStringValue());
		// A value set on the adapter is written back into the box as given.
		input.setValue("(800)555-0100");
		assertEquals("(800)555-0100", text(fe).getText());
	}

	@Test
	void ssnIsTypedWithAutomaticDashes() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		SSNFieldEditor fe = (SSNFieldEditor) editor(11, input);
		assertEquals("   -  -    ", text(fe).getText());
		assertEquals("123-45-6789", type(text(fe), "123456789"));
		assertEquals("123-45-6789", input.getValue());
		assertEquals("123-45-6789", fe.formatStringValue());
		input.setValue("987-65-4321");
		assertEquals("987-65-4321", text(fe).getText());
	}

	@Test
	void zipTakesFiveOrNineDigits() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		ZipFieldEditor fe = (ZipFieldEditor) editor(ZIP, input);
		assertEquals("     -    ", text(fe).getText());
		assertEquals("12345-6789", type(text(fe), "123456789"));
		assertEquals("12345-6789", input.getValue());
		assertEquals("123456789", fe.formatStringValue());
		ZipFieldEditor five = (ZipFieldEditor) editor(ZIP, new DefaultValueAdapter());
		// Five digits fill only the first part and leave the four-digit tail blank.
		// formatStringValue then gives "12345" alone, without the dash.
		assertEquals("12345-    ", type(text(five), "12345"));
		assertEquals("12345", five.formatStringValue());
	}

	@Test
	void verifyListenersAcceptWellFormedInputAndRefuseMistakes() {
		// Refused keys leave their slot blank. For example, the date "02292001" is refused only at
		// the last digit, giving "02-29-200 ", "13" loses the 3 because no month starts 13, and
		// the time "24" loses the 4. Extra digits past the end of a phone or SSN are dropped. A
		// paste is accepted only as a whole and well-formed value, for example the pasted phone
		// "555-123-4567" is refused entirely. The birth date code 13 accepts "00-31-2000".
		Object[][] cases = {
				// display code, typed key by key (false) or pasted at once (true), input, box text
				{ 3, false, "02292000", "02-29-2000" }, { 3, false, "a", "  -  -    " },
				{ 3, false, "13", "1 -  -    " }, { 3, false, "0431", "04-3 -    " },
				{ 3, false, "02292001", "02-29-200 " },
				{ 13, false, "00312000", "00-31-2000" }, { 13, false, "-", "  -  -    " },
				{ 13, false, "13", "1 -  -    " }, { 13, false, "023", "02-  -    " },
				{ 13, true, "13-45-2020", "  -  -    " },
				{ 7, false, "2359", "23:59" }, { 7, false, "7", "  :  " }, { 7, false, "24", "2 :  " },
				{ 7, false, "0760", "07:0 " }, { 7, false, ":", "  :  " }, { 7, true, "12:30", "12:30" },
				{ 12, false, "55512345678", "(555)123-4567" }, { 12, false, "a", "(   )   -    " },
				{ 12, false, "(", "(   )   -    " }, { 12, true, "(555)123-4567", "(555)123-4567" },
				{ 12, true, "555-123-4567", "(   )   -    " }, { 12, true, "(555)123-4567 x1", "(   )   -    " },
				{ 11, false, "1234567890", "123-45-6789" }, { 11, false, "a", "   -  -    " },
				{ 11, false, "-", "   -  -    " }, { 11, true, "123 45 6789", "   -  -    " },
				{ ZIP, false, "12345", "12345-    " }, { ZIP, false, "1234a", "1234 -    " },
				{ ZIP, false, "-", "     -    " }, { ZIP, true, "12345-6789", "12345-6789" },
				{ ZIP, true, "12a45", "     -    " } };
		for (Object[] c : cases) {
			Text t = text(editor((int) c[0], new DefaultValueAdapter()));
			// A paste is one insert and therefore one verify event that the listener accepts or
			// refuses as a whole, whereas type() sends one event per character.
			if ((boolean) c[1]) {
				t.insert((String) c[2]);
			} else {
				type(t, (String) c[2]);
			}
			assertEquals(c[3], t.getText(), c[0] + " " + c[2]);
		}
	}

	@Test
	void phoneAndSsnKeepTheirMaskWhenAllIsReplacedOrAPasteRunsPastTheEnd() {
		Object[][] cases = {
				// listener, caret (-1: all selected), input, box text
				{ new PhoneVerifyListener(), -1, "5", "(5  )   -    " },
				{ new PhoneVerifyListener(), -1, "555", "(555)   -    " },
				{ new SSNVerifyListener(), -1, "12345", "123-45-    " },
				{ new PhoneVerifyListener(), 11, "1234", "(   )   -    " },
				{ new SSNVerifyListener(), 9, "1234", "   -  -    " } };
		for (Object[] c : cases) {
			Text t = new Text(shell, SWT.SINGLE);
			// The mask is set before the listener is attached, so this setText is never checked by
			// it.
			t.setText(c[0] instanceof SSNVerifyListener ? SSNVerifyListener.DEFAULT_VALUE : PhoneVerifyListener.DEFAULT_VALUE);
			t.addVerifyListener((VerifyListener) c[0]);
			if ((int) c[1] < 0) {
				// Typing or pasting over a selection, as one verify event (GTK sends a delete first).
				t.selectAll();
				// Event.start defaults to 0 and end is the full length, so the event replaces the
				// whole text. Replacing all with "5" puts it in the first digit slot, giving "(5
				// )   -    ".
				Event e = new Event();
				e.text = (String) c[2];
				e.end = t.getCharCount();
				t.notifyListeners(SWT.Verify, e);
			} else {
				// Inserting four digits at caret 11 of the phone mask, or 9 of the SSN mask, would
				// run past the end. The paste is refused and the blank mask stays.
				t.setSelection((int) c[1]);
				t.insert((String) c[2]);
			}
			assertEquals(c[3], t.getText(), c[2] + " at " + c[1]);
		}
	}
}
