/*
 * Mutable record of one ProcessorAnno route: where it is reached, which class and method serve it,
 * and the request and response settings that apply to it. It carries no logic beyond getters,
 * setters and a toString that prints every field.
 */
package com.gardatia.dynamicweb;

/**
 * 一条 {@link ProcessorAnno} 路由的信息: 路径、处理类、方法及其请求/响应设置
 * 
 *
 */
public class ProcessorAnnInfo {
	/**
	 * The class-level path and the method-level path joined into one string.
	 */
	private String pathInfo;
	/**
	 * Fully qualified name of the handler class, despite the field's name.
	 */
	private String classPath;
	/**
	 * Has no getter, so it is only ever read by toString.
	 */
	private String className;
	private String methodName;
	/**
	 * Given as a JVM name such as void, java.lang.String or [B, which lets the caller tell text
	 * results from byte results.
	 */
	private String returnType;
	/**
	 * An empty string allows any method. AccountProcessor's save and delete set POST.
	 */
	private String requestMethod;
	/**
	 * An empty string leaves the default request encoding in place.
	 */
	private String requestEncoding;
	private String responseEncoding;
	/**
	 * One of json, html, jsp or io. AccountProcessor sets json once at class level for all of its
	 * routes.
	 */
	private String responseType;
	/**
	 * Per-route flag for cross-origin access, exposed through isAllowCORS.
	 */
	private boolean allowCORS;

	/** @return 路由路径(类路径与方法路径相连) */
	public String getPathInfo() {
		return pathInfo;
	}

	/** @param pathInfo 路由路径 */
	public void setPathInfo(String pathInfo) {
		this.pathInfo = pathInfo;
	}

	/** @return 处理类的全名 */
	public String getClassPath() {
		return classPath;
	}

	/** @param classPath 处理类的全名 */
	public void setClassPath(String classPath) {
		this.classPath = classPath;
	}

	/** @param className 处理类的简单名 */
	public void setClassName(String className) {
		this.className = className;
	}

	/** @return 方法名 */
	public String getMethodName() {
		return methodName;
	}

	/** @param methodName 方法名 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	/** @return 方法返回类型的JVM名(void, java.lang.String, [B) */
	public String getReturnType() {
		return returnType;
	}

	/** @param returnType 方法返回类型的JVM名 */
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	/** @return 限定的请求方式, 空串为不限 */
	public String getRequestMethod() {
		return requestMethod;
	}

	/** @param requestMethod 限定的请求方式 */
	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	/** @return 请求编码, 空串为默认 */
	public String getRequestEncoding() {
		return requestEncoding;
	}

	/** @param requestEncoding 请求编码 */
	public void setRequestEncoding(String requestEncoding) {
		this.requestEncoding = requestEncoding;
	}

	/** @return 响应编码, 空串为默认 */
	public String getResponseEncoding() {
		return responseEncoding;
	}

	/** @param responseEncoding 响应编码 */
	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}

	/** @return 响应类型(json, html, jsp, io) */
	public String getResponseType() {
		return responseType;
	}

	/** @param responseType 响应类型 */
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}

	/** @return 是否允许跨域 */
	public boolean isAllowCORS() {
		return allowCORS;
	}

	/** @param allowCORS 是否允许跨域 */
	public void setAllowCORS(boolean allowCORS) {
		this.allowCORS = allowCORS;
	}

	@Override
	public String toString() {
		// Includes className, which nothing else reads.
		return new StringBuilder("ProcessorAnnInfo[pathInfo=").append(pathInfo)
				.append(", classPath=").append(classPath)
				.append(", className=").append(className)
				.append(", methodName=").append(methodName)
				.append(", returnType=").append(returnType)
				.append(", requestMethod=").append(requestMethod)
				.append(", requestEncoding=").append(requestEncoding)
				.append(", responseEncoding=").append(responseEncoding)
				.append(", responseType=").append(responseType)
				.append(", allowCORS=").append(allowCORS)
				.append("]").toString();
	}
}
