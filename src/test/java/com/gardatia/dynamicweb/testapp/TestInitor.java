/*
 * The framework runs this initor at startup and at shutdown, and it records the outcome in static
 * flags that StartStopTest reads. init recreates the Item table and checks that the fpl base
 * folder and the key map are ready. destroy queries that table through the main source, which
 * succeeds only while the sources are still open.
 */
package com.gardatia.dynamicweb.testapp;

import com.gardatia.dynamicweb.DBConnection;
import com.gardatia.dynamicweb.DWPConsole;
import com.gardatia.dynamicweb.SysInitorIntf;

/** The test app's initor: records what was set up when init and destroy ran. */
public class TestInitor implements SysInitorIntf {
	/**
	 * The flags are static so tests can read them without the instance the framework creates;
	 * TestServer.start resets both to false.
	 */
	public static boolean initReady;
	public static boolean destroyReady;

	@Override
	public void init() {
		DWPConsole console = DWPConsole.getInstance();
		try {
			DBConnection conn = console.getOneConnection();
			conn.update("drop table if exists Item");
			conn.update("create table Item(id int auto_increment primary key, name varchar(50), x int, eMail varchar(50), Code varchar(20), active boolean)");
			conn.close();
			initReady = console.getFplBaseDir().isDirectory() && console.getFullClass("EchoProcessor") != null;
		} catch (Exception e) {
			// Any failure during setup leaves the flag false, so the start test fails instead of
			// throwing.
			initReady = false;
		}
	}

	@Override
	public void destroy() {
		try {
			DBConnection conn = DWPConsole.getInstance().getOneConnection("main");
			conn.query("select count(*) from Item").close();
			conn.close();
			destroyReady = true;
		} catch (Exception e) {
			destroyReady = false;
		}
	}
}
