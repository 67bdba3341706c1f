package org.brinorel.qms.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one session per perspective id.
 */
public class SessionManager {

	private static final SessionManager INSTANCE = new SessionManager();

	private final Map<String, ISession> sessions = new HashMap<String, ISession>();

	private SessionManager() {
	}

	/**
	 * @return the one manager, so every caller reaches the same sessions
	 */
	public static SessionManager newInstance() {
		return INSTANCE;
	}

	/**
	 * @return the session of the given perspective, created empty on first use; never null
	 */
	public ISession getSession(String perspectiveId) {
		ISession session = sessions.get(perspectiveId);
		if (session == null) {
			session = new Session();
			sessions.put(perspectiveId, session);
		}
		return session;
	}

	private static class Session implements ISession {

		private final Map<String, Object> attributes = new HashMap<String, Object>();

		public Object getAttribute(String name) {
			return attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			attributes.put(name, value);
		}
	}
}
