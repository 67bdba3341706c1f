package org.brinorel.qms.module.util;

import org.brinorel.qms.module.TopicManager;

public class ModuleUtil {

	private static final TopicManager topicManager = new TopicManager();

	/**
	 * @return the topic manager of the current topic; never null
	 */
	public static TopicManager getCurrentTopicManager() {
		return topicManager;
	}
}
