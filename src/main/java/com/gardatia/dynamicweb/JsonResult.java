/*
 * Fixed-shape status answer with the keys succ and stmt. ConfigTest receives it as
 * {"succ":false,"stmt":"No sub dir found for upload file save."}.
 */
package com.gardatia.dynamicweb;

import net.sf.json.JSONObject;

/**
 * 简单结果: {"succ":..., "stmt":"..."}
 * 
 *
 */
public class JsonResult {
	private boolean succ;
	private String stmt;

	/**
	 * @param succ 是否成功
	 * @param stmt 说明
	 */
	public JsonResult(boolean succ, String stmt) {
		this.succ = succ;
		this.stmt = stmt;
	}

	/**
	 * 生成JSON字符串
	 * @return json String
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		json.put("succ", succ);
		json.put("stmt", stmt);
		return json.toString();
	}
}
