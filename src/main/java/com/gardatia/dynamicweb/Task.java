/*
 * One task request: the key and content are fixed at construction, and the handler then fills in
 * success, the result and the error. getResultJson picks the JSON shape that matches the result.
 */
package com.gardatia.dynamicweb;

import java.util.Collection;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 任务: 请求的键与内容, 以及处理类设置的处理结果
 * 
 *
 */
public class Task {
	/**
	 * Either a class name such as HelloProcessor or a class and method such as
	 * HelloProcessor.shout.
	 */
	private String key;
	private String content;
	private boolean success;
	private Object resultObject;
	private String error;

	/**
	 * @param key 请求的键(Name 或 Name.method)
	 * @param content 请求的内容参数
	 */
	public Task(String key, String content) {
		this.key = key;
		this.content = content;
	}

	/** @return 请求的键 */
	public String getKey() {
		return key;
	}

	/** @return 请求的内容参数 */
	public String getContent() {
		return content;
	}

	/** @return 是否处理成功 */
	public boolean isSuccess() {
		return success;
	}

	/** @param success 是否处理成功 */
	public void setSuccess(boolean success) {
		this.success = success;
	}

	/** @return 处理结果对象 */
	public Object getResultObject() {
		return resultObject;
	}

	/** @param resultObject 处理结果对象 */
	public void setResultObject(Object resultObject) {
		this.resultObject = resultObject;
	}

	/** @return 错误信息 */
	public String getError() {
		return error;
	}

	/** @param error 错误信息 */
	public void setError(String error) {
		this.error = error;
	}

	/**
	 * 处理结果对象的JSON: 集合或数组为JSONArray, 其他为JSONObject
	 * @return JSON
	 */
	public JSON getResultJson() {
		// Collections and arrays become a JSON array; for example, EchoProcessor's result is
		// written as ["EchoProcessor","s"]. Everything else, a Map included, becomes a JSON
		// object.
		if (resultObject instanceof Collection || (resultObject != null && resultObject.getClass().isArray())) {
			return JSONArray.fromObject(resultObject);
		}
		return JSONObject.fromObject(resultObject);
	}
}
