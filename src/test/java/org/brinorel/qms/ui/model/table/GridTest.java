/*
 * Drives the editable Grid window and the read-only GridReadOnly against an Answer whose child
 * questions are the grid's columns, each question holding one Row per grid row. The helpers build
 * that model, open a window on the per-test shell without blocking, find its tool bar items and
 * put a value into a cell through the TableViewer's editor as a user would. Table column 0 holds
 * the row number, so the question at index i is edited in column i + 1. Grids that a field editor
 * opens modally are reached through onNextGrid, which must schedule its steps before the action
 * that opens the window. Every window is a child of the test shell, so disposing that shell in
 * tearDown also disposes any grid left open.
 */
package org.brinorel.qms.ui.model.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Consumer;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Display;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.ui.model.attribute.IListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.brinorel.qms.ui.model.attribute.adapter.DefaultValueAdapter;
import org.brinorel.qms.ui.model.attribute.editor.GridFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.PropertyEditor;
import org.brinorel.qms.ui.model.attribute.editor.QMSFieldEditor;
import org.brinorel.qms.ui.model.attribute.editor.SimplePropertyEditorFactory;
import org.brinorel.qms.ui.model.attribute.editor.TableEditor;
import org.brinorel.qms.ui.model.attribute.editor.TableFieldEditor;
import org.brinorel.qms.ui.model.table.editor.TextDialogCellEditor;
import org.brinorel.qms.ui.model.table.editor.TextFieldCellEditor;
import org.brinorel.qms.ui.widget.DefaultSettings;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Grid window: rows, cell entry, keyboard, verification and closing; and the read-only grid.
 */
class GridTest {

	/**
	 * Parent of every grid and editor in a test; created fresh before each test and disposed after
	 * it.
	 */
	private Shell shell;

	/**
	 * The Answer whose questions become the grid's columns; JUnit creates a new test instance per
	 * method, so each test starts with no columns.
	 */
	private final Answer answer = DatamodelFactory.eINSTANCE.createAnswer();

	@BeforeEach
	void setUp() {
		shell = HostFixture.newShell();
	}

	@AfterEach
	void tearDown() {
		shell.dispose();
	}

	/**
	 * Builds a column question whose name, short description and description are all the given
	 * name, with one choice answer per string, and appends it to the answer, so columns follow the
	 * order of the calls.
	 */
	private static Question column(Answer answer, String name, Display type, String... answers) {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		q.setName(name);
		q.setShortdescription(name);
		q.setDescription(name);
		q.setDisplayType(type);
		// These choices are the question's own answers, so a picked radio index resolves to one of
		// these objects, as the cell-entry test checks by identity.
		for (String a : answers) {
			Answer choice = DatamodelFactory.eINSTANCE.createAnswer();
			choice.setName(a);
			choice.setDescription(a);
			q.getAnswer().add(choice);
		}
		answer.getQuestion().add(q);
		return q;
	}

	/** Adds a row to a column question, holding an answer with the given text unless it is null. */
	private static void addRow(Question q, String text) {
		Row row = DatamodelFactory.eINSTANCE.createRow();
		// A null text leaves the row's selection empty, which makes a blank row; the close tests
		// rely on this to trigger required-answer errors and the dropping of blank rows.
		if (text != null) {
			Answer value = DatamodelFactory.eINSTANCE.createAnswer();
			value.setName(text);
			value.setDescription(text);
			row.getSelected().add(value);
		}
		q.getRow().add(row);
	}

	/** Opens the grid without blocking, as open() does but returning at once. */
	private Grid open(Answer answer) {
		Grid grid = new Grid(shell, new DefaultSettings(), "Grid");
		grid.setAnswer(answer);
		// Without this, open() would run a nested event loop until the window closed and the test
		// would never reach its assertions.
		grid.setBlockOnOpen(false);
		grid.create();
		grid.open();
		return grid;
	}

	/** The tool bar items: up, down, -, new, insert, delete, -, close. */
	private static ToolItem[] tools(Shell gridShell) {
		// Only direct children of the grid shell are searched; the first ToolBar found supplies
		// the items.
		for (Control c : gridShell.getChildren()) {
			if (c instanceof ToolBar) return ((ToolBar) c).getItems();
		}
		throw new AssertionError("no tool bar");
	}

