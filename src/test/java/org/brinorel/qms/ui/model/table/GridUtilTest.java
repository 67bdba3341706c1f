/*
 * Checks that GridUtil.createAnswer adds a matching answer of the question to the row by name, and
 * otherwise appends a new answer, named and described by the value, to both the question's answers
 * and the row's selection.
 */
package org.brinorel.qms.ui.model.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.datamodel.Row;
import org.junit.jupiter.api.Test;

class GridUtilTest {

	/** A lookup answer is reused by name; an unknown value becomes a new answer of the question. */
	@Test
	void createAnswerReusesByNameOrAddsANewAnswer() {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		Answer known = DatamodelFactory.eINSTANCE.createAnswer();
		known.setName("ASA");
		known.setDescription("Aspirin");
		// An unnamed answer comes first, so the match must be found past index 0.
		q.getAnswer().add(DatamodelFactory.eINSTANCE.createAnswer());
		q.getAnswer().add(known);
		Row row = DatamodelFactory.eINSTANCE.createRow();

		// The name matches the second answer, so no answer is added and that same object becomes
		// the row's first selection.
		GridUtil.createAnswer("ASA", row, q.getAnswer());
		assertEquals(2, q.getAnswer().size());
		assertSame(known, row.getSelected().get(0));

		// No answer has this name, so a new one is appended at index 2 and added as the row's
		// second selection, after the first.
		GridUtil.createAnswer("Ibuprofen", row, q.getAnswer());
		List<Answer> answers = q.getAnswer();
		assertEquals(3, answers.size());
		Answer created = answers.get(2);
		assertSame(created, row.getSelected().get(1));
		assertEquals("Ibuprofen", created.getName());
		assertEquals("Ibuprofen", created.getDescription());
	}
}
