package org.brinorel.qms.datamodel;

/**
 * Creates the model objects, each with empty lists.
 */
public class DatamodelFactory {

	public static final DatamodelFactory eINSTANCE = new DatamodelFactory();

	private DatamodelFactory() {
	}

	public Question createQuestion() {
		return new Question();
	}

	public Answer createAnswer() {
		return new Answer();
	}

	public Row createRow() {
		return new Row();
	}
}
