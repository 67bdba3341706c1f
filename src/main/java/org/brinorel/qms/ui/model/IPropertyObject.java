/*
 * Key-based storage with separate accessors for string values and arbitrary objects.
 */
package org.brinorel.qms.ui.model;

public interface IPropertyObject {
	public String get(String key);

	public void set(String key, String value);

	public Object getObject(String key);

	public void setObject(String key, Object value);
}