	/**
	 * Indexes 2 and 6 are separators and are skipped; the new (3) and close (7) items are expected
	 * to be enabled in every state.
	 */
	private static void assertEnabled(ToolItem[] tools, boolean up, boolean down, boolean insert, boolean delete) {
		boolean[] actual = { tools[0].getEnabled(), tools[1].getEnabled(), tools[3].getEnabled(),
				tools[4].getEnabled(), tools[5].getEnabled(), tools[7].getEnabled() };
		assertArrayEquals(new boolean[] { up, down, true, insert, delete, true }, actual);
	}

	/** Row i of the grid is row i of every column question. */
	private void assertAligned(Grid grid, int rows) {
		// For each question the row count must match, and the content provider's i-th grid row,
		// looked up by the question's name, must be that question's i-th Row object itself.
		for (Question q : answer.getQuestion()) {
			assertEquals(rows, q.getRow().size(), q.getName());
			for (int i = 0; i < rows; i++) {
				assertSame(grid.getGridContentProvider().get(i).get(q.getName()), q.getRow().get(i));
			}
		}
	}

	/** Opens a cell's editor, hands it a value as its control or dialog would, and applies it. */
	private static void enter(TableViewer viewer, int row, int column, Object value) {
		// Activates the editor of one cell, sets its value directly instead of through its widget,
		// and makes the viewer apply it to the model; the activation check fails the test if the
		// column cannot be edited.
		viewer.editElement(viewer.getElementAt(row), column);
		CellEditor editor = viewer.getCellEditors()[column];
		assertTrue(editor.isActivated());
		editor.setValue(value);
		viewer.applyEditorValue();
	}

