/*
 * Two task handlers reached through the task key: process greets the content as JSON, and shout
 * echoes it in upper case as HTML.
 */
package com.gardatia.example;

import java.util.HashMap;
import java.util.Map;

import com.gardatia.dynamicweb.TaskProcessor;

/**
 * Reached by key: /tp.svlt?key=HelloProcessor&content=… and key=HelloProcessor.shout.
 */
public class HelloProcessor extends TaskProcessor {

	/**
	 * Answers {"success":true,"result":{"greeting":"Hello, <content>"}}.
	 */
	@Override
	public void process() throws Exception {
		Map<String, String> result = new HashMap<>();
		result.put("greeting", "Hello, " + task.getContent());
		task.setSuccess(true);
		task.setResultObject(result);
		// Runs last because it writes out the success flag and the result that were just set on
		// the task.
		toJson();
	}

	/**
	 * Answers the content in upper case, as html.
	 */
	public void shout() throws Exception {
		String content = task.getContent();
		// Without content the answer is an error page with code 400; this check also keeps
		// toUpperCase from being called on null.
		toHtmlText(content == null ? errorHTML("400", new IllegalArgumentException("content is missing")) : content.toUpperCase());
	}
}
