/*
 * Checks two DataModelUtil lookups against objects made by the datamodel factory. getGridAnswer
 * must find an answer whose name or description equals a cell value, and isLookupQuestion must be
 * true only once a non-empty lookup is set.
 */
package org.brinorel.qms.topic.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.DatamodelFactory;
import org.brinorel.qms.datamodel.Question;
import org.junit.jupiter.api.Test;

class DataModelUtilTest {

	/**
	 * Builds the answer through DatamodelFactory.eINSTANCE; the name may be null, as noName shows.
	 */
	private static Answer answer(String name, String description) {
		Answer a = DatamodelFactory.eINSTANCE.createAnswer();
		a.setName(name);
		a.setDescription(description);
		return a;
	}

	/** A cell value is the answer's name (what the editor gets) or its description (what its list shows). */
	@Test
	void gridAnswerMatchesNameOrDescription() {
		Answer unknown = answer("UTD", "Unable to determine");
		Answer noName = answer(null, "None");
		// noName comes first, so the lookups for "UTD" and "Unable to determine" pass an answer
		// with a null name before they reach their match.
		List<Answer> answers = List.of(noName, unknown);
		assertSame(unknown, DataModelUtil.getGridAnswer(answers, "UTD"));
		assertSame(unknown, DataModelUtil.getGridAnswer(answers, "Unable to determine"));
		assertSame(noName, DataModelUtil.getGridAnswer(answers, "None"));
		// A value equal to neither field of any answer gives null rather than an exception.
		assertNull(DataModelUtil.getGridAnswer(answers, "Other"));
	}

	@Test
	void onlyANonEmptyLookupMakesALookupQuestion() {
		Question q = DatamodelFactory.eINSTANCE.createQuestion();
		// A fresh question has no lookup set; the empty string also gives false, and only "DRUGS"
		// gives true.
		assertFalse(DataModelUtil.isLookupQuestion(q));
		q.setLookup("");
		assertFalse(DataModelUtil.isLookupQuestion(q));
		q.setLookup("DRUGS");
		assertTrue(DataModelUtil.isLookupQuestion(q));
	}
}
