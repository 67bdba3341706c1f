package org.brinorel.qms.module;

import java.util.HashMap;
import java.util.Map;

import org.brinorel.qms.expression.service.ExpressionService;

/**
 * Holds the services of the current topic by name. The expression service is registered as
 * "expression".
 */
public class TopicManager {

	private Map<String, Object> services = new HashMap<String, Object>();

	public TopicManager() {
		services.put("expression", new ExpressionService());
	}

	/**
	 * @return the service registered under name, or null if there is none
	 */
	public Object getService(String name) {
		return services.get(name);
	}
}
