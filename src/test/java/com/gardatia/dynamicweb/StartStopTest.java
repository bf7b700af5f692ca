/*
 * Starts the embedded server with the classpath config and checks that the initor saw a working
 * setup. It then stops the server, checks that destroy could still reach the database, and checks
 * that the "main" source is gone afterwards.
 */
package com.gardatia.dynamicweb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.gardatia.dynamicweb.testapp.TestInitor;

/** Job 1: the container starts SysInitServlet, which sets up the framework, then runs the initor; stopping reverses it. */
public class StartStopTest {

	@Test
	public void initorRunsAfterSetUpAndIsDestroyedBeforeTheSourcesClose() throws Exception {
		TestServer.start(null);
		assertTrue(TestInitor.initReady);
		TestServer.stop();
		assertTrue(TestInitor.destroyReady);
		// A null "main" connection after stop, together with destroyReady being true, shows the
		// sources closed only after the initor's destroy had used them.
		assertNull(DWPConsole.getInstance().getOneConnection("main"));
	}
}
