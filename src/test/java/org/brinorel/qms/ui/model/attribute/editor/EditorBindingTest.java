/*
 * Checks that SimplePropertyEditorFactory turns each display code into the expected editor and
 * field editor, for editable and read-only questions, and how an editor joins its value adapter,
 * its listeners and its cell editor. A value set on the editor is stored through the adapter, the
 * built Text follows it, and replacing the adapter clears the old one. Each test gets a fresh
 * shell from HostFixture and disposes it afterwards, so widgets built by one test never reach the
 * next.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import static org.brinorel.qms.ui.model.attribute.editor.ChoiceEditorsTest.SETTINGS;
import static org.brinorel.qms.ui.model.attribute.editor.ChoiceEditorsTest.choices;
import static org.brinorel.qms.ui.model.attribute.editor.ChoiceEditorsTest.offering;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The plumbing every editor rests on: the factory's choice of editor, the binding of an editor to
 * its input, and the cell editors.
 */
class EditorBindingTest {

	/**
	 * JUnit Jupiter makes a new test instance for each test method by default, so each test starts
	 * with its own factory.
	 */
	private final SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
	private Shell shell;

	@BeforeEach
	void setUp() {
		shell = HostFixture.newShell();
	}

	@AfterEach
	void tearDown() {
		// Disposing the shell also disposes every field editor control the test built into it.
		shell.dispose();
	}

	@Test
	void eachDisplayCodeGivesItsEditorAndFieldEditor() {
		// Each row is display code, editor class, field editor class. Codes 4 and 10 share the
		// string editors, 14 and 16 the display text editors, and 3, 17 and 20 the date editors.
		// Codes 18 and 19 are not listed.
		Object[][] editable = { { 0, RadioArrayEditor.class, RadioArrayFieldEditor.class },
				{ 1, MultipleChoiceEditor.class, MultipleChoiceFieldEditor.class },
				{ 2, ComboBoxEditor.class, ComboBoxFieldEditor.class }, { 3, DateEditor.class, DateFieldEditor.class },
				{ 4, StringEditor.class, StringFieldEditorEx.class }, { 5, NoteEditor.class, NoteFieldEditor.class },
				{ 6, ListEditor.class, ListFieldEditor.class }, { 7, TimeEditor.class, TimeFieldEditor.class },
				{ 8, DateTimeEditor.class, DateTimeFieldEditor.class }, { 9, GridEditor.class, GridFieldEditor.class },
				{ 10, StringEditor.class, StringFieldEditorEx.class }, { 11, SSNEditor.class, SSNFieldEditor.class },
				{ 12, PhoneEditor.class, PhoneFieldEditor.class },
				{ 13, BirthDateEditor.class, BirthDateFieldEditor.class },
				{ 14, DisplayTextEditor.class, DisplayTextFieldEditor.class },
				{ 15, MultipleChoiceEditor2d.class, MultipleChoiceFieldEditor2d.class },
				{ 16, DisplayTextEditor.class, DisplayTextFieldEditor.class },
				{ 17, DateEditor.class, DateFieldEditor.class }, { 20, DateEditor.class, DateFieldEditor.class },
				{ 21, MultipleChoiceEditorSkip.class, MultipleChoiceFieldEditorSkip.class } };
		// With the read-only flag, only codes 1, 9, 15 and 21 get read-only variants. Code 99
		// still yields a string editor through this six-argument overload, whereas the shorter
		// overload at the end gives null for it.
		Object[][] readOnly = { { 1, MultipleChoiceEditorReadOnly.class, MultipleChoiceFieldEditorReadOnly.class },
				{ 9, GridEditorReadOnly.class, GridFieldEditorReadOnly.class },
				{ 15, MultipleChoiceEditor2dReadOnly.class, MultipleChoiceFieldEditor2dReadOnly.class },
				{ 21, MultipleChoiceEditorSkipReadOnly.class, MultipleChoiceFieldEditorSkipReadOnly.class },
				{ 99, StringEditor.class, StringFieldEditorEx.class } };
		// The read-only flag passed to the factory is just whether the current table is the
		// readOnly array, compared by identity.
		for (Object[][] table : new Object[][][] { editable, readOnly }) {
			for (Object[] row : table) {
				Question q = new Question();
				// The choice codes 1, 15 and 21 get a choices() input, and every other code gets
				// offering().
				DefaultComboBoxValueAdapter input = List.of(1, 15, 21).contains(row[0]) ? choices() : offering();
				input.setModelObject(q);
				// The question passed here is what the field editor must hand back from
				// getQuestion below.
				PropertyEditor pe = factory.createEditor(SETTINGS, (int) row[0], "Label", input, table == readOnly, q);
				assertSame(row[1], pe.getClass(), "code " + row[0]);
				// The field editor takes both its label and its question from the property editor,
				// as the next two asserts check.
				QMSFieldEditor fe = pe.getFieldEditor(shell);
				assertSame(row[2], fe.getClass(), "code " + row[0]);
				assertEquals("Label", fe.getLabelText());
				assertSame(q, fe.getQuestion());
			}
		}
		// A display-only question forces the read-only variant even though the read-only argument
		// below is false.
		Question displayOnly = new Question();
		displayOnly.setDisplayOnly(true);
		assertSame(MultipleChoiceEditorReadOnly.class,
				factory.createEditor(SETTINGS, 1, "Label", choices(), false, displayOnly).getClass());
		// The four-argument overload has no fallback for an unknown code and returns null.
		assertNull(factory.createEditor(SETTINGS, 99, "Label", offering()));
	}