	private static void click(ToolItem item) {
		// Sends a Selection event straight to the item's listeners, without a real mouse press.
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void rowsStayAlignedAndActionsEnableBySelection() {
		Question a = column(answer, "A", Display.TEXT);
		column(answer, "B", Display.RADIO, "Yes", "No");
		Grid grid = open(answer);
		ToolItem[] tools = tools(grid.getShell());
		Table table = grid.getTableViewer().getTable();

		// The table takes the window's room below the tool bar.
		HostFixture.flush();
		assertTrue(table.getSize().y > 100, table.getSize().toString());
		// An empty grid starts with one new row, selected for editing.
		assertAligned(grid, 1);
		assertEquals(0, table.getSelectionIndex());
		assertEnabled(tools, false, false, true, true);

		// Clicking new selects the added row 1, so up becomes enabled and down stays disabled
		// because it is the last row.
		click(tools[3]);
		assertAligned(grid, 2);
		assertEquals(1, table.getSelectionIndex());
		assertEnabled(tools, true, false, true, true);

		Row second = a.getRow().get(1);
		grid.moveUp();
		assertSame(second, a.getRow().get(0));
		assertAligned(grid, 2);
		assertEnabled(tools, false, true, true, true);
		// The row is already at index 0, so a second move up leaves it there.
		grid.moveUp();
		assertSame(second, a.getRow().get(0));
		grid.moveDown();
		assertSame(second, a.getRow().get(1));
		assertAligned(grid, 2);
		grid.moveDown();
		assertSame(second, a.getRow().get(1));

		table.setSelection(1);
		// Insert puts a blank row before selection 1, pushing the moved row to index 2 while the
		// selection index stays 1.
		grid.insert();
		assertAligned(grid, 3);
		assertSame(second, a.getRow().get(2));
		assertEquals(1, table.getSelectionIndex());

		// Two rows selected out of order; delete removes both, leaving one row and no selection,
		// so insert, delete, up and down are all disabled.
		table.setSelection(new int[] { 2, 0 });
		grid.delete();
		assertAligned(grid, 1);
		assertEnabled(tools, false, false, false, false);
		// With nothing selected, the delegates do nothing.
		grid.insert();
		grid.delete();
		grid.moveUp();
		grid.moveDown();
		assertAligned(grid, 1);
	}

	@Test
	void aValueEnteredInACellIsStoredInItsRow() {
		// Three parallel arrays indexed by i: the display type, the value handed to its editor and
		// the answer name expected in row 0; for example the radio value 1 stores the second
		// offered choice, "No", and the checkbox value 0 stores the answer named "true".
		Display[] types = { Display.RADIO, Display.CHECKBOX, Display.COMBO, Display.DATE, Display.TEXT,
				Display.TEXTAREA, Display.LIST, Display.TIME, Display.DATETIME };
		Object[] values = { 1, 0, null, "03-15-2024", "text", "a note", new String[] { "Blue" }, "09:30",
				"03-15-2024 09:30" };
		String[] stored = { "No", "true", "Acme", "03-15-2024", "text", "a note", "Blue", "09:30",
				"03-15-2024 09:30" };
		for (Display type : types) {
			// Only the radio and list columns get offered choices; the other types start with
			// none.
			String[] offered = type == Display.RADIO ? new String[] { "Yes", "No" }
					: type == Display.LIST ? new String[] { "Red", "Blue" } : new String[0];
			column(answer, type.getName(), type, offered);
		}
		TableViewer viewer = open(answer).getTableViewer();

		for (int i = 0; i < types.length; i++) {
			// The combo cell is a TextFieldCellEditor whose value comes from its typed text
			// through applyTextAsAnswer, so values[2], which is null, is never used.
			if (types[i] == Display.COMBO) {
				viewer.editElement(viewer.getElementAt(0), i + 1);
				TextFieldCellEditor editor = (TextFieldCellEditor) viewer.getCellEditors()[i + 1];
				editor.getTextEntryField().setText("Acme");
				editor.applyTextAsAnswer();
			} else {
				enter(viewer, 0, i + 1, values[i]);
			}
			Question q = answer.getQuestion().get(i);
			// Every cell stores exactly one selected answer in row 0 of its own question.
			assertEquals(1, q.getRow().get(0).getSelected().size(), q.getName());
			assertEquals(stored[i], q.getRow().get(0).getSelected().get(0).getName(), q.getName());
		}
		// A picked answer is the question's own; a list cell shows "Entered".
		assertSame(answer.getQuestion().get(0).getAnswer().get(1),
				answer.getQuestion().get(0).getRow().get(0).getSelected().get(0));
		// Column 7 is the list column (type index 6 plus one), and column 5 is the text column
		// (index 4 plus one).
		assertEquals("Entered", viewer.getTable().getItem(0).getText(7));
		assertEquals("text", viewer.getTable().getItem(0).getText(5));
	}

	@Test
	void openingACheckBoxGridAgainAddsNoAnswers() {
		// The checkbox column is given no choices, and after two opens it has two answers, so only
		// the first open adds them.
		Question c = column(answer, "C", Display.CHECKBOX);
		open(answer);
		open(answer);
		assertEquals(2, c.getAnswer().size());
	}

	@Test
	void tabMovesToTheNextEditableCellAndAppendsARowAtTheEnd() {
		Question a = column(answer, "A", Display.COMBO);
		column(answer, "B", Display.TEXT);
		Grid grid = open(answer);
		TableViewer viewer = grid.getTableViewer();
		CellEditor[] editors = viewer.getCellEditors();
		assertTrue(editors[1].isActivated());

		// In the text cell, Tab keeps the focus and applies the typed text before moving on.
		TextFieldCellEditor text = (TextFieldCellEditor) editors[1];
		text.getTextEntryField().setText("Acme");
		tab(text.getTextEntryField(), SWT.NONE);
		assertEquals("Acme", a.getRow().get(0).getSelected().get(0).getName());
		assertTrue(editors[2].isActivated());

		// Past the last cell, a new row is appended and its first cell opened.
		Table table = viewer.getTable();
		// This Tab is sent to the table itself while the last cell is active, and it appends row
		// 1, selects it and opens its column 1.
		table.notifyListeners(SWT.KeyDown, key(SWT.NONE));
		assertEquals(2, a.getRow().size());
		assertEquals(1, table.getSelectionIndex());
		assertTrue(editors[1].isActivated());

		// Shift+Tab from the first cell of row 1 returns to row 0 and opens its last column, 2.
		table.notifyListeners(SWT.KeyDown, key(SWT.SHIFT));
		assertEquals(0, table.getSelectionIndex());
		assertTrue(editors[2].isActivated());
	}

	/**
	 * A Tab key press whose keyCode and character are both Tab; stateMask is SHIFT for Shift+Tab
	 * or NONE.
	 */
	private static Event key(int stateMask) {
		Event e = new Event();
		e.keyCode = SWT.TAB;
		e.character = '\t';
		e.stateMask = stateMask;
		return e;
	}

	/** Tab, or Shift+Tab, pressed in c: the focus stays, and the key goes to c's key listeners. */
	private static void tab(Control c, int stateMask) {
		Event traverse = new Event();
		// The traverse detail matches the key's direction, and doit starts true; the check below
		// fails unless a traverse listener clears it, which is what keeps the focus in the cell.
		traverse.detail = stateMask == SWT.SHIFT ? SWT.TRAVERSE_TAB_PREVIOUS : SWT.TRAVERSE_TAB_NEXT;
		traverse.doit = true;
		c.notifyListeners(SWT.Traverse, traverse);
		assertFalse(traverse.doit);
		c.notifyListeners(SWT.KeyDown, key(stateMask));
	}

	/** A "..." cell has the focus on its button, a drop-down cell on its combo. */
	@Test
	void tabMovesOnFromDialogAndDropDownCells() {
		// The text column uses a TextDialogCellEditor, whose focus is on its button, and the radio
		// column a drop-down control; Tab and Shift+Tab must move between them from those
		// controls.
		column(answer, "A", Display.TEXT);
		column(answer, "B", Display.RADIO, "Yes", "No");
		CellEditor[] editors = open(answer).getTableViewer().getCellEditors();
		assertTrue(editors[1].isActivated());

		tab(((TextDialogCellEditor) editors[1]).getButton(), SWT.NONE);
		assertTrue(editors[2].isActivated());
		tab(editors[2].getControl(), SWT.SHIFT);
		assertTrue(editors[1].isActivated());
	}

	@Test
	void closingVerifiesAndKeepsAGridWithErrorsOpen() {
		Question a = column(answer, "A", Display.TEXT);
		a.setRequired(Decision.TRUE);
		column(answer, "B", Display.TEXT);
		Grid grid = open(answer);
		TableViewer viewer = grid.getTableViewer();
		enter(viewer, 0, 2, "b");

		// The close box does nothing before quit() has run.
		grid.getShell().close();
		assertFalse(grid.getShell().isDisposed());

		// Alt+C closes through the Close action too.
		Event altC = new Event();
		altC.keyCode = 'c';
		altC.stateMask = SWT.ALT;
		// The key goes to the table; the close action runs verification, which leaves the shell
		// open and lists one error.
		viewer.getTable().notifyListeners(SWT.KeyDown, altC);
		assertFalse(grid.getShell().isDisposed());
		Table edits = grid.getValidationTableViewer().getTable();
		assertEquals(1, edits.getItemCount());
		assertEquals("! Row 1, A: An answer is required", edits.getItem(0).getText());
		// The first edit's cell is opened.
		assertTrue(viewer.getCellEditors()[1].isActivated());

		enter(viewer, 0, 1, "a");
		grid.closeGrid();
		assertNull(grid.getShell());
		// After a successful close the window has released its shell, reports one row kept and
		// marks the grid dirty.
		assertEquals(1, grid.getSizeOnClose());
		assertTrue(grid.isDirty());

		// Blank rows are dropped before the check, so a grid of blank rows closes empty.
		Answer blank = DatamodelFactory.eINSTANCE.createAnswer();
		Question c = column(blank, "C", Display.TEXT);
		c.setRequired(Decision.TRUE);
		Grid empty = open(blank);
		// Clicking new on the opened grid gives two blank rows in column C before closing.
		click(tools(empty.getShell())[3]);
		assertEquals(2, c.getRow().size());
		empty.closeGrid();
		assertNull(empty.getShell());
		assertEquals(0, empty.getSizeOnClose());
		assertEquals(0, c.getRow().size());
	}

	@Test
	void theReadOnlyGridShowsTheRowsAndClosesOnlyWhenComplete() {
		Question a = column(answer, "A", Display.TEXT);
		a.setRequired(Decision.TRUE);
		addRow(a, null);
		addRow(column(answer, "B", Display.DATE), "03-15-2024");
		GridReadOnly grid = openReadOnly(answer);
		Table table = grid.getTableViewer().getTable();
		HostFixture.flush();
		assertTrue(table.getSize().y > 100, table.getSize().toString());
		assertEquals("1", table.getItem(0).getText(0));
		assertEquals("03-15-2024", table.getItem(0).getText(2));
		ToolItem[] tools = tools(grid.getShell());
		assertEquals(1, tools.length);

		click(tools[0]);
		assertFalse(grid.getShell().isDisposed());
		assertEquals("! Row 1, A: An answer is required",
				grid.getValidationTableViewer().getTable().getItem(0).getText());

		// The model is changed directly while the grid is open, and the next close succeeds, so
		// verification reads the rows at close time.
		a.getRow().clear();
		addRow(a, "a");
		click(tools[0]);
		assertNull(grid.getShell());
		assertEquals(1, grid.getSizeOnClose());
	}

	@Test
	void closingAReadOnlyGridDropsItsBlankRows() {
		Question a = column(answer, "A", Display.TEXT);
		a.setRequired(Decision.TRUE);
		addRow(a, "a");
		addRow(a, null);
		GridReadOnly grid = openReadOnly(answer);
		click(tools(grid.getShell())[0]);
		assertNull(grid.getShell());
		assertEquals(1, grid.getSizeOnClose());
		assertEquals(1, a.getRow().size());
	}

	@Test
	void leavingACellOfTheReadOnlyGridKeepsItsAnswer() {
		Question r = column(answer, "R", Display.RADIO, "Yes");
		Answer yes = r.getAnswer().get(0);
		yes.setName("Y");
		Row row = DatamodelFactory.eINSTANCE.createRow();
		row.getSelected().add(yes);
		r.getRow().add(row);
		TableViewer viewer = openReadOnly(answer).getTableViewer();
		viewer.editElement(viewer.getElementAt(0), 1);
		viewer.applyEditorValue();
		assertEquals(1, row.getSelected().size());
		assertSame(yes, row.getSelected().get(0));
	}

	private GridReadOnly openReadOnly(Answer answer) {
		// Same steps as open, for the read-only window, which also takes the GridUtil singleton.
		GridReadOnly grid = new GridReadOnly(shell, new DefaultSettings(), "Grid", GridUtil.getInstance());
		grid.setAnswer(answer);
		grid.setBlockOnOpen(false);
		grid.create();
		grid.open();
		return grid;
	}

	/**
	 * Runs steps on the Grid window that opens next, a modal one, from inside its event loop,
	 * then closes it if it is still open; rethrows what the steps threw.
	 */
	private void onNextGrid(Runnable open, Consumer<Grid> steps) {
		// Starts as a failure so the test fails if the scheduled steps never run, which happens
		// when the action opens no window with its own event loop.
		Throwable[] failure = { new AssertionError("no grid window opened") };
		// asyncExec must be called before open.run because that call blocks in the modal window's
		// event loop, and it is that loop that runs this code.
		shell.getDisplay().asyncExec(() -> {
			failure[0] = null;
			for (Shell s : shell.getShells()) {
				// A JFace window stores itself as its shell's data, which is how the grid is found
				// among the test shell's child shells.
				if (s.getData() instanceof Grid) {
					Grid grid = (Grid) s.getData();
					try {
						steps.accept(grid);
					} catch (Throwable t) {
						failure[0] = t;
					}
					// Closing a grid the steps left open lets the modal loop, and so open.run,
					// return.
					if (grid.getShell() != null) grid.close();
					return;
				}
			}
			failure[0] = new AssertionError("no grid window");
		});
		open.run();
		// Wraps and rethrows a failure from the steps, or the failure to find a window.
		if (failure[0] != null) throw new AssertionError(failure[0]);
	}

	/**
	 * The description becomes the title of the grid window the question opens, so "G" gives "G
	 * question".
	 */
	private static Question gridQuestion(String name) {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		q.setName(name);
		q.setDescription(name + " question");
		return q;
	}

	@Test
	void theGridEditorListsTheFirstColumnAndItsButtonOpensTheGrid() {
		Question q = gridQuestion("G");
		q.getAnswer().add(answer);
		Question a = column(answer, "A", Display.TEXT);
		addRow(a, "x");
		addRow(column(answer, "B", Display.TEXT), null);

		DefaultValueAdapter input = new DefaultValueAdapter();
		input.setModelObject(q);
		PropertyEditor editor = new SimplePropertyEditorFactory().createEditor(new DefaultSettings(), 9, "G", input,
				false, q);
		// The editor repacks the table and the composites above it, five levels up.
		Composite page = new Composite(new Composite(new Composite(shell, SWT.NONE), SWT.NONE), SWT.NONE);
		GridFieldEditor field = (GridFieldEditor) editor.getFieldEditor(page);
		field.getControls(page);
		Table table = field.getTableViewer().getTable();
		assertEquals(1, table.getColumnCount());
		assertEquals("A (A)", table.getColumn(0).getText());
		assertEquals("x", table.getItem(0).getText(0));

		onNextGrid(() -> field.getGridButton(shell).notifyListeners(SWT.Selection, new Event()), grid -> {
			assertEquals("G question", grid.getShell().getText());
			grid.newRow();
			enter(grid.getTableViewer(), 1, 1, "y");
			grid.closeGrid();
		});
		// The model holds two rows, and the field editor's table was refreshed to show the new
		// row's value.
		assertEquals(2, a.getRow().size());
		assertEquals(2, table.getItemCount());
		assertEquals("y", table.getItem(1).getText(0));
	}

	/** Neither grid editor builds a table for a shown answer without child questions. */
	@Test
	void theGridEditorsShowNoTableForAnAnswerWithoutChildQuestions() {
		// N's only answer has no child questions; L's first answer has none either, while its
		// second holds column A, and in both the editable and read-only mode no table viewer is
		// built.
		Question none = gridQuestion("N");
		none.getAnswer().add(DatamodelFactory.eINSTANCE.createAnswer());
		Question later = gridQuestion("L");
		later.getAnswer().add(DatamodelFactory.eINSTANCE.createAnswer());
		later.getAnswer().add(answer);
		column(answer, "A", Display.TEXT);
		for (Question q : new Question[] { none, later }) {
			for (boolean readOnly : new boolean[] { false, true }) {
				DefaultValueAdapter input = new DefaultValueAdapter();
				input.setModelObject(q);
				QMSFieldEditor field = new SimplePropertyEditorFactory()
						.createEditor(new DefaultSettings(), 9, "G", input, readOnly, q).getFieldEditor(shell);
				field.getControls(shell);
				// Both grid field editors are cast to IGridTable, and their table viewer stays
				// null.
				assertNull(((IGridTable) field).getTableViewer(), q.getName());
			}
		}
	}

	@Test
	void aDisposedTableListSaysSo() {
		TableEditor editor = new TableEditor(new DefaultSettings());
		// A combo adapter whose list provider always offers the single item "Red".
		editor.setInput(new DefaultComboBoxValueAdapter() {
			protected IListContentProvider createListContentProvider(Object object) {
				return element -> new Object[] { "Red" };
			}
		});
		QMSFieldEditor field = editor.getFieldEditor(shell);
		field.getControls(shell);
		field.dispose();
		assertTrue(((TableFieldEditor) field).isDisposed());
	}

	@Test
	void choosingARadioAnswerWithChildQuestionsOpensItsGrid() {
		Question q = gridQuestion("R");
		q.getAnswer().add(DatamodelFactory.eINSTANCE.createAnswer());
		q.getAnswer().add(answer);
		Question a = column(answer, "A", Display.TEXT);
		// The host records the chosen answer on the question.
		q.getSelected().add(answer);
		DefaultComboBoxValueAdapter input = new DefaultComboBoxValueAdapter() {
			protected IListContentProvider createListContentProvider(Object object) {
				return new DefaultAttributeListContentProvider() {
					public Object[] getElements(Object inputElement) {
						return new Object[] { "None", "Some" };
					}
				};
			}
		};
		input.setModelObject(q);
		PropertyEditor editor = new SimplePropertyEditorFactory().createEditor(new DefaultSettings(), 0, "R", input,
				false, q);
		// Element 1 of the editor's controls is the composite holding the radio buttons.
		Composite panel = (Composite) editor.getFieldEditor(shell).getControls(shell)[1];
		input.setValue("Some");
		// The grid button, which opens the grid, works only when it shows.
		shell.open();

		Event press = new Event();
		// A MouseDown with button 1, the left button, on the radio is what opens the grid.
		press.button = 1;
		onNextGrid(() -> radio(panel, "Some").notifyListeners(SWT.MouseDown, press), grid -> {
			enter(grid.getTableViewer(), 0, 1, "z");
			grid.closeGrid();
		});
		assertEquals("z", a.getRow().get(0).getSelected().get(0).getName());
	}

	private static Button radio(Composite parent, String text) {
		// Depth-first search through nested composites for a Button with exactly this text;
		// returns null when none is found.
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && text.equals(((Button) c).getText())) return (Button) c;
			if (c instanceof Composite) {
				Button b = radio((Composite) c, text);
				if (b != null) return b;
			}
		}
		return null;
	}
}
