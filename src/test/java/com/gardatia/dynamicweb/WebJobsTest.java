/*
 * Drives the framework end to end against one embedded server, started before the class and
 * stopped after it, so all tests share the console, the database and the processor instances. Key
 * requests go to tp.svlt or taskprocess.svlt, route requests to route.svlt and uploads to
 * fileupload.svlt. Each test compares the exact text the server sends back, or parses it as JSON.
 */
package com.gardatia.dynamicweb;

import static com.gardatia.dynamicweb.TestServer.call;
import static com.gardatia.dynamicweb.TestServer.get;
import static com.gardatia.dynamicweb.TestServer.post;
import static com.gardatia.dynamicweb.TestServer.upload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 5, 8 and 9 through real requests to the servlets, and the rules they rest on. */
public class WebJobsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start(null);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestServer.stop();
	}

	/** Sends the first request, then the second while the first is still in its processor: answers "second|first". */
	private static String together(String first, String second) throws Exception {
		// The first request runs on its own thread so that the second can be sent while the first
		// is still running.
		FutureTask<String> answer = new FutureTask<>(() -> get(first));
		new Thread(answer).start();
		// 100 ms is shorter than the 300 ms that the slow methods sleep, so the second request
		// arrives while the first is still inside its processor.
		Thread.sleep(100);
		// The answers are always joined as second then first. The assertions check that each
		// overlapping call still answered with its own content, even though both reach the same
		// processor.
		return get(second) + "|" + answer.get();
	}

	@Test
	public void keyDispatch() throws Exception {
		// A bare key runs process(), whose key and content come back as the result list.
		assertEquals("{\"success\":true,\"result\":[\"EchoProcessor\",\"hi\"]}", get("tp.svlt?key=EchoProcessor&content=hi"));
		// A dotted key calls that method. s=+ab+ decodes to " ab ", yet "ab|" comes back, so the
		// value is trimmed. Values that are present win over the defaults 7, 8, true, 0.5 and 1.5.
		assertEquals("ab|5|5|6|6|true|true|2.5|2.5|3.5|3.5", post("taskprocess.svlt", "key=EchoProcessor.params&s=+ab+&i=5&l=6&b=true&d=2.5&f=3.5"));
		assertTrue(get("tp.svlt?content=x").contains("lack of necessary parameter: key"));
		assertTrue(get("tp.svlt?key=Nobody").contains("class full name is not exist by key: Nobody"));
	}

	@Test
	public void configAndKeyRules() throws Exception {
		DWPConsole console = DWPConsole.getInstance();
		// Alias and the class's own name resolve to one class. Broken, RouteProcessor and the
		// "off" source come back as null under the classpath config.
		assertEquals("com.gardatia.dynamicweb.testapp.EchoProcessor", console.getFullClass("Alias"));
		assertEquals("com.gardatia.dynamicweb.testapp.EchoProcessor", console.getFullClass("EchoProcessor"));
		assertNull(console.getFullClass("Broken"));
		assertNull(console.getFullClass("RouteProcessor"));
		assertNull(console.getOneConnection("off"));
		DBConnection conn = console.getOneConnection();
		// The default connection is the in-memory main database. It is closed here so the test
		// does not keep holding it.
		assertTrue(conn.getConnection().getMetaData().getURL().contains("mem:main"));
		conn.close();
		// singleInstance: one instance per class, whichever key reaches it
		assertEquals(get("tp.svlt?key=EchoProcessor.self"), get("tp.svlt?key=Alias.self"));
		assertEquals("b|a", together("tp.svlt?key=EchoProcessor.slow&content=a", "tp.svlt?key=EchoProcessor.slow&content=b"));
		// A dotted key that names no method reports NoSuchMethodException in the answer.
		assertTrue(get("tp.svlt?key=EchoProcessor.missing").contains("NoSuchMethodException"));
	}

	@Test
	public void routeDispatch() throws Exception {
		// The path after route.svlt is the class prefix /r/ plus the method path /json. The
		// class-level json type sets the content type, and without allowCORS there is no CORS
		// header.
		HttpURLConnection conn = call("GET", "route.svlt/r/json?q=1", null, null);
		assertEquals("{\"q\":\"1\"}", TestServer.text(conn));
		assertEquals("application/json;charset=utf-8", conn.getContentType().replace(" ", "").toLowerCase());
		assertNull(conn.getHeaderField("Access-Control-Allow-Origin"));
		assertTrue(get("route.svlt/r/nothing").contains("Can not find mapped processor by url /r/nothing"));
	}

	@Test
	public void routeRules() throws Exception {
		// "/r/" reaches the method mapped to "/". The method mapped to "/html/" is reached as
		// "/r/html", so leading and trailing slashes do not change the match.
		assertEquals("{\"root\":true}", get("route.svlt/r/"));
		HttpURLConnection html = call("GET", "route.svlt/r/html", null, null);
		assertEquals("<p>h</p>", TestServer.text(html));
		assertTrue(html.getContentType().startsWith("text/html"));
		assertEquals("*", html.getHeaderField("Access-Control-Allow-Origin"));
		assertTrue(html.getContentType().toLowerCase().endsWith("charset=utf-8"));
		// responseEncoding sets the charset in the content type and encodes the body, so the body
		// must be decoded as GBK here.
		HttpURLConnection gbk = call("GET", "route.svlt/r/gbk", null, null);
		assertTrue(gbk.getContentType().toLowerCase().endsWith("charset=gbk"));
		assertEquals("中文", new String(TestServer.bytes(gbk), "GBK").trim());
		// The int-returning method has no route, so it answers like an unknown path.
		assertTrue(get("route.svlt/r/int").contains("Can not find mapped processor"));
		// A GET to a POST-only route is refused with this message, while the POST on the next line
		// succeeds.
		assertTrue(get("route.svlt/r/post").contains("Can not do the processor with request method  GET"));
		assertEquals("{\"posted\":true}", post("route.svlt/r/post", "a=b"));
		// The jsp type forwards to the returned path. The forwarded request sees the route's
		// "extra" attribute but no success, result or error attribute.
		assertEquals("null|null|null|routed", get("route.svlt/r/jsp"));
		// The io type writes the returned byte array unchanged.
		assertArrayEquals(new byte[]{1, 2, 3}, TestServer.bytes(call("GET", "route.svlt/r/io", null, null)));
		// A void method writes its own answer, so no return value is needed.
		assertEquals("own", get("route.svlt/r/void"));
		assertEquals("b|a", together("route.svlt/r/slow?q=a", "route.svlt/r/slow?q=b"));
	}

	@Test
	public void uploadFolders() throws Exception {
		// A GET on fileupload.svlt lists the configured save folders instead of saving anything.
		assertEquals("{\"succ\":true,\"saveDirs\":[\"docs\"]}", get("fileupload.svlt"));
	}

	@Test
	public void fileUpload() throws Exception {
		// The Windows path is cut to a.txt. The new name is the MD5 of the base name "a", a dash,
		// 14 digits and the original extension, placed under target/test-uploads.
		JSONObject info = JSONObject.fromObject(upload(null, "C:\\tmp\\a.txt", "alpha")).getJSONArray("savedFileInfos").getJSONObject(0);
		assertEquals("ok", info.getString("status"));
		assertEquals("a.txt", info.getString("oldName"));
		assertEquals(5, info.getInt("size"));
		assertTrue(info.getString("newName").matches(GlobalUtils.md5Encode("a") + "-\\d{14}\\.txt"));
		assertEquals("target/test-uploads/" + info.getString("newName"), info.getString("url"));
		// The url is relative to the web root, so DefaultServlet serves the saved file and shows
		// that its bytes arrived.
		assertEquals("alpha", get(info.getString("url")));
	}

	@Test
	public void uploadRules() throws Exception {
		// A form post that is not multipart is refused before any part is read.
		assertEquals("{\"succ\":false,\"stmt\":\"not multi content type.\"}", post("fileupload.svlt", "a=b"));
		// An empty name and content give an error status for that part only, and the next part is
		// still saved. Without an extension the new name has no dot, and saveDir docs puts the
		// file in that subfolder.
		JSONObject json = JSONObject.fromObject(upload("docs", "", "", "b", "beta"));
		assertEquals("No upload file info or is empty.", json.getJSONArray("savedFileInfos").getJSONObject(0).getString("status"));
		JSONObject saved = json.getJSONArray("savedFileInfos").getJSONObject(1);
		assertTrue(saved.getString("newName").matches(GlobalUtils.md5Encode("b") + "-\\d{14}"));
		assertEquals("beta", get("target/test-uploads/docs/" + saved.getString("newName")));
	}

	@Test
	public void readingARequest() throws Exception {
		// loadParamsToObj fills Item through its setters: eMail goes through seteMail and "4" is
		// parsed to the Integer id.
		assertEquals("n|4|2|m", get("tp.svlt?key=EchoProcessor.load&name=n&id=4&x=2&eMail=m"));
		// An empty id leaves the Integer field null, while the other parameters still load.
		assertEquals("n|null|2|m", get("tp.svlt?key=EchoProcessor.load&id=&name=n&x=2&eMail=m"));
		assertEquals("c1", get("tp.svlt?key=EchoProcessor.session&code=c1"));
		byte[] body = "héllo".getBytes(StandardCharsets.UTF_8);
		// The raw body is read as UTF-8, so "héllo" comes back as "HÉLLO" with its accent intact.
		assertEquals("HÉLLO", TestServer.text(call("POST", "tp.svlt?key=EchoProcessor.body", "text/plain", body)));
	}

	@Test
	public void readingRules() throws Exception {
		// With no usable value, the one-argument readers give Integer.MIN_VALUE, Long.MIN_VALUE,
		// false, Double.MIN_VALUE and Float.MIN_VALUE, while the two-argument readers return their
		// default.
		String defaults = "|-2147483648|7|-9223372036854775808|8|false|true|4.9E-324|0.5|1.4E-45|1.5";
		assertEquals("null" + defaults, get("tp.svlt?key=EchoProcessor.params"));
		// An empty s reads as an empty string, not null. Unparsable numbers, "1.5" for a long and
		// "yes" for a boolean all fall back the same way.
		assertEquals(defaults, get("tp.svlt?key=EchoProcessor.params&s=&i=x&l=1.5&b=yes&d=z&f=w"));
		// Pojo.name wins over the plain name. Repeated nums and ids fill the array and the list,
		// and the unparsable rate ends up as 0 in the JSON.
		JSONObject pojo = JSONObject.fromObject(get("tp.svlt?key=EchoProcessor.pojo&Pojo.name=n&name=other&nums=1&nums=2&ids=3&ids=4&rate=oops"));
		assertEquals("n", pojo.getString("name"));
		assertEquals("[1,2]", pojo.getString("nums"));
		assertEquals("[3,4]", pojo.getString("ids"));
		assertEquals(0, pojo.getInt("rate"));
	}

	@Test
	public void writingAnAnswer() throws Exception {
		// On failure the answer carries the error and no result.
		assertEquals("{\"success\":false,\"error\":\"failed\"}", get("tp.svlt?key=EchoProcessor&content=fail"));
		// toJsp forwards with request attributes set: result only when success is true, error only
		// when it is false, plus the extra attribute in both cases.
		assertEquals("true|R|null|X", get("tp.svlt?key=EchoProcessor.jsp&ok=true"));
		assertEquals("false|null|E|X", get("tp.svlt?key=EchoProcessor.jsp&ok=false"));
		HttpURLConnection redirect = call("GET", "tp.svlt?key=EchoProcessor.go", null, null);
		// redirect answers 302 with a Location under the /app context.
		assertEquals(302, redirect.getResponseCode());
		assertTrue(redirect.getHeaderField("Location").endsWith("/app/tp.svlt?key=EchoProcessor&content=back"));
		String errors = get("tp.svlt?key=EchoProcessor.errors");
		// errorHTML escapes the message. errorJSON with a null exception gives only the code.
		assertTrue(errors.contains("<p>code: E1</p><p>exception: java.lang.Exception</p><p>message: &lt;b&gt;</p>"));
		assertTrue(errors.endsWith("{\"errorCode\":\"E2\"}"));
	}
}
