/*
 * Builds the text-like field editors into a real shell and acts on them as a user would, through
 * FieldEditorSupport, then checks the Text, label, buttons and the bound DefaultValueAdapter. The
 * helpers make a named question with a required flag, an adapter preloaded with a value, and an
 * adapter that offers predefined answers through IListContentProvider. One test switches on an
 * accessibility label layout through session attributes and clears them in a finally block, so
 * later tests see the default layout.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.build;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.click;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.enter;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.find;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.text;
import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.whileOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.session.ISession;
import org.brinorel.qms.session.SessionManager;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The text-like field editors, the text with a button, and the label layouts.
 */
class TextFieldEditorsTest {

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
	 * The required flag is stored as Decision.TRUE or Decision.FALSE, not as a boolean.
	 */
	static Question question(String description, boolean required) {
		Question q = new Question();
		q.setName("Q1");
		q.setDescription(description);
		q.setRequired(required ? Decision.TRUE : Decision.FALSE);
		return q;
	}

	static DefaultValueAdapter input(Object value) {
		DefaultValueAdapter input = new DefaultValueAdapter();
		input.setValue(value);
		return input;
	}

	@Test
	void labelShowsTextInBoldWhileRequired() {
		PropertyEditor pe = factory.createEditor(SETTINGS, 4, "Name", input(""));
		pe.setRequired(true);
		QMSFieldEditor fe = build(pe, shell);
		// The first child of the label composite is the Label itself.
		Label label = (Label) ((Composite) fe.getLabelComposite()).getChildren()[0];
		assertEquals("Name", label.getText());
		assertEquals(SETTINGS.getFont("Label.Font.Bold"), label.getFont());

		// The font follows the required flag live, and relabelling changes the text of the same
		// Label widget.
		fe.setRequired(false);
		fe.setLabelText("Full name");
		assertEquals(SETTINGS.getFont("Label.Font"), label.getFont());
		assertEquals("Full name", label.getText());

		fe.setEnabled(false);
		assertFalse(text(fe).getEnabled());
		// A disabled text also takes the settings' disabled background colour.
		assertEquals(SETTINGS.getColor("Text.Background.Disabled"), text(fe).getBackground());
	}

	@Test
	void freeTextShowsTheValueAndStoresItTrimmed() {
		DefaultValueAdapter input = input("Ann");
		Text t = text(build(factory.createEditor(SETTINGS, 10, "Name", input), shell));
		assertEquals("Ann", t.getText());

		// The stored value is trimmed, and the box is rewritten with the trimmed text too.
		t.setText("  Bob Ray ");
		assertEquals("Bob Ray", input.getValue());
		assertEquals("Bob Ray", t.getText());
		input.setValue("Cy");
		assertEquals("Cy", t.getText());
	}

	/** An input offering the given predefined answers. */
	static DefaultValueAdapter utdInput(List<Object> answers) {
		// Reports itself as UTD and returns the given answers for any element, which makes the
		// string editor draw a checkbox per answer.
		return new DefaultValueAdapter() {
			@Override
			public boolean isUTD() {
				return true;
			}

			@Override
			public Object getAdapter(Class adapter) {
				if (adapter == IListContentProvider.class) {
					// The cast gives the lambda its target type, since getAdapter returns Object.
					return (IListContentProvider) element -> answers.toArray();
				}
				return super.getAdapter(adapter);
			}
		};
	}

	@Test
	void predefinedAnswerIsTickedUnderTheText() {
		DefaultValueAdapter input = utdInput(List.of("UTD"));
		QMSFieldEditor fe = build(factory.createEditor(SETTINGS, 4, "Name", input), shell);
		// The only Button in the shell is the checkbox for the single predefined answer.
		Button utd = find(shell, Button.class).get(0);
		assertEquals("UTD", utd.getText());

		// click() only fires a Selection event and does not toggle the box, so the state is set by
		// hand first.
		utd.setSelection(true);
		click(utd);
		assertEquals("UTD", input.getValue());
		// Ticking stores the answer, clears the text and disables it. Unticking stores "" and
		// enables it again.
		assertEquals("", text(fe).getText());
		assertFalse(text(fe).getEnabled());

		utd.setSelection(false);
		click(utd);
		assertEquals("", input.getValue());
		assertTrue(text(fe).getEnabled());

		// "utd" matches "UTD" ignoring case, which disables the text, but the box is ticked only
		// on an exact match.
		input.setValue("utd");
		assertFalse(text(fe).getEnabled(), "a predefined answer in another case");
		assertFalse(utd.getSelection(), "its box is ticked only on an exact match");

		// A masked field writes its blank mask while it is built, which the input echoes back
		// before the boxes' panel exists: its box is drawn all the same.
		Shell masked = new Shell(shell);
		// A separate child shell keeps find() to this editor's widgets.
		build(factory.createEditor(SETTINGS, 12, "Phone", utdInput(List.of("UTD"))), masked);
		assertEquals("UTD", find(masked, Button.class).get(0).getText());
	}

