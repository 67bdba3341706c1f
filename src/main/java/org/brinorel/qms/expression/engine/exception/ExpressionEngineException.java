package org.brinorel.qms.expression.engine.exception;

/**
 * Thrown when the expression engine cannot evaluate a topic's edit checks.
 */
public class ExpressionEngineException extends Exception {

	private static final long serialVersionUID = 1L;
}
