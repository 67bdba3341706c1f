package org.brinorel.qms.topic.util;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brinorel.qms.datamodel.Answer;
import org.brinorel.qms.datamodel.Question;

public class DataModelUtil {

	/**
	 * Finds the answer a grid cell value stands for. The value is either an answer's name (what
	 * the cell editor is given) or its description (what the editor's list shows).
	 * 
	 * @return the first answer whose name or description equals value, or null if none does
	 */
	public static Answer getGridAnswer(List<Answer> childAnswers, String value) {
		for (Answer answer : childAnswers) {
			if (StringUtils.equals(answer.getName(), value) || StringUtils.equals(answer.getDescription(), value)) {
				return answer;
			}
		}
		return null;
	}

	/**
	 * @return true if the question names a lookup, i.e. its answers come from a lookup table
	 */
	public static boolean isLookupQuestion(Question question) {
		return !StringUtils.isEmpty(question.getLookup());
	}
}
