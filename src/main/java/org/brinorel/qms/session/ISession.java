package org.brinorel.qms.session;

/**
 * Attributes kept for one perspective, such as "enable508features".
 */
public interface ISession {

	/**
	 * @return the value set under name, or null if none is set
	 */
	public Object getAttribute(String name);

	public void setAttribute(String name, Object value);
}
