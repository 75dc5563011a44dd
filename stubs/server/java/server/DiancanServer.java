/* The replacement of the app's server (http://<host>:8080/diancan/...), a small plain-Java HTTP server for the tests
 * and for a local run:
 *   POST (or GET) /diancan/App?jsonParameters=<JSON>  a trxcode (Trx), on data seeded from stubs/server/data.json;
 *   POST /diancan/upServer                            the photo upload (multipart/form-data with a file part and a
 *                                                     fileName field), served back at /diancan/<fileName>;
 *   GET  /diancan/<path>                              the uploads and the files under stubs/server/files/;
 *   POST /json/genuserid                              the scan module's user-id service: {"ID":"U_..."}, new each call.
 * The request line is read by hand: the app puts raw JSON ({, ", spaces, any text) in the query, which
 * com.sun.net.httpserver refuses with 400. The folder holding data.json and files/ is the system property
 * diancan.server.dir (default stubs/server, from the project root). In a reply, {base} becomes http://<Host header>.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=server.DiancanServer -Dexec.arguments=8080 -Dexec.classpathScope=compile */
package server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class DiancanServer {

	private final ServerSocket socket;
	private final File files, uploads;
	private final Trx trx;
	private final AtomicLong userIds = new AtomicLong(System.currentTimeMillis());
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "diancan-server");
		t.setDaemon(true);
		return t;
	});

	private DiancanServer(int port) throws IOException {
		File dir = new File(System.getProperty("diancan.server.dir", "stubs/server"));
		trx = new Trx(new File(dir, "data.json"));
		files = new File(dir, "files");
		uploads = Files.createTempDirectory("diancan-uploads").toFile();
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	/** Starts the server on the port (0 = any free port) and returns at once. */
	public static DiancanServer start(int port) throws IOException {
		DiancanServer s = new DiancanServer(port);
		s.pool.execute(() -> {
			while (!s.socket.isClosed()) {
				try {
					Socket c = s.socket.accept();
					s.pool.execute(() -> s.serve(c));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return s;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public static void main(String[] args) throws Exception {
		DiancanServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Server replacement at " + s.baseUrl() + "/diancan/ (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private void serve(Socket c) {
		try (c; InputStream in = new BufferedInputStream(c.getInputStream());
				OutputStream out = c.getOutputStream()) {
			String line = readLine(in);
			if (line == null || line.indexOf(' ') < 0)
				return;
			Map<String, String> headers = new HashMap<>();
			for (String h; (h = readLine(in)) != null && !h.isEmpty();)
				if (h.indexOf(':') > 0)
					headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT),
							h.substring(h.indexOf(':') + 1).trim());
			int sp = line.indexOf(' '), end = line.lastIndexOf(" HTTP/");
			String target = line.substring(sp + 1, end > sp ? end : line.length());
			respond(out, target, headers, in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void respond(OutputStream out, String target, Map<String, String> headers, byte[] body)
			throws IOException {
		int qi = target.indexOf('?');
		String path = decode(qi < 0 ? target : target.substring(0, qi)), query = qi < 0 ? "" : target.substring(qi + 1);
		String base = "http://" + headers.getOrDefault("host", "127.0.0.1:" + port());
		if (path.equals("/diancan/App")) {
			// the JSON comes raw from the app, URL-encoded from the scan module
			String json = query.contains("jsonParameters=") ? query.substring(query.indexOf("jsonParameters=") + 15) : "";
			json = json.startsWith("{") ? decode(json) : formDecode(json);
			send(out, 200, "application/json; charset=utf-8", trx.handle(json).toString().replace("{base}", base));
		} else if (path.equals("/diancan/upServer")) {
			upload(headers, body);
			send(out, 200, "application/json; charset=utf-8", Trx.o("resCode", "0000", "resMessage", "上传成功").toString());
		} else if (path.equals("/json/genuserid")) {
			send(out, 200, "application/json; charset=utf-8", Trx.o("ID", "U_" + userIds.incrementAndGet()) + "\n");
		} else {
			File f = path.startsWith("/diancan/") ? file(path.substring("/diancan/".length())) : null;
			if (f == null)
				send(out, 404, "text/plain; charset=utf-8", "Not found: " + path);
			else
				send(out, 200, type(f.getName()), Files.readAllBytes(f.toPath()));
		}
	}

	/** Saves the multipart upload's file part under the name in its fileName field. */
	private void upload(Map<String, String> headers, byte[] body) throws IOException {
		String ct = headers.getOrDefault("content-type", ""), name = null;
		byte[] data = null;
		byte[] sep = ("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		for (int at = indexOf(body, sep, 0), next; at >= 0; at = next) {
			int start = at + sep.length, head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			next = indexOf(body, sep, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String disposition = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			if (disposition.contains("filename=\""))
				data = content;
			else if (disposition.contains("name=\"fileName\""))
				name = new String(content, StandardCharsets.UTF_8).trim();
		}
		if (name != null && data != null)
			Files.write(new File(uploads, new File(name).getName()).toPath(), data);
	}

	/** An upload or a file under files/, or null. */
	private File file(String rel) throws IOException {
		for (File dir : new File[] { uploads, files }) {
			File f = new File(dir, rel);
			if (f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
				return f;
		}
		return null;
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "png":
			return "image/png";
		case "html":
			return "text/html; charset=utf-8";
		case "zip":
			return "application/zip";
		case "apk":
			return "application/vnd.android.package-archive";
		case "mp4":
			return "video/mp4";
		default:
			return "application/octet-stream";
		}
	}

	private static void send(OutputStream out, int code, String type, String text) throws IOException {
		send(out, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(OutputStream out, int code, String type, byte[] data) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.flush();
	}

	/** One line of the head, as UTF-8 (the app's raw JSON may hold any text); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int ch;
		while ((ch = in.read()) >= 0 && ch != '\n')
			if (ch != '\r')
				b.write(ch);
		return ch < 0 && b.size() == 0 ? null : b.toString("UTF-8");
	}

	/** Percent-decoding that keeps '+' and any '%' not followed by two hex digits (the app's text is not encoded). */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
			if (s.charAt(i) == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.writeBytes(new String(Character.toChars(s.codePointAt(i))).getBytes(StandardCharsets.UTF_8));
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | IOException e) {
			return decode(s);
		}
	}

	private static int indexOf(byte[] a, byte[] part, int from) {
		for (int i = Math.max(0, from); i <= a.length - part.length; i++)
			if (Arrays.equals(a, i, i + part.length, part, 0, part.length))
				return i;
		return -1;
	}
}
