/*
 * Builds each answer-picking editor over a combo-box adapter whose content provider returns a
 * fixed array. It drives the SWT controls by setting selections and sending events, and checks two
 * things: the shown state follows adapter.setValue, and a click or pick is written back to the
 * adapter. In these tests the factory codes select the editor: 0 radio buttons, 1 and 15 check
 * boxes, 21 a skip choice, 2 a drop-down and 6 a list. Each test gets a fresh shell that is
 * disposed afterwards, so find never sees controls left over from another test.
 */
package org.brinorel.qms.ui.model.attribute.editor;

import static org.brinorel.qms.ui.model.attribute.editor.FieldEditorSupport.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.IModelObject;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.brinorel.qms.ui.widget.FilteredCombo;
import org.brinorel.qms.ui.widget.IWidgetSettings;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The answer-picking editors as the host builds them: an input adapter, the factory (or the editor
 * itself where the factory has no code for it), getFieldEditor, then getControls. The host loads
 * values into the adapter after the controls exist, as adapter.setValue does here.
 */
class ChoiceEditorsTest {

	static final IWidgetSettings SETTINGS = new DefaultSettings();

	/**
	 * JUnit 5 makes a new test instance for each test method, so every test gets its own factory.
	 */
	private final SimplePropertyEditorFactory factory = new SimplePropertyEditorFactory();
	private Shell shell;

	@BeforeEach
	void setUp() {
		// newShell calls HostFixture.start first, so the Display and the plug-ins exist before any
		// control is made.
		shell = HostFixture.newShell();
	}

	@AfterEach
	void tearDown() {
		// Disposing the shell disposes every control the test built on it.
		shell.dispose();
	}

