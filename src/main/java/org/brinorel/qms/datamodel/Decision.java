package org.brinorel.qms.datamodel;

/**
 * A yes/no setting of a question, such as whether it is required or enabled.
 */
public enum Decision {
	FALSE, TRUE
}
