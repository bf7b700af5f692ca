/*
 * Two-step lifecycle contract: init to set up, destroy to release.
 */
package com.gardatia.dynamicweb;

public interface SysInitorIntf {
	void init();
	void destroy();
}
