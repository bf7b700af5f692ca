/*
 * A test processor reached by key. A bare key runs process(), and a dotted key such as
 * EchoProcessor.params runs the public method of that name. Each method exercises one
 * TaskProcessor reader or writer and answers in a plain form that WebJobsTest compares character
 * by character.
 */
package com.gardatia.dynamicweb.testapp;

import java.util.Arrays;

import net.sf.json.JSONObject;

import com.gardatia.dynamicweb.TaskProcessor;

/** Reached by key: each method reads the request or writes the answer one way. */
public class EchoProcessor extends TaskProcessor {

	@Override
	public void process() throws Exception {
		// success is false only for the content "fail". The error is set every time, but the JSON
		// answer carries it only on failure.
		task.setSuccess(!"fail".equals(task.getContent()));
		task.setResultObject(Arrays.asList(task.getKey(), task.getContent()));
		task.setError("failed");
		toJson();
	}

	public void self() throws Exception {
		// The identity hash shows whether two keys reach the same instance.
		toHtmlText(String.valueOf(System.identityHashCode(this)));
	}

	public void params() throws Exception {
		// Each reader is called with and without a default, so one answer shows both fallbacks
		// side by side.
		toHtmlText(getParam("s") + "|" + getParamInt("i") + "|" + getParamInt("i", 7) + "|" + getParamLong("l") + "|" + getParamLong("l", 8L)
				+ "|" + getParamBoolean("b") + "|" + getParamBoolean("b", true) + "|" + getParamDouble("d") + "|" + getParamDouble("d", 0.5)
				+ "|" + getParamFloat("f") + "|" + getParamFloat("f", 1.5f));
	}

	@SuppressWarnings("deprecation")
	public void pojo() throws Exception {
		toJson(JSONObject.fromObject(getParamPojo(Pojo.class)).toString());
	}

	public void load() throws Exception {
		Item item = new Item();
		loadParamsToObj(item);
		toHtmlText(item.getName() + "|" + item.getId() + "|" + item.getX() + "|" + item.geteMail());
	}

	public void slow() throws Exception {
		// The 300 ms sleep keeps the call running while a second request overlaps it.
		Thread.sleep(300);
		toHtmlText(task.getContent());
	}

	public void body() throws Exception {
		toOutputStream(readStringUTF8FromIO().toUpperCase().getBytes("UTF-8"));
	}

	public void session() throws Exception {
		getSession().setAttribute("check_code", getParam("code"));
		toHtmlText(getCheckCodeInSession());
	}

	public void jsp() throws Exception {
		task.setSuccess(getParamBoolean("ok"));
		task.setResultObject("R");
		task.setError("E");
		// extra joins the success, result and error attributes that toJsp hands to the forwarded
		// attrs request.
		setAttribute("extra", "X");
		toJsp("tp.svlt?key=EchoProcessor.attrs");
	}

	public void attrs() throws Exception {
		toHtmlText(request.getAttribute("success") + "|" + request.getAttribute("result") + "|" + request.getAttribute("error") + "|" + request.getAttribute("extra"));
	}

	public void go() throws Exception {
		redirect("tp.svlt?key=EchoProcessor&content=back");
	}

	public void errors() throws Exception {
		toHtmlText(errorHTML("E1", new Exception("<b>")) + errorJSON("E2", null));
	}
}
