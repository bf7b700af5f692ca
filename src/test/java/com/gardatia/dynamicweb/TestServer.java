/*
 * Runs the framework's servlets inside an embedded Jetty on a loopback port chosen at start, and
 * gives tests a small HTTP client over it. start must run before any request because it sets base,
 * and it also resets the DWPConsole singleton and the TestInitor flags so each run begins fresh.
 * stop shuts Jetty down, which lets the servlets run their shutdown work. call opens a connection,
 * bytes and text read the answer whether it succeeded or failed, and get, post and upload build on
 * those two.
 */
package com.gardatia.dynamicweb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

import com.gardatia.dynamicweb.testapp.TestInitor;

/** Embedded Jetty on loopback joining the framework's servlets as a web app does, and an HTTP client for the tests. */
public class TestServer {
	/**
	 * Only one server is tracked, because start overwrites this field; stop acts on whichever
	 * server was started last.
	 */
	private static Server server;
	/**
	 * Holds the root URL with the actual port and the /app/ context path; callers append paths
	 * without a leading slash, as in "tp.svlt?key=...".
	 */
	static String base;

	/** Starts a fresh DWPConsole in Jetty; config null loads classpath:/dwpconfig.json. */
	static void start(File config) throws Exception {
		// Clearing the private static instance through reflection means the next getInstance call
		// cannot hand back the console from an earlier start, so that console's config file is not
		// reused.
		Field instance = DWPConsole.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DWPConsole.getInstance().setConfigFile(config);
		TestInitor.initReady = false;
		TestInitor.destroyReady = false;
		// Port 0 lets the operating system pick a free port, which is read back from the connector
		// once the server has started.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/app");
		ctx.setResourceBase(GlobalUtils.getWebRoot().getPath());
		// Each servlet is mapped from its own @WebServlet paths and loadOnStartup value, as a
		// container would do. This lets SysInitServlet set up the framework when the server
		// starts, not on its first request.
		for (Class<? extends HttpServlet> cls : Arrays.asList(SysInitServlet.class, TaskProcessServlet.class, FileuploadServlet.class)) {
			WebServlet ws = cls.getAnnotation(WebServlet.class);
			for (String path : ws.value()) {
				ctx.addServlet(cls, path).setInitOrder(ws.loadOnStartup());
			}
		}
		// The route dispatcher is mapped by hand. DefaultServlet at "/" serves files from the web
		// root, which is how the upload tests read saved files back.
		ctx.addServlet(ProcessorDispatcherServlet.class, "/route.svlt/*");
		ctx.addServlet(DefaultServlet.class, "/");
		server.setHandler(ctx);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/";
	}

	static void stop() throws Exception {
		server.stop();
	}

	static HttpURLConnection call(String method, String path, String contentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestMethod(method);
		// Redirects are not followed, so a test can see the 302 answer and its Location header.
		conn.setInstanceFollowRedirects(false);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// The body is written before the connection is returned, so the request goes out as
			// soon as the caller reads the response.
			conn.getOutputStream().write(body);
		}
		return conn;
	}

	static byte[] bytes(HttpURLConnection conn) throws IOException {
		// Answers with codes of 400 and up arrive on the error stream, so a failing answer can
		// still be read as text.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String text(HttpURLConnection conn) throws IOException {
		return new String(bytes(conn), StandardCharsets.UTF_8).trim();
	}

	static String get(String path) throws IOException {
		return text(call("GET", path, null, null));
	}

	static String post(String path, String form) throws IOException {
		return text(call("POST", path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8)));
	}

	/** Posts a multipart form: an optional saveDir field, then one file part per name and content pair. */
	static String upload(String saveDir, String... nameAndContent) throws IOException {
		// A fixed boundary is used, so no field value or file content may contain it.
		String boundary = "dwp-test-boundary";
		StringBuilder sb = new StringBuilder();
		if (saveDir != null) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"saveDir\"\r\n\r\n").append(saveDir).append("\r\n");
		}
		// The varargs are read in name and content pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. Each part is named after its index: two pairs give file0
		// and file2.
		for (int i = 0; i < nameAndContent.length; i += 2) {
			sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file").append(i)
					.append("\"; filename=\"").append(nameAndContent[i]).append("\"\r\nContent-Type: text/plain\r\n\r\n")
					.append(nameAndContent[i + 1]).append("\r\n");
		}
		// The last boundary ends with "--", which closes the multipart body.
		sb.append("--").append(boundary).append("--\r\n");
		return text(call("POST", "fileupload.svlt", "multipart/form-data; boundary=" + boundary, sb.toString().getBytes(StandardCharsets.UTF_8)));
	}
}