	/** An adapter offering the given answers, as the host's adapters do. */
	static DefaultComboBoxValueAdapter offering(Object... elements) {
		// Only the content provider is overridden: getElements returns the given array as is,
		// whatever the input element.
		return new DefaultComboBoxValueAdapter() {
			@Override
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					@Override
					public Object[] getElements(Object inputElement) {
						return elements;
					}
				};
			}
		};
	}

	/** A multiple-choice adapter: it offers ChoiceLights and holds a ChoiceLight[]. */
	static DefaultComboBoxValueAdapter choices(String... names) {
		// Each ChoiceLight is made once, so every call to getElements hands back the same objects.
		ChoiceLight[] offered = new ChoiceLight[names.length];
		for (int i = 0; i < names.length; i++) {
			offered[i] = new ChoiceLight(names[i]);
		}
		return new DefaultComboBoxValueAdapter() {
			@Override
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					@Override
					public Object[] getElements(Object inputElement) {
						return offered;
					}
				};
			}

			@Override
			public Object defaultEmptyValue() {
				return new ChoiceLight[0];
			}
		};
	}

	/** Elements are answer codes; the label provider shows their descriptions. */
	static DefaultComboBoxValueAdapter redAndGreenByCode() {
		return new DefaultComboBoxValueAdapter() {
			@Override
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					@Override
					public Object[] getElements(Object inputElement) {
						return new String[] { "r", "g" };
					}
				};
			}

			@Override
			protected ILabelProvider createLabelProvider() {
				return new LabelProvider() {
					@Override
					public String getText(Object element) {
						// "r" shows as "Red" and "g" as "Green"; any other element is shown
						// through String.valueOf, so "Mauve" stays "Mauve".
						return "r".equals(element) ? "Red" : "g".equals(element) ? "Green" : String.valueOf(element);
					}
				};
			}
		};
	}

	static ChoiceLight light(String name, boolean selected, boolean notAssessed) {
		ChoiceLight l = new ChoiceLight(name);
		l.setSelected(selected);
		l.setNotAssessed(notAssessed);
		return l;
	}

	/**
	 * Each ChoiceLight prints as its name, then selected, then notAssessed, run together; a
	 * selected, not-assessed Fever gives "Fevertruetrue".
	 */
	static String value(DefaultValueAdapter input) {
		return Arrays.toString((Object[]) input.getValue());
	}

	/** What SWT does on a click: the box toggles, then Selection is sent. */
	static void click(Button b) {
		// The toggle comes before the event, so a listener that reads getSelection sees the new
		// state.
		b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The tests read the editing control at index 1 of what getControls returns.
	 */
	Control[] build(PropertyEditor pe) {
		return pe.getFieldEditor(shell).getControls(shell);
	}

	@Test
	void radioButtonsShowTheValueAndStoreTheClickedAnswer() {
		DefaultComboBoxValueAdapter input = offering("Yes", "No");
		input.setModelObject(new Question());
		// find lists the buttons in order, so index 1 is the second offered answer, "No".
		List<Button> radios = find(build(factory.createEditor(SETTINGS, 0, "Smoker", input))[1], Button.class);
		assertEquals("No", radios.get(1).getText());

		input.setValue("No");
		assertFalse(radios.get(0).getSelection());
		assertTrue(radios.get(1).getSelection());

		// The radio editor reacts to a MouseDown with button 1; pressing "Yes" stores "Yes" and
		// clears "No".
		Event press = new Event();
		press.button = 1;
		radios.get(0).notifyListeners(SWT.MouseDown, press);
		assertEquals("Yes", input.getValue());
		assertFalse(radios.get(1).getSelection());
	}

	/** The answer Yes has child questions, so the editor shows a grid button. */
	@Test
	void radioEditorOutlivesItsPanelAndLetsGoOfItsAdapterAndImage() {
		Question q = new Question();
		Answer yes = new Answer();
		yes.setDescription("Yes");
		yes.getQuestion().add(new Question());
		q.getAnswer().add(yes);
		List<Image> images = new ArrayList<Image>();
		// Each round disposes the panel first, then sets a value, disables the editor and disposes
		// it, and none of these steps may throw.
		for (int i = 0; i < 2; i++) {
			DefaultComboBoxValueAdapter input = offering("Yes", "No");
			input.setModelObject(q);
			QMSFieldEditor fe = factory.createEditor(SETTINGS, 0, "Smoker", input).getFieldEditor(shell);
			Composite panel = (Composite) fe.getControls(shell)[1];
			// The grid button is the one labelled "..."; it appears because Yes has a child
			// question.
			images.add(find(panel, Button.class).stream().filter(b -> b.getText().equals("...")).findFirst().get()
					.getImage());
			panel.dispose();
			input.setValue("No");
			fe.setEnabled(false);
			fe.dispose();
			// The adapter keeps no listener after dispose, so later setValue calls reach no
			// disposed widget.
			assertEquals(0, input.getValueChangeListener().length, "the disposed editor stops listening");
		}
		assertSame(images.get(0), images.get(1), "one grid image however often the editor is built");

		// Built from a list of items, with no adapter.
		new RadioArrayFieldEditor("smoker", "Smoker", List.of("Yes", "No"), shell);
		// The earlier panels are disposed, so the only buttons on the shell are these two, in list
		// order.
		assertEquals("[Yes, No]", Arrays.toString(find(shell, Button.class).stream().map(Button::getText).toArray()));
	}

	@Test
	void multipleChoiceAndTwoDTickTheValueAndStoreEveryBox() {
		// Codes 1 and 15 run the same steps and must give the same stored values.
		for (int code : new int[] { 1, 15 }) {
			DefaultComboBoxValueAdapter input = choices("A", "B", "C");
			List<Button> boxes = find(build(factory.createEditor(SETTINGS, code, "Symptoms", input))[1], Button.class);
			input.setValue(new ChoiceLight[] { light("B", true, false) });
			assertEquals("[A, B, C]", Arrays.toString(boxes.stream().map(Button::getText).toArray()));
			assertTrue(boxes.get(1).getSelection());

			click(boxes.get(0));
			// A click stores every box, not just the clicked one: A is now true, B stays true and
			// C is false.
			assertEquals("[Atruefalse, Btruefalse, Cfalsefalse]", value(input), "code " + code);
			click(boxes.get(1));
			assertEquals("[Atruefalse, Bfalsefalse, Cfalsefalse]", value(input), "code " + code);
		}
	}

	@Test
	void skipChoiceCyclesTickedSkippedClearedAndOnErrorRollsTheLastClickBack() {
		Question q = new Question();
		q.setDescription("Symptoms");
		Answer fever = new Answer();
		fever.setDescription("Fever");
		// fever is in the question's selected list; onError writes the rolled-back state back into
		// this Answer.
		q.getSelected().add(fever);
		DefaultComboBoxValueAdapter input = choices("Fever", "Cough");
		QMSFieldEditor fe = factory.createEditor(SETTINGS, 21, "Symptoms", input, false, q).getFieldEditor(shell);
		Button box = find(fe.getControls(shell)[1], Button.class).get(0);

		// Three clicks cycle the box: first ticked, then ticked and greyed with " - voluntarily
		// skipped" added (notAssessed true), then cleared.
		click(box);
		assertEquals("[Fevertruefalse, Coughfalsefalse]", value(input));
		click(box);
		assertEquals("Fever - voluntarily skipped", box.getText());
		assertTrue(box.getGrayed());
		assertEquals("[Fevertruetrue, Coughfalsefalse]", value(input));
		click(box);
		assertEquals("[Feverfalsefalse, Coughfalsefalse]", value(input));
		assertEquals("Fever", box.getText());

		// The host refuses the last change: the box goes back to skipped, and so does the answer.
		fe.onError();
		// onError undoes only the last click, from cleared back to skipped, on the box and on
		// fever.isNotAssessed.
		assertEquals("Fever - voluntarily skipped", box.getText());
		assertTrue(box.getSelection() && box.getGrayed());
		assertTrue(fever.isNotAssessed());
	}

	@Test
	void readOnlyFormsShowEveryAnswerWithItsState() {
		Question q = new Question();
		for (String name : new String[] { "A", "B", "C" }) {
			Answer a = new Answer();
			a.setDescription(name);
			q.getAnswer().add(a);
		}
		Answer b = new Answer();
		b.setDescription("B");
		b.setNotAssessed(true);
		// A is selected and B is selected as not assessed; C is offered but not selected.
		q.getSelected().add(q.getAnswer().get(0));
		q.getSelected().add(b);
		// Each row pairs a code with the word shown for a not-assessed answer: 21 shows
		// "voluntarily skipped", 1 and 15 show "not assessed".
		String[][] cases = { { "1", "not assessed" }, { "21", "voluntarily skipped" }, { "15", "not assessed" } };
		for (String[] c : cases) {
			// choices() offers nothing, so the read-only lines come from q's answers, not from the
			// adapter.
			PropertyEditor pe = factory.createEditor(SETTINGS, Integer.parseInt(c[0]), "Symptoms", choices(), true, q);
			int before = shell.getChildren().length;
			Control[] controls = build(pe);
			assertEquals(controls.length + 1, shell.getChildren().length - before,
					"one composite for the choices, not one per answer, code " + c[0]);
			List<String> lines = new ArrayList<String>();
			// From index 1, each control holds one non-editable Text per answer, in answer order.
			for (int i = 1; i < controls.length; i++) {
				Text t = find(controls[i], Text.class).get(0);
				assertFalse(t.getEditable());
				lines.add(t.getText());
			}
			assertEquals(List.of("A - checked", "B - " + c[1], "C - not checked"), lines, "code " + c[0]);
		}
	}

	@Test
	void dropDownAndFilteredDropDownShowTheValueAndStoreThePick() {
		DefaultComboBoxValueAdapter input = offering("Red", "Green", "Blue");
		// A value set before build is shown once the combo exists, and later setValue calls update
		// it.
		input.setValue("Green");
		Combo combo = (Combo) build(factory.createEditor(SETTINGS, 2, "Colour", input))[1];
		assertArrayEquals(new String[] { "Red", "Green", "Blue" }, combo.getItems());
		assertEquals("Green", combo.getText());
		input.setValue("Blue");
		assertEquals("Blue", combo.getText());
		// select alone updates the adapter here; no Selection event is sent.
		combo.select(0);
		assertEquals("Red", input.getValue());

		DefaultComboBoxValueAdapter filteredInput = offering("Red", "Green", "Blue");
		PropertyEditor filtered = new FilteredComboBoxEditor(SETTINGS);
		filtered.setLabelText("Colour");
		filtered.setInput(filteredInput);
		FilteredCombo filteredCombo = (FilteredCombo) build(filtered)[1];
		filteredInput.setValue("Green");
		assertEquals("Green", filteredCombo.getText());
		// setText on the filter text fires Modify, and the typed "Blue" is stored.
		filteredCombo.getTextField().setText("Blue");
		assertEquals("Blue", filteredInput.getValue());
	}

	/** A model object with the given toString and display name. */
	static IModelObject modelObject(String name, String displayName) {
		// Method calls are answered by name: getDisplayName gives the label, toString the name,
		// and equals and hashCode go by identity. Any other method returns null.
		return (IModelObject) Proxy.newProxyInstance(IModelObject.class.getClassLoader(),
				new Class<?>[] { IModelObject.class }, (proxy, method, args) -> switch (method.getName()) {
					case "getDisplayName" -> displayName;
					case "toString" -> name;
					case "equals" -> proxy == args[0];
					case "hashCode" -> System.identityHashCode(proxy);
					default -> null;
				});
	}

	@Test
	void dropDownsShowAModelValueByItsLabel() {
		// toString "R" differs from the display name "Red", so a combo showing "Red" must be using
		// getDisplayName.
		IModelObject red = modelObject("R", "Red");
		IModelObject green = modelObject("G", "Green");
		DefaultComboBoxValueAdapter input = offering(red, green);
		input.setValue(green);
		Combo combo = (Combo) build(factory.createEditor(SETTINGS, 2, "Colour", input))[1];
		assertEquals("Green", combo.getText());
		input.setValue(red);
		assertEquals("Red", combo.getText());
		combo.select(1);
		// assertSame: the pick stores the model object itself, not its label.
		assertSame(green, input.getValue());

		DefaultComboBoxValueAdapter filteredInput = offering(red, green);
		PropertyEditor filtered = new FilteredComboBoxEditor(SETTINGS);
		filtered.setLabelText("Colour");
		filtered.setInput(filteredInput);
		FilteredCombo filteredCombo = (FilteredCombo) build(filtered)[1];
		filteredInput.setValue(green);
		assertEquals("Green", filteredCombo.getText());
	}

	/** Focus goes to the filtered drop-down's text, so its screen-reader name is given there. */
	@Test
	void filteredDropDownNamesTheTextThatTakesTheFocus() throws Exception {
		Question q = new Question();
		q.setDescription("Colour");
		// A required question makes the accessible description its description followed by "
		// required field".
		q.setRequired(Decision.TRUE);
		PropertyEditor pe = new FilteredComboBoxEditor(SETTINGS);
		pe.setQuestion(q);
		pe.setInput(offering("Red"));
		FilteredComboBoxFieldEditor fe = (FilteredComboBoxFieldEditor) pe.getFieldEditor(shell);
		fe.getControls(shell);
		assertEquals("Colour required field", fe.getAccessibleDescription());
		// The editor's Accessible is the filter text's own, the control that takes the focus.
		assertSame(fe.getFilteredCombo().getTextField().getAccessible(), fe.getAccessible());
		// Disabling and re-enabling must leave exactly one name listener, which is read from
		// Accessible's private list.
		fe.setEnabled(false);
		fe.setEnabled(true);
		assertEquals(List.of(fe.getAccessibleListener()), nameListeners(fe.getAccessible()),
				"the name stays after disabling, once");
	}

	@SuppressWarnings("unchecked")
	private static List<AccessibleListener> nameListeners(Accessible accessible) throws ReflectiveOperationException {
		// The listener list is a private field of SWT's Accessible, so it is read through
		// reflection.
		Field listeners = Accessible.class.getDeclaredField("accessibleListeners");
		listeners.setAccessible(true);
		return (List<AccessibleListener>) listeners.get(accessible);
	}

	@Test
	void filteredDropDownRestoresTheDefaultByItsLabel() {
		PropertyEditor pe = new FilteredComboBoxEditor(SETTINGS);
		pe.setLabelText("Colour");
		pe.setInput(redAndGreenByCode());
		FilteredComboBoxFieldEditor fe = (FilteredComboBoxFieldEditor) pe.getFieldEditor(shell);
		PreferenceStore store = new PreferenceStore();
		// The default is stored as the code "g", and loadDefault must show its label "Green".
		store.setDefault("colour", "g");
		fe.setPreferenceStore(store);
		fe.setPreferenceName("colour");
		fe.loadDefault(); // before the drop-down exists, as a preference page may
		fe.getControls(shell);
		// This second call comes after the drop-down exists, so the default is shown there.
		fe.loadDefault();
		assertEquals("Green", fe.getFilteredCombo().getText());
	}

	@Test
	void listShowsTheValueAndStoresTheSelectedAnswers() {
		DefaultComboBoxValueAdapter input = offering("Red", "Green", "Blue");
		org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) build(
				factory.createEditor(SETTINGS, 6, "Colours", input))[1];
		// The list's value is a String[], and the list selection follows it.
		input.setValue(new String[] { "Blue" });
		assertArrayEquals(new String[] { "Blue" }, list.getSelection());

		list.setSelection(new int[] { 0, 1 });
		// SWT's setSelection sends no event, so the test sends Selection itself, as a user's pick
		// would.
		list.notifyListeners(SWT.Selection, new Event());
		assertArrayEquals(new String[] { "Red", "Green" }, (String[]) input.getValue());
	}

	@Test
	void listListensToOneAdapterOnceAndIsDisposedAfterDispose() {
		DefaultComboBoxValueAdapter input = offering("Red", "Green");
		PropertyEditor pe = factory.createEditor(SETTINGS, 6, "Colours", input);
		ListFieldEditor fe = (ListFieldEditor) pe.getFieldEditor(shell);
		fe.getControls(shell);
		// The reload after fireInputChanged must not add a second listener to the same adapter.
		pe.fireInputChanged();
		assertEquals(1, input.getValueChangeListener().length, "the reloaded list listens once");
		fe.dispose();
		assertTrue(fe.isDisposed());
	}

	@Test
	void tableListStoresTheFirstMatchOfItsSearchBox() {
		DefaultComboBoxValueAdapter input = offering("Red", "Green", "Blue");
		TableEditor pe = new TableEditor(SETTINGS);
		pe.setLabelText("Colour");
		pe.setInput(input);
		TableFieldEditor fe = (TableFieldEditor) pe.getFieldEditor(shell);
		// Searching is switched on before getControls builds the controls.
		fe.setSearchable(true);
		Table table = (Table) fe.getControls(shell)[1];
		assertEquals(3, table.getItemCount());

		// Sorted, the items are Blue, Green and Red, so "g" keeps Green and Red (2 items), and the
		// first match, Green, is stored as a one-element array.
		fe.getTextControl().setText("g");
		assertEquals(2, table.getItemCount(), "Green and what sorts after it");
		assertArrayEquals(new String[] { "Green" }, (String[]) input.getValue());
	}

	@Test
	void checkBoxShowsTheValueAndStoresTheClick() {
		DefaultValueAdapter input = new DefaultValueAdapter();
		// The check box stores its state as the strings "true" and "false".
		input.setValue("true");
		CheckBoxEditor pe = new CheckBoxEditor(SETTINGS);
		pe.setLabelText("Consent");
		pe.setInput(input);
		Control[] controls = build(pe);
		Button box = (Button) controls[1];
		// The label sits inside controls[0] rather than being that control.
		assertEquals("Consent", find(controls[0], Label.class).get(0).getText());
		assertTrue(box.getSelection());

		click(box);
		assertEquals("false", input.getValue());
		input.setValue("true");
		assertTrue(box.getSelection());
	}

	@Test
	void dropDownMapsBetweenShownLabelsAndStoredElements() {
		DefaultComboBoxValueAdapter input = redAndGreenByCode();
		input.setValue("g");
		Combo combo = (Combo) build(factory.createEditor(SETTINGS, 2, "Colour", input))[1];
		assertEquals("Green", combo.getText());

		// Picking index 0 shows "Red" but stores the element "r".
		combo.select(0);
		assertEquals("r", input.getValue());
		// setText fires Modify; "Mauve" matches no label, so the text is stored as typed.
		combo.setText("Mauve");
		assertEquals("Mauve", input.getValue(), "a text that is no item passes through unmapped");
	}

	@Test
	void multipleChoiceMarksUnofferedAndNotAssessedAnswersAndDropsStaleBoxes() {
		DefaultComboBoxValueAdapter input = choices("A", "B");
		Composite parent = (Composite) build(factory.createEditor(SETTINGS, 1, "Symptoms", input))[1];
		// B is offered and not assessed, while X is selected but not offered, so a third box is
		// added after the offered ones.
		input.setValue(new ChoiceLight[] { light("B", true, true), light("X", true, false) });
		List<Button> boxes = find(parent, Button.class);
		assertEquals("[A, B, X]", Arrays.toString(boxes.stream().map(Button::getText).toArray()));
		assertTrue(boxes.get(1).getGrayed(), "not assessed shows greyed");
		// An answer that is no longer offered is shown in dark red.
		assertEquals(shell.getDisplay().getSystemColor(SWT.COLOR_DARK_RED), boxes.get(2).getForeground(),
				"an answer no longer offered");

		// An empty value disposes X's box and clears B's box, both tick and grey.
		input.setValue(new ChoiceLight[0]);
		assertTrue(boxes.get(2).isDisposed());
		assertFalse(boxes.get(1).getGrayed() || boxes.get(1).getSelection());

		DefaultComboBoxValueAdapter none = choices();
		// With nothing offered, code 15 shows a label instead of boxes.
		Composite empty = (Composite) build(factory.createEditor(SETTINGS, 15, "Symptoms", none))[1];
		assertEquals("Choice list is empty.", find(empty, Label.class).get(0).getText());
	}
}
