/*
 * Tests the tools package's archive unpacking, form posting and image downloading against real
 * temp files and HTTP servers, run under Robolectric. One local test server is started before any
 * test, and its base URL is shared by every test through a static field. Each archive test builds
 * its own zip in a fresh temp folder. The tests check both the success result and the false or
 * null that a failing call is expected to return.
 */
package tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ht.client.TestServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CanaryTag;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * Base URL returned by TestServer.start(), set once in server() and used by the post and image
	 * tests.
	 */
	static String base;

	@BeforeClass
	public static void server() throws Exception {
		base = TestServer.start();
	}

	/**
	 * Writes a zip called name into dir, with the entries in the order given. A name ending in "/"
	 * becomes a folder entry with no data; any other name gets the body "x". Returns the archive
	 * file.
	 */
	private static File zip(File dir, String name, String... entries) throws Exception {
		File f = new File(dir, name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (String e : entries) {
				z.putNextEntry(new ZipEntry(e));
				if (!e.endsWith("/"))
					z.write("x".getBytes());
				z.closeEntry();
			}
		}
		return f;
	}

	@Test
	public void unzipRenamesTheFirstFolderToTheArchiveName() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File out = new File(dir, "out");
		out.mkdir();
		// The archive's first entry is the folder top/, so it is expected to land as scene/, named
		// after scene.zip without its extension.
		assertTrue(new Decompressor(out, zip(dir, "scene.zip", "top/", "top/index.xml")).unzip());
		assertTrue(new File(out, "scene/index.xml").isFile());
		assertFalse(new File(out, "top").exists());
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
		File dir = Files.createTempDirectory("unzip").toFile();
		File out = new File(dir, "out");
		out.mkdir();
		// The entry ../evil.txt would resolve into dir, the parent of out, so unzip must return
		// false and write nothing there.
		assertFalse(new Decompressor(out, zip(dir, "bad.zip", "../evil.txt")).unzip());
		assertFalse(new File(dir, "evil.txt").exists());
	}

	@Test
	public void postSendsTheFormAndReadsJson() throws Exception {
		// The form is expected to bring back JSON with a non-empty ID. The second call targets
		// port 1, where nothing should listen, and must give null rather than throw.
		JSONObject json = new RequestSender(base + "/json/genuserid", "a234567", "p").post();
		assertTrue(json.getString("ID").length() > 0);
		assertNull(new RequestSender("http://127.0.0.1:1/json/genuserid", "a", null).post());
	}

	@Test
	public void postOfAnEmptyReplyGivesNull() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress().
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Status 200 with length -1 sends headers and no body, so the reply is empty.
		empty.createContext("/", x -> { x.sendResponseHeaders(200, -1); x.close(); });
		empty.start();
		try {
			assertNull(new RequestSender("http://127.0.0.1:" + empty.getAddress().getPort() + "/", "a", null).post());
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			empty.stop(0);
		}
	}

	@Test
	public void loadSavesTheImageOrSaysFalse() throws Exception {
		File dir = Files.createTempDirectory("img").toFile();
		// The image is expected to be saved in dir under its URL's last path segment.
		assertTrue(new ImgLoader(dir, base + "/diancan/Channels/C001/foto.png").load());
		assertTrue(new File(dir, "foto.png").length() > 0);
		// A path the server does not serve must give false.
		assertFalse(new ImgLoader(dir, base + "/diancan/none.png").load());
	}

	@Test
	public void canaryMethodRuns() {
		// Passes as long as canaryMethod returns without throwing.
		CanaryTag.canaryMethod();
	}
}
