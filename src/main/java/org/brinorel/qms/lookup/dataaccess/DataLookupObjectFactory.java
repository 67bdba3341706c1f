package org.brinorel.qms.lookup.dataaccess;

/**
 * Source of the data-access objects of lookup questions.
 */
public class DataLookupObjectFactory {

	/**
	 * Releases the lookup data-access objects. This plug-in creates none (the host puts lookup
	 * answers in Question.getAnswer), so there is nothing to release; safe to call repeatedly.
	 */
	public static void dispose() {
	}
}
