/*
 * Stand-in for the topic's expression service, whose engine evaluates the topic's own edit checks
 * and is not part of this plug-in. It runs one check only: a required column question must have
 * an answer in every row of the grid.
 */
package org.brinorel.qms.expression.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brinorel.qms.datamodel.Decision;
import org.brinorel.qms.datamodel.Question;
import org.brinorel.qms.edit.engine.data.EditResult;
import org.brinorel.qms.edit.engine.data.ValidationError;
import org.brinorel.qms.expression.engine.exception.ExpressionEngineException;

public class ExpressionService {

	/**
	 * Validates the rows of a grid, given as its column questions with index-aligned rows.
	 * 
	 * @return by row index, then by question name, the edits of that cell; rows without edits
	 *         are left out
	 */
	public Map<Integer, Map<String, EditResult>> validate(List<Question> questions) throws ExpressionEngineException {
		Map<Integer, Map<String, EditResult>> result = new HashMap<Integer, Map<String, EditResult>>();
		int rows = 0;
		for (Question q : questions) {
			rows = Math.max(rows, q.getRow().size());
		}
		for (int i = 0; i < rows; i++) {
			for (Question q : questions) {
				if (Decision.TRUE.equals(q.getRequired())
						&& (q.getRow().size() <= i || q.getRow().get(i).getSelected().isEmpty())) {
					if (!result.containsKey(i)) {
						result.put(i, new LinkedHashMap<String, EditResult>());
					}
					ValidationError error = new ValidationError(2, "An answer is required", q.getName());
					result.get(i).put(q.getName(), new EditResult(Collections.singletonList(error)));
				}
			}
		}
		return result;
	}
}
