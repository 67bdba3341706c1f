package org.brinorel.qms.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.brinorel.qms.ui.model.HostFixture;
import org.brinorel.qms.util.PerspectiveUtils;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class SessionManagerTest {

	/** The callers' pattern: the current perspective's session, reached afresh each time. */
	private static ISession current() {
		return SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
	}

	@Test
	void eachPerspectiveKeepsItsOwnSession() {
		HostFixture.start();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		current().setAttribute("enable508features", "true");
		try {
			page.setPerspective(() -> "other.perspective");
			assertNull(current().getAttribute("enable508features"));
			current().setAttribute("enable508features", "false");
		} finally {
			page.setPerspective(() -> HostFixture.PERSPECTIVE);
		}
		assertEquals("true", current().getAttribute("enable508features"));
	}
}