	@Test
	void noteIsMultiLineUpTo4000CharactersAndHasANoteDialog() {
		DefaultValueAdapter input = input("first line");
		PropertyEditor pe = factory.createEditor(SETTINGS, 5, "Note", input);
		Text t = text(build(pe, shell));
		assertEquals("first line", t.getText());
		assertTrue((t.getStyle() & SWT.MULTI) != 0);
		t.setText("one\ntwo");
		assertEquals("one\ntwo", input.getValue());
		// A 4001-character setText is refused outright, leaving the previous text, not a value cut
		// down to 4000 characters.
		t.setText("x".repeat(4001));
		assertEquals("one\ntwo", t.getText(), "a note has at most 4000 characters");

		CellEditor cell = pe.getCellEditor(shell);
		cell.setValue("old");
		// Clicking the cell editor's button opens a modal note dialog, and whileOpen runs the step
		// inside it. Pressing Enter in the dialog commits "new" and closes it, otherwise whileOpen
		// fails the test after 5 s.
		whileOpen(() -> click(find(cell.getControl(), Button.class).get(0)), dialog -> {
			assertEquals("Note", dialog.getText());
			Text note = find(dialog, Text.class).get(0);
			assertTrue((note.getStyle() & SWT.MULTI) != 0);
			assertEquals("old", note.getText());
			note.setText("new");
			enter(note);
		});
		assertEquals("new", cell.getValue());
	}

	@Test
	void passwordIsEchoedAsStars() {
		DefaultValueAdapter input = input("");
		PasswordEditor pe = new PasswordEditor(SETTINGS);
		pe.setLabelText("Password");
		pe.setInput(input);
		Text t = text(build(pe, shell));
		assertEquals('*', t.getEchoChar());
		t.setText("s3cret");
		assertEquals("s3cret", input.getValue());
	}

	@Test
	void displayTextShowsTheLabelBesideAPanelOfTwoOrOneColumns() {
		// Display.getValue() is the display code the factory takes. DISPLAYTEXT2 must lay out two
		// columns and DISPLAYTEXT one.
		for (Display type : new Display[] { Display.DISPLAYTEXT2, Display.DISPLAYTEXT }) {
			Question q = question("Read this", false);
			q.setDisplayType(type);
			QMSFieldEditor fe = factory.createEditor(SETTINGS, type.getValue(), "Read this", input(""), false, q)
					.getFieldEditor(shell);
			// controls[0] is the label composite, and controls[1] is the panel whose GridLayout
			// column count is checked.
			Control[] controls = fe.getControls(shell);
			assertEquals("Read this", ((Label) ((Composite) controls[0]).getChildren()[0]).getText());
			assertEquals(type == Display.DISPLAYTEXT2 ? 2 : 1,
					((GridLayout) ((Composite) controls[1]).getLayout()).numColumns);
			// The question is not required, so an empty display text is still valid.
			assertTrue(fe.isValid());
		}
	}

	@Test
	void textEditorsLoadDefaultsFillAGridAndTakeTheirEditableFlag() {
		// As on a preference page: the defaults may load before the text exists.
		StringFieldEditor fe = new StringFieldEditor(SETTINGS);
		// loadDefault runs before any control exists and must still record that the default is
		// shown.
		fe.setPreferenceStore(new PreferenceStore());
		fe.setPreferenceName("name");
		fe.loadDefault();
		assertTrue(fe.presentsDefaultValue());

		Composite page = new Composite(shell, SWT.NONE);
		page.setLayout(new GridLayout(3, false));
		// In a three-column grid the label takes one cell and the bordered text wrapper spans the
		// other two. adjustForNumColumns(4) widens the span to 3.
		fe.fillIntoGrid(page, 3);
		GridData gd = (GridData) fe.getTextControl().getLayoutData();
		assertEquals(2, gd.horizontalSpan, "the bordered wrapper spans the rest of the row");
		fe.adjustForNumColumns(4);
		assertEquals(3, gd.horizontalSpan);

		// The second constructor argument true gives an editable text.
		StringFieldEditorEx editable = new StringFieldEditorEx(SETTINGS, true);
		editable.getControls(shell);
		assertTrue(editable.getTextField().getEditable());
	}

