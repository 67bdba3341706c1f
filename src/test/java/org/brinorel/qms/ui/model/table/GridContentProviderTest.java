/*
 * Checks that GridContentProvider, given an Answer whose questions are the grid's columns, keeps
 * provider row i equal to row i of each column question through adds, inserts and removals.
 * removeBlankRows must drop rows whose cells hold no visible text and mark the provider dirty.
 */
package org.brinorel.qms.ui.model.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.junit.jupiter.api.Test;

class GridContentProviderTest {

	private final Answer grid = DatamodelFactory.eINSTANCE.createAnswer();

	private final GridContentProvider provider = new GridContentProvider();

	/**
	 * Adds a column question with the given number of empty rows to the grid answer.
	 */
	private Question column(String name, int rows) {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		q.setName(name);
		for (int i = 0; i < rows; i++) {
			q.getRow().add(DatamodelFactory.eINSTANCE.createRow());
		}
		grid.getQuestion().add(q);
		return q;
	}

	/** Row i of the grid is row i of every column question. */
	private void assertAligned() {
		for (Question q : grid.getQuestion()) {
			assertEquals(provider.size(), q.getRow().size(), q.getName());
			for (int i = 0; i < provider.size(); i++) {
				assertSame(provider.get(i).get(q.getName()), q.getRow().get(i), q.getName() + " row " + i);
			}
		}
	}

	private static void enter(RowData data, String column, String description) {
		Answer a = DatamodelFactory.eINSTANCE.createAnswer();
		a.setDescription(description);
		data.get(column).getSelected().add(a);
	}

	@Test
	void addingInsertingAndRemovingRowsKeepsColumnsAligned() {
		Question a = column("A", 1);
		Row first = a.getRow().get(0);
		column("B", 3);
		// Column A starts with one row and B with three. After inputChanged the provider has three
		// rows, A keeps its existing row at index 0 and is padded to three.
		provider.inputChanged(null, null, grid);
		assertEquals(3, provider.size());
		assertSame(first, provider.get(0).get("A"));
		assertAligned();

		RowData inserted = provider.add(0);
		RowData appended = provider.add();
		assertSame(inserted, provider.get(0));
		// An insert at 0 and an append turn three rows into five, so the appended row sits at
		// index 4.
		assertSame(appended, provider.get(4));
		assertAligned();

		assertSame(inserted, provider.remove(0));
		// From four rows, indices 0 and 2 go, leaving two with the appended row at index 1.
		provider.remove(new int[] { 0, 2 });
		assertEquals(2, provider.size());
		assertAligned();
		assertSame(appended, provider.get(1));

		provider.remove(appended);
		assertAligned();
		provider.clear();
		assertAligned();
	}

	/** A row counts as blank when no cell holds a description with visible text. */
	@Test
	void removeBlankRowsKeepsOnlyRowsWithText() {
		column("A", 0);
		column("B", 0);
		provider.inputChanged(null, null, grid);
		RowData empty = provider.add();
		RowData spaces = provider.add();
		enter(spaces, "A", "  ");
		enter(spaces, "B", null);
		RowData filled = provider.add();
		enter(filled, "A", null);
		enter(filled, "B", " x ");
		// Clears the flag set by the adds, so the dirty check below reflects removeBlankRows
		// alone.
		provider.setDirty(false);

		// A cell of spaces and a null description both count as blank, while " x " makes its row
		// keep.
		assertTrue(empty.isBlank() && spaces.isBlank());
		assertTrue(provider.removeBlankRows());
		assertEquals(1, provider.size());
		assertSame(filled, provider.get(0));
		assertTrue(provider.isDirty());
		assertAligned();
		// The second call finds no blank row and returns false.
		assertFalse(provider.removeBlankRows());
	}
}
