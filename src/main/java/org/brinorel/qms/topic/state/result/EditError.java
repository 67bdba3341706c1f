package org.brinorel.qms.topic.state.result;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.brinorel.qms.edit.engine.data.EditResult;

/**
 * The edit results of one row, by question name.
 */
public class EditError {

	/** Kept in the order added, so the edits are listed in that order. */
	private Map<String, EditResult> results = new LinkedHashMap<String, EditResult>();

	public void add(String questionName, EditResult result) {
		results.put(questionName, result);
	}

	/**
	 * @return the question names, in the order they were added
	 */
	public Set<String> getQuestions() {
		return results.keySet();
	}

	public EditResult getEditResult(String questionName) {
		return results.get(questionName);
	}
}
