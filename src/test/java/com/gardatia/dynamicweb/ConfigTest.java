/*
 * Starts the test server with a configuration written to disk, in which basepkg is a single string
 * and uploads keep their names and go into no subdirectory. It then checks the task route, the
 * missing-subdirectory answer, saving and fetching back a plain file, and refusing bad names.
 */
package com.gardatia.dynamicweb;

import static com.gardatia.dynamicweb.TestServer.get;
import static com.gardatia.dynamicweb.TestServer.upload;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** A second configuration: basepkg as one string, uploads without format and without subdirs. */
public class ConfigTest {

	@Test
	public void stringBasepkgAndPlainUploads() throws Exception {
		File config = new File("target/plain-dwpconfig.json");
		// basepkg is given as a plain string rather than a list, and "format": false turns name
		// formatting off.
		Files.write(config.toPath(), ("{\"taskprocessor\": {\"basepkg\": \"com.gardatia.dynamicweb.testapp\"},\n"
				+ "\"fileupload\": {\"basedir\": \"target/plain-uploads\", \"format\": false}}").getBytes(StandardCharsets.UTF_8));
		TestServer.start(config);
		try {
			assertEquals("{\"success\":true,\"result\":[\"EchoProcessor\",\"s\"]}", get("tp.svlt?key=EchoProcessor&content=s"));
			// A request with no upload is answered with the JsonResult error rather than an
			// exception.
			assertEquals("{\"succ\":false,\"stmt\":\"No sub dir found for upload file save.\"}", get("fileupload.svlt"));
			// The upload arguments after the first are name and content pairs; the first saved
			// entry belongs to keep.txt.
			JSONObject kept = JSONObject.fromObject(upload(null, "keep.txt", "k", "..", "z")).getJSONArray("savedFileInfos").getJSONObject(0);
			assertEquals("keep.txt", kept.getString("newName"));
			assertEquals("k", get(kept.getString("url")));
			JSONArray refused = JSONObject.fromObject(upload(null, "..", "z", "page.jsp", "<%= 1 %>")).getJSONArray("savedFileInfos");
			assertEquals("Invalid upload file name.", refused.getJSONObject(0).getString("status"));
			// Both names in the second upload, ".." and page.jsp, are refused with the same
			// status.
			assertEquals("Invalid upload file name.", refused.getJSONObject(1).getString("status"));
		} finally {
			TestServer.stop();
		}
	}
}