	@Test
	void editorValueGoesThroughItsInputAndTheFieldEditorFollowsIt() {
		List<String> events = new ArrayList<String>();
		// Records the order of notifications, so the final assert can show which calls fire which
		// events.
		IPropertyEditorListener listener = new IPropertyEditorListener() {
			public void inputChangeEvent(PropertyEditorEvent e) {
				events.add("input");
			}

			public void valueChangeEvent(PropertyEditorEvent e) {
				events.add("value");
			}
		};
		DefaultValueAdapter input = new DefaultValueAdapter();
		PropertyEditor pe = factory.createEditor(SETTINGS, 4, "Name", input);
		pe.addPropertyEditorListener(listener);
		// setValue writes into the adapter, which the editor then reads back. This call fires the
		// one value event recorded.
		pe.setValue("Ann");
		assertEquals("Ann", input.getValue());
		assertEquals("Ann", pe.getValue());

		// The second control returned by getControls holds the text box, and find walks it
		// recursively for Text widgets.
		Text text = FieldEditorSupport.find(pe.getFieldEditor(shell).getControls(shell)[1], Text.class).get(0);
		assertEquals("Ann", text.getText());
		// Editing the widget updates the editor's value but adds no entry to events, as the final
		// assert shows.
		text.setText("Bob");
		assertEquals("Bob", pe.getValue());

		// Replacing the input empties the old adapter to "" and fires the input event, which is
		// recorded after the value event.
		pe.setInput(new DefaultValueAdapter());
		assertEquals("", input.getValue(), "the replaced input is disposed");
		assertEquals(List.of("value", "input"), events);
	}

	@Test
	void theSameInputSetAgainStaysLiveAndEachListenerHearsOfAChange() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		PropertyEditor pe = factory.createEditor(SETTINGS, 4, "Name", input);
		pe.setValue("Ann");
		// Setting the same adapter again must not dispose it, otherwise the value would drop from
		// "Ann" to "".
		pe.setInput(input);
		assertEquals("Ann", pe.getValue());

		List<Integer> heard = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			// The anonymous listener needs an effectively final copy of the loop counter.
			int n = i;
			pe.addPropertyEditorListener(new IPropertyEditorListener() {
				public void inputChangeEvent(PropertyEditorEvent e) {
				}

				public void valueChangeEvent(PropertyEditorEvent e) {
					// Each listener hears one change only.
					heard.add(n);
					// Each listener removes itself while being notified, and all three must still
					// be heard in order 0, 1, 2. Removal during dispatch must not skip the
					// listener after it.
					pe.removePropertyEditorListener(this);
				}
			});
		}
		pe.setValue("Bob");
		assertEquals(List.of(0, 1, 2), heard);
	}

	@Test
	void cellEditorsOfferTheAnswers() {
		DefaultComboBoxValueAdapter input = offering("Red", "Green");
		CellEditor combo = factory.createEditor(SETTINGS, 2, "Colour", input).getCellEditor(shell);
		assertSame(ComboBoxCellEditorEx.class, combo.getClass());
		// The combo cell editor's value is an index into the offered answers, so 1 selects
		// "Green".
		combo.setValue(1);
		assertEquals("Green", ((CCombo) combo.getControl()).getText());
		assertArrayEquals(new String[] { "Red", "Green" }, ((ComboBoxCellEditorEx) combo).getItems());

		// The radio-array code 0 also gets a combo cell editor, but it offers no items even from
		// the same input.
		assertEquals(0, ((ComboBoxCellEditorEx) factory.createEditor(SETTINGS, 0, "Smoker", input)
				.getCellEditor(shell)).getItems().length);
		// A CheckBoxEditor built directly offers the two strings "true" and "false".
		assertArrayEquals(new String[] { "true", "false" },
				((CheckBoxCellEditorEx) new CheckBoxEditor(SETTINGS).getCellEditor(shell)).getItems());
		assertSame(DialogCellEditorEx.class, factory.createEditor(SETTINGS, 5, "Note", input).getCellEditor(shell)
				.getClass());
		assertSame(TextCellEditor.class, factory.createEditor(SETTINGS, 4, "Name", input).getCellEditor(shell)
				.getClass());
		// An editor with no cell editor of its own edits its value as text; the time editor has none.
		assertSame(TextCellEditor.class, factory.createEditor(SETTINGS, 3, "Date", input).getCellEditor(shell)
				.getClass());
		// The time editor's cell editor is null, unlike the date editor above, which falls back to
		// a text cell editor.
		assertNull(factory.createEditor(SETTINGS, 7, "Time", input).getCellEditor(shell));
	}

	@Test
	void fieldEditorIsJoinedOnlyWithAnInputAndOnlyOnce() {
		// The time editor is never given an input, yet building its controls must work and keep
		// the required flag.
		TimeEditor time = new TimeEditor(SETTINGS);
		time.setLabelText("");
		time.setRequired(true);
		QMSFieldEditor unbound = time.getFieldEditor(shell);
		unbound.getControls(shell);
		assertTrue(unbound.isRequired());

		DefaultComboBoxValueAdapter input = choices("A");
		QMSFieldEditor fe = factory.createEditor(SETTINGS, 1, "Symptoms", input).getFieldEditor(shell);
		// Only getFieldEditor on an editor with an input registers the field editor, and exactly
		// once, as a value change listener of the adapter. It also becomes the adapter's field
		// editor.
		assertEquals(1, input.getValueChangeListener().length, "the field editor listens once");
		assertSame(fe, input.getFieldEditor());
		// Disposing the field editor removes its listener from the adapter again.
		fe.dispose();
		assertEquals(0, input.getValueChangeListener().length);
	}
}
