/*
 * A processor reached by URL. The class annotation gives the /r/ prefix and the json type, and
 * each method adds its path and may change the type, encoding, CORS or request method. A String or
 * byte[] return value becomes the answer, a void method writes its own, and the int-returning
 * method is not reachable.
 */
package com.gardatia.dynamicweb.testapp;

import com.gardatia.dynamicweb.ProcessorAnno;
import com.gardatia.dynamicweb.TaskProcessor;

/** Reached by route: the class settings apply where a method leaves them out. */
@ProcessorAnno(value = "/r/", responseType = "json")
public class RouteProcessor extends TaskProcessor {

	@ProcessorAnno("/json")
	public String json() {
		return "{\"q\":\"" + getParam("q") + "\"}";
	}

	@ProcessorAnno("/")
	public String root() {
		return "{\"root\":true}";
	}

	@ProcessorAnno(value = "/html/", responseType = "html", allowCORS = true)
	public String html() {
		return "<p>h</p>";
	}

	@ProcessorAnno(value = "/gbk", responseType = "html", responseEncoding = "GBK")
	public String gbk() {
		return "中文";
	}

	@ProcessorAnno("/slow")
	public String slow() throws Exception {
		Thread.sleep(300);
		return getParam("q");
	}

	@ProcessorAnno(value = "/jsp", responseType = "jsp")
	public String jsp() {
		setAttribute("extra", "routed");
		// For the jsp type, the returned string is the path the request is forwarded to.
		return "tp.svlt?key=EchoProcessor.attrs";
	}

	@ProcessorAnno(value = "/io", responseType = "io")
	public byte[] io() {
		return new byte[]{1, 2, 3};
	}

	@ProcessorAnno("/void")
	public void own() throws Exception {
		toHtmlText("own");
	}

	@ProcessorAnno(value = "/post", requestMethod = "POST")
	public String post() {
		return "{\"posted\":true}";
	}

	@ProcessorAnno("/int")
	public int number() {
		return 1;
	}
}
