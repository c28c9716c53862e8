/*
 * Stand-in for the game's web server (the manifest's web_host), which can't be had here. A Java
 * HttpServer on loopback that answers from the data in stubs/web and from the state it keeps:
 * the package index and its version, package zips built from stubs/web/packages (Content-Length,
 * Range answered with 206), events and each user's event states, event icons and nicknames.
 * Any other request, such as one the phone routes here for an outside host, gets an empty
 * answer with the server's Date header.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebServer {
	private final File data;
	private final HttpServer server;
	private final String host;
	/** user id -> event id -> state (0 open, 1 finished, 2 reward claimed) */
	private final Map<String, Map<Integer, Integer>> eventStates = new ConcurrentHashMap<>();
	private final AtomicInteger nextNickname = new AtomicInteger();

	public WebServer(int port, File data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
		host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
	}

	public WebServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String to = ex.getRequestHeaders().getFirst("Host");
			if (to != null && !to.startsWith("127.0.0.1") && !to.startsWith("localhost")) {
				send(ex, 200, new byte[0]); // an outside host: only the Date header matters
			} else if (path.equals("/packet/queryVersion.php")) {
				send(ex, 200, text(Integer.toString(index().getInt("Version"))));
			} else if (path.equals("/download/PackageIndex.json")) {
				send(ex, 200, Files.readAllBytes(new File(data, "download/PackageIndex.json").toPath()));
			} else if (path.matches("/download/\\d+\\.zip")) {
				File pkg = new File(data, "packages/Package" + path.replaceAll("\\D", ""));
				if (!pkg.isDirectory()) {
					send(ex, 404, text("no such package"));
				} else {
					sendRange(ex, zip(pkg));
				}
			} else if (path.equals("/event/queryLeft.php")) {
				send(ex, 200, text(Integer.toString(eventsLeft(q.get("userid")))));
			} else if (path.equals("/event/public.php")) {
				send(ex, 200, text(eventList(q.get("userid"))));
			} else if (path.equals("/event/public_details.php")) {
				JSONObject event = event(Integer.parseInt(q.get("eventid")));
				send(ex, event == null ? 404 : 200, text(event == null ? "no such event" : event.getJSONArray("Songs").toString()));
			} else if (path.equals("/event/public_update.php")) {
				int id = Integer.parseInt(q.get("eventid"));
				int state = Integer.parseInt(q.get("eventstate"));
				states(q.get("userid")).put(id, state);
				send(ex, 200, text(state == 2 ? Integer.toString(eventsLeft(q.get("userid"))) : "ok"));
			} else if (path.matches("/event/icon/\\d+\\.png")) {
				File icon = new File(data, "event/" + path.substring("/event/icon/".length()));
				send(ex, icon.isFile() ? 200 : 404, icon.isFile() ? Files.readAllBytes(icon.toPath()) : text("no icon"));
			} else if (path.equals("/get_nickname.php")) {
				List<String> names = Files.readAllLines(new File(data, "nicknames.txt").toPath(), StandardCharsets.UTF_8);
				names.removeIf(String::isEmpty);
				send(ex, 200, text(names.get(nextNickname.getAndIncrement() % names.size())));
			} else {
				send(ex, 404, text("not found"));
			}
		} catch (JSONException | RuntimeException e) {
			send(ex, 500, text(e.toString()));
		}
	}

	private JSONObject index() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(data, "download/PackageIndex.json").toPath()), StandardCharsets.UTF_8));
	}

	private JSONArray events() throws IOException, JSONException {
		return new JSONArray(new String(Files.readAllBytes(new File(data, "event/events.json").toPath()), StandardCharsets.UTF_8));
	}

	private JSONObject event(int id) throws IOException, JSONException {
		JSONArray events = events();
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).getInt("EventID") == id) return events.getJSONObject(i);
		}
		return null;
	}

	private Map<Integer, Integer> states(String user) {
		return eventStates.computeIfAbsent(user == null ? "" : user, u -> new ConcurrentHashMap<>());
	}

	private int eventsLeft(String user) throws IOException, JSONException {
		JSONArray events = events();
		int left = 0;
		for (int i = 0; i < events.length(); i++) {
			if (states(user).getOrDefault(events.getJSONObject(i).getInt("EventID"), 0) < 2) left++;
		}
		return left;
	}

	/** The user's events as the game reads them, or "" when there are none. */
	private String eventList(String user) throws IOException, JSONException {
		JSONArray events = events();
		JSONArray out = new JSONArray();
		for (int i = 0; i < events.length(); i++) {
			JSONObject e = events.getJSONObject(i);
			int id = e.getInt("EventID");
			out.put(new JSONObject().put("EventID", id).put("EventName", e.getString("EventName"))
					.put("EventDesc", e.getString("EventDesc")).put("Count", e.getJSONArray("Songs").length())
					.put("Money", e.getInt("Money")).put("Honour", e.getInt("Honour"))
					.put("EventState", states(user).getOrDefault(id, 0)).put("Icon", host + "event/icon/" + id + ".png"));
		}
		return out.length() == 0 ? "" : out.toString();
	}

	/** The package folder zipped with Index.json, the cover and Content/ at its root. */
	private static byte[] zip(File pkg) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			addTree(zip, pkg, "");
		}
		return bytes.toByteArray();
	}

	private static void addTree(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
				addTree(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
			}
			zip.closeEntry();
		}
	}

	private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, body);
			return;
		}
		String[] r = range.substring(6).split("-", -1);
		int start = Integer.parseInt(r[0]);
		int end = r[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(r[1]), body.length - 1);
		if (start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
		send(ex, 206, java.util.Arrays.copyOfRange(body, start, end + 1));
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}
}