	@Test
	void buttonPutsTheEditorsDialogValueInTheText() {
		DefaultValueAdapter input = input("old");
		// openDialogBox is overridden to return a fixed value without opening a dialog, so
		// clicking the button can run headless.
		StringButtonEditor pe = new StringButtonEditor(SETTINGS) {
			@Override
			public Object openDialogBox(Control cellEditorWindow) {
				return "picked";
			}
		};
		pe.setLabelText("Code");
		pe.setInput(input);
		QMSFieldEditor fe = build(pe, shell);
		// Building the field editor stores it in the editor's buttonFieldEditor field.
		assertSame(fe, pe.buttonFieldEditor);
		assertEquals("old", text(fe).getText());

		click(find(shell, Button.class).get(0));
		assertEquals("picked", text(fe).getText());
		assertEquals("picked", input.getValue());
	}

	@Test
	void section508LayoutShowsTheLabelInAReadOnlyWrappedText() {
		// Both session attributes, together with the active part QMSFieldEditor.ID, switch the
		// label to the read-only text layout.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		HostFixture.activatePart(QMSFieldEditor.ID);
		session.setAttribute("508OpeningAssessment", "A1");
		session.setAttribute("enable508features", "true");
		try {
			// Forty "word " pieces trimmed make 199 characters, with a space every fifth
			// character. The first space at or after 140 is at 144, so the text breaks after 29
			// words and 11 words follow.
			String label = "word ".repeat(40).trim();
			PropertyEditor pe = factory.createEditor(SETTINGS, 4, label, input(""), false, question(label, true));
			pe.setRequired(true);
			Control[] parts = ((Composite) build(pe, shell).getLabelComposite()).getChildren();
			// The Label is left empty, and the read-only Text beside it carries the wrapped
			// question text in bold.
			assertEquals("", ((Label) parts[0]).getText());
			Text text = (Text) parts[1];
			assertTrue((text.getStyle() & SWT.READ_ONLY) != 0);
			int wrap = label.indexOf(' ', 140);
			assertEquals(label.substring(0, wrap) + "\n" + label.substring(wrap + 1), text.getText());
			assertEquals(SETTINGS.getFont("Label.Font.Bold"), text.getFont());

			// Changing only the case of the flag turns the layout off, so the plain Label shows
			// "Name".
			session.setAttribute("enable508features", "TRUE");
			parts = ((Composite) build(factory.createEditor(SETTINGS, 4, "Name", input("")), shell)
					.getLabelComposite()).getChildren();
			assertEquals("Name", ((Label) parts[0]).getText(), "only exactly \"true\" switches it on");
		} finally {
			// Clearing the attributes and restoring the test part keeps the 508 layout from
			// reaching other tests.
			session.setAttribute("508OpeningAssessment", null);
			session.setAttribute("enable508features", null);
			HostFixture.activatePart("test.part");
		}
	}

	@Test
	void screenReaderNamesTellTheQuestionAndWhetherItIsRequired() {
		// The description is trimmed, and " required field" is added for a required question only.
		assertEquals("Your name required field", build(
				factory.createEditor(SETTINGS, 4, "Name", input(""), false, question(" Your name", true)), shell)
				.getAccessibleDescription());
		assertEquals("Your name", build(
				factory.createEditor(SETTINGS, 4, "Name", input(""), false, question("Your name ", false)), shell)
				.getAccessibleDescription());
		// The date editor has its own description, which adds " - not assessed" to the trimmed
		// question text.
		DateFieldEditor date = (DateFieldEditor) build(
				factory.createEditor(SETTINGS, 3, "Onset", input(""), false, question("Onset", false)), shell);
		assertEquals("Onset - not assessed", date.getNonAssesedAccessibleDescription());
	}
}
