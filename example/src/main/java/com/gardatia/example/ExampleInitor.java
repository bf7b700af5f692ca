/*
 * Start-up hook that makes sure the Account table exists before AccountProcessor uses it; destroy
 * only logs.
 */
package com.gardatia.example;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.gardatia.dynamicweb.DBConnection;
import com.gardatia.dynamicweb.DWPConsole;
import com.gardatia.dynamicweb.SysInitorIntf;

/**
 * Runs after the framework's set-up (project.sysInitorCls): creates the example's table.
 */
public class ExampleInitor implements SysInitorIntf {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	public void init() {
		try {
			DBConnection conn = DWPConsole.getInstance().getOneConnection();
			try {
				// "if not exists" makes the statement harmless on every start after the first.
				conn.update("create table if not exists Account(id int auto_increment primary key, name varchar(100), email varchar(100))");
			} finally {
				conn.close();
			}
			logger.info("table Account ready");
		} catch (Exception e) {
			// The error is logged and swallowed, so init never throws, even when the table could
			// not be created.
			logger.error("create table Account error: " + e.getMessage(), e);
		}
	}

	@Override
	public void destroy() {
		logger.info("ExampleInitor destroy");
	}
}
