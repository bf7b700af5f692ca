/*
 * Runs system start-up and shutdown through the DWPConsole singleton. loadOnStartup makes the
 * container call init at deployment rather than on the first request, and destroy hands shutdown
 * to the console.
 */
package com.gardatia.dynamicweb;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统初始化
 * 
 *
 */
@WebServlet(loadOnStartup = 1, value = "/DWPSysInitServlet.svlt")
public class SysInitServlet extends HttpServlet {
	private static final long serialVersionUID = 6732408247767967754L;
	
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first so the servlet config is stored before anything else uses it.
		super.init(config);
		
		logger.info("==================");
		logger.info("SysInitServlet init...");
		logger.info(new StringBuilder("user.dir=").append(System.getProperty("user.dir")).toString());
		
		DWPConsole.getInstance().init();
		
		logger.info("==================");
	}
	
	@Override
	public void destroy() {
		super.destroy();
		logger.info("SysInitServlet destroy...");
		DWPConsole.getInstance().destroy();
	}
}
