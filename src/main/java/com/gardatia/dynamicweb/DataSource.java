/*
 * Holds one data source entry from the configuration and creates a commons-dbcp2 pool for it only
 * when the first connection is requested. Setters fill in the settings, valid checks the three
 * required ones, getOneConnection builds the pool once and then wraps each pooled JDBC connection
 * in a DBConnection, and destroy closes the pool. Both pool methods are synchronized on the
 * instance, so a pool is never built twice and is never read while it is being closed.
 */
package com.gardatia.dynamicweb;

import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源: dwpconfig.json 中的一条 datasource 配置, 首次取连接时建立 commons-dbcp2 连接池
 * 
 *
 */
public class DataSource {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	private String id;
	private String type;
	/**
	 * Reported by isDefaultDS to whatever picks the connection source when no id is given.
	 */
	private boolean defaultDS;
	private String driver;
	private String url;
	private String user;
	private String pass;
	// 未配置的连接池参数为null, 保留连接池自身的默认值
	private Integer initialSize;
	private Integer maxIdle;
	private Integer minIdle;
	private Integer maxActive;
	private Integer maxWait;

	/**
	 * null until the first getOneConnection call. destroy sets it back to null, so a later call
	 * builds a fresh pool.
	 */
	private BasicDataSource pool;

	/** @return 数据源ID */
	public String getId() {
		return id;
	}

	/** @param id 数据源ID */
	public void setId(String id) {
		this.id = id;
	}

	/** @param type 数据库类型 */
	public void setType(String type) {
		this.type = type;
	}

	/** @return 是否为默认数据源 */
	public boolean isDefaultDS() {
		return defaultDS;
	}

	/** @param defaultDS 是否为默认数据源 */
	public void setDefaultDS(boolean defaultDS) {
		this.defaultDS = defaultDS;
	}

	/** @param driver JDBC驱动类名 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/** @return JDBC URL */
	public String getUrl() {
		return url;
	}

	/** @param url JDBC URL */
	public void setUrl(String url) {
		this.url = url;
	}

	/** @param user 用户名 */
	public void setUser(String user) {
		this.user = user;
	}

	/** @param pass 密码 */
	public void setPass(String pass) {
		this.pass = pass;
	}

	/** @param initialSize 连接池初始连接数 */
	public void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}

	/** @param maxIdle 连接池最大空闲连接数 */
	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	/** @param minIdle 连接池最小空闲连接数 */
	public void setMinIdle(int minIdle) {
		this.minIdle = minIdle;
	}

	/** @param maxActive 连接池最大连接数 */
	public void setMaxActive(int maxActive) {
		this.maxActive = maxActive;
	}

	/** @param maxWait 取连接的最长等待时间(毫秒) */
	public void setMaxWait(int maxWait) {
		this.maxWait = maxWait;
	}

	/**
	 * id、driver、url 均不为空时有效
	 * @return 是否有效
	 */
	public boolean valid() {
		// user and pass are not checked; an empty user is passed on to the pool as it is.
		return !GlobalUtils.isEmpty(id) && !GlobalUtils.isEmpty(driver) && !GlobalUtils.isEmpty(url);
	}

	/**
	 * 从连接池获取一个连接
	 * @return DBConnection, 无法获取时为null
	 */
	public synchronized DBConnection getOneConnection() {
		try {
			// The settings are copied into the pool only here. Setters called after the first
			// connection has been taken do not change the live pool.
			if (pool == null) {
				BasicDataSource bds = new BasicDataSource();
				bds.setDriverClassName(driver);
				bds.setUrl(url);
				bds.setUsername(user);
				bds.setPassword(pass);
				if (initialSize != null) {
					bds.setInitialSize(initialSize);
				}
				if (maxIdle != null) {
					bds.setMaxIdle(maxIdle);
				}
				if (minIdle != null) {
					bds.setMinIdle(minIdle);
				}
				if (maxActive != null) {
					// maxActive maps to dbcp2's maxTotal.
					bds.setMaxTotal(maxActive);
				}
				if (maxWait != null) {
					bds.setMaxWaitMillis(maxWait);
				}
				pool = bds;
			}
			// Every call hands out a separate pooled connection, which the caller must close.
			return new DBConnection(this, pool.getConnection());
		} catch (SQLException e) {
			logger.error(new StringBuilder("get connection error of datasource ").append(id).append(": ").append(e.getMessage()).toString(), e);
		}
		// Returned only after an SQLException, so callers have to check for null before using the
		// result.
		return null;
	}

	/**
	 * 关闭连接池
	 */
	public synchronized void destroy() {
		if (pool == null) {
			return;
		}
		try {
			pool.close();
		} catch (SQLException e) {
			logger.error(new StringBuilder("close datasource ").append(id).append(" error: ").append(e.getMessage()).toString(), e);
		}
		// Cleared even when close fails, so the next getOneConnection builds a new pool instead of
		// reusing the old one.
		pool = null;
	}
}
