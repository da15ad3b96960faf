/* Small working replacement for the gateway server the client talks to; not the real server. */
package com.welmerex.stubserver.gateway;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gateway on 127.0.0.1 at an ephemeral port. POST /process/c with a "cmd" header runs a command:
 * GETAPPLIST lists the apps held in the apps folder (one sub-folder with a config.xml each),
 * GETAPP sends one of them zipped, DOWNLOAD and URLREQ send a file of the site folder named by the
 * body's url (GETAPP and DOWNLOAD honour Range), a GET AJAXREQ sends the file of its url (a fault
 * when there is none) while FORMSUBMIT and a POST AJAXREQ answer with the fields they received,
 * QUERYLATESTCLIENT tells the client version it holds and addresses on the host the request came to (valid when the request
 * names its configured server), QUERYLATESTAPP and EXITAPP answer for an app it serves, GETAPP
 * adds the app to the installed ones and UNINSTALLAPP takes it out, USERREGISTER keeps a complete
 * registration, NORMALLOGUPLOAD and ERRORLOGUPLOAD keep a JSON log, and the store commands list
 * the apps by the category of their config.xml; any other command, or a missing app, file or
 * field, gets a fault. A request without one of its session cookies gets a new one (Set-Cookie);
 * answers to commands carry {@link #acceptFeature} and {@link #logUpload} when they are set.
 * Other paths are a plain web server on the site folder (GET sends the file, POST echoes the
 * body). Every request is kept in {@link #requests}. Pages (.xhtml, .uixml and the answer made
 * of the fields) go as {@link #PAGE_TYPE}, the type the client opens as a page.
 */
public class GatewayServer {

	public static final String PAGE_TYPE = "application/uixml+xml; charset=utf-8";

	/** One request received. */
	public static class Request {
		public String method;
		public String path;
		public String cmd;
		/** Header names lower-case. */
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body;
		/** The body's name:value pairs ended by NUL, names unescaped. */
		public Map<String, String> fields = new LinkedHashMap<String, String>();
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** Session cookies this server has set, in order. */
	public final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());
	/** Apps fetched with GETAPP and not uninstalled since. */
	public final Set<String> installed = Collections.synchronizedSet(new LinkedHashSet<String>());
	/** Registrations taken, each {ec, name, msisdn}. */
	public final List<String[]> registrations = Collections.synchronizedList(new ArrayList<String[]>());
	/** Logs uploaded: the JSON body of each NORMALLOGUPLOAD and ERRORLOGUPLOAD. */
	public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Features announced in the accept-feature header of command answers, e.g. "uploadstatisticaldata". */
	public volatile String acceptFeature;
	/** The logupload header of command answers, which asks the client for its logs. */
	public volatile String logUpload;

	private final File appsDir;
	private final File siteDir;
	private final String clientVersion;
	private HttpServer server;
	private ExecutorService executor;
	private int holdAfter = -1;
	private CountDownLatch hold;

	public GatewayServer(File appsDir, File siteDir, String clientVersion) {
		this.appsDir = appsDir;
		this.siteDir = siteDir;
		this.clientVersion = clientVersion;
	}

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		if (hold != null) {
			hold.countDown();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	/** The next DOWNLOAD sends this many bytes, then waits until {@link #release} before the rest. */
	public synchronized void holdAfter(int bytes) {
		holdAfter = bytes;
		hold = new CountDownLatch(1);
	}

	public void release() {
		if (hold != null) {
			hold.countDown();
		}
	}

	/** The last request with this command, or null. */
	public Request last(String cmd) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				if (cmd.equalsIgnoreCase(requests.get(i).cmd)) {
					return requests.get(i);
				}
			}
		}
		return null;
	}

	private void serve(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
		}
		r.cmd = r.headers.get("cmd");
		r.body = readAll(ex.getRequestBody());
		parseFields(r);
		requests.add(r);

		Headers out = ex.getResponseHeaders();
		if (!sessions.contains(r.headers.get("cookie"))) {
			String session = "JSESSIONID=" + port() + "s" + (sessions.size() + 1);
			sessions.add(session);
			out.add("Set-Cookie", session + "; Path=/");
		}
		if (!r.path.equals("/process/c")) {
			if ("POST".equalsIgnoreCase(r.method)) {
				String type = r.headers.get("content-type");
				send(ex, 200, type != null ? type : "text/plain", r.body);
			} else {
				sendFile(ex, new File(siteDir, r.path.substring(1)));
			}
			return;
		}
		String cmd = r.cmd == null ? "" : r.cmd.toUpperCase();
		if (acceptFeature != null) {
			out.add("accept-feature", acceptFeature);
		}
		if (logUpload != null) {
			out.add("logupload", logUpload);
		}
		String id = r.headers.get("appid");
		File dir = id == null ? null : new File(appsDir, id);
		boolean served = dir != null && new File(dir, "config.xml").exists();
		if (cmd.equals("GETAPPLIST")) {
			send(ex, 200, "text/xml; charset=utf-8", appList().getBytes("UTF-8"));
		} else if (cmd.equals("GETAPP")) {
			if (!served) {
				fault(ex, "4004", "No app " + id);
				return;
			}
			installed.add(id);
			out.add("appid", id);
			out.add("Content-Disposition", "filename=" + id + ".zip");
			sendRange(ex, r, zip(dir));
		} else if (cmd.equals("DOWNLOAD") || cmd.equals("URLREQ")) {
			File file = siteFile(r.fields.get("url"));
			if (file == null) {
				fault(ex, "4004", "Not found: " + r.fields.get("url"));
			} else if (cmd.equals("DOWNLOAD")) {
				out.add("Content-Disposition", "filename=" + file.getName());
				sendRange(ex, r, readAll(new FileInputStream(file)));
			} else {
				sendFile(ex, file);
			}
		} else if (cmd.equals("FORMSUBMIT") || cmd.equals("AJAXREQ")) {
			boolean get = cmd.equals("AJAXREQ") && !"2".equals(r.fields.get("method"));
			File file = get ? siteFile(r.fields.get("url")) : null;
			if (file != null) {
				sendFile(ex, file);
			} else if (get) {
				fault(ex, "4004", "Not found: " + r.fields.get("url"));
			} else {
				send(ex, 200, PAGE_TYPE, echo(r).getBytes("UTF-8"));
			}
		} else if (cmd.equals("QUERYLATESTCLIENT")) {
			String configured = r.headers.get("clientconfigurl");
			String url = "http://" + r.headers.get("host") + "/process/c";
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><client><valid>"
					+ (configured != null && configured.length() > 0) + "</valid>"
					+ "<version>" + clientVersion + "</version><commandurl>" + url + "</commandurl>"
					+ "<configurl>" + url + "</configurl></client>";
			send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
		} else if (cmd.equals("UNINSTALLAPP")) {
			installed.remove(id);
			ok(ex);
		} else if (cmd.equals("QUERYLATESTAPP") || cmd.equals("EXITAPP")) {
			if (!served) {
				fault(ex, "4004", "No app " + id);
			} else if (cmd.equals("EXITAPP")) {
				ok(ex);
			} else {
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><latestversion>"
						+ tag(config(dir), "version") + "</latestversion><updatepolicy>3</updatepolicy></result>";
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
			}
		} else if (cmd.equals("USERREGISTER")) {
			String[] user = { decode(r.headers.get("encec")), decode(r.headers.get("encname")), r.headers.get("msisdn") };
			if (user[0].length() == 0 || user[1].length() == 0 || user[2] == null || user[2].length() == 0) {
				fault(ex, "4001", "Registration needs EC code, name and phone");
				return;
			}
			registrations.add(user);
			send(ex, 200, "text/xml; charset=utf-8", ("<result><code>0</code><tip>Registered " + xml(user[1])
					+ "</tip></result>").getBytes("UTF-8"));
		} else if (cmd.equals("NORMALLOGUPLOAD") || cmd.equals("ERRORLOGUPLOAD")) {
			try {
				JSONObject log = new JSONObject(new String(r.body, "UTF-8"));
				log.put("cmd", cmd);
				logs.add(log);
				ok(ex);
			} catch (JSONException e) {
				fault(ex, "4000", "The log is no JSON object");
			}
		} else if (cmd.equals("GETAPPCATEGORYLIST") || cmd.equals("GETCATEGORYAPPLIST")
				|| cmd.equals("GETOFFICEAPPLIST")) {
			send(ex, 200, "application/json; charset=utf-8", store(cmd, r).toString().getBytes("UTF-8"));
		} else {
			fault(ex, "5001", "Unknown command " + r.cmd);
		}
	}

	// name:value pairs ended by NUL; "$colon" and "$dollar" in names stand for ':' and '$'
	private static void parseFields(Request r) throws IOException {
		String text = new String(r.body, "UTF-8");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\0', start);
			if (end < 0) {
				end = text.length();
			}
			String pair = text.substring(start, end);
			int colon = pair.indexOf(':');
			if (colon > 0) {
				String name = pair.substring(0, colon).replace("$colon", ":").replace("$dollar", "$");
				r.fields.put(name, pair.substring(colon + 1));
			}
			start = end + 1;
		}
	}

	// a url naming a file of the site folder: "res:a/b", "a/b", or http://host/a/b
	private File siteFile(String url) throws IOException {
		if (url == null || url.length() == 0) {
			return null;
		}
		String path = url.replace('\\', '/');
		if (path.startsWith("res:")) {
			path = path.substring(4);
		} else if (path.indexOf("://") > 0) {
			int slash = path.indexOf('/', path.indexOf("://") + 3);
			path = slash < 0 ? "" : path.substring(slash + 1);
		}
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		File file = new File(siteDir, path);
		String base = siteDir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base) || !file.isFile()) {
			return null;
		}
		return file;
	}

	private String appList() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><applist>");
		File[] dirs = appsDir.listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				File config = new File(dir, "config.xml");
				if (!config.isFile()) {
					continue;
				}
				String xml = new String(readAll(new FileInputStream(config)), "UTF-8");
				int open = xml.indexOf('>', xml.indexOf("<config"));
				int close = xml.lastIndexOf("</config>");
				sb.append("<app size=\"").append(zip(dir).length).append("\">")
						.append(xml.substring(open + 1, close)).append("</app>");
			}
		}
		return sb.append("</applist>").toString();
	}

	// the app store: categories with their counts and the apps recommended (all), the apps of the
	// category the request names, or the office apps (all); each app as its config.xml tells it
	private JSONObject store(String cmd, Request r) throws IOException {
		try {
			JSONObject answer = new JSONObject();
			JSONArray apps = new JSONArray();
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			String wanted = cmd.equals("GETCATEGORYAPPLIST")
					? new JSONObject(new String(r.body, "UTF-8")).optString("appcategory") : null;
			File[] dirs = appsDir.listFiles();
			for (int i = 0; dirs != null && i < dirs.length; i++) {
				if (!new File(dirs[i], "config.xml").isFile()) {
					continue;
				}
				String xml = config(dirs[i]);
				String category = tag(xml, "category").length() > 0 ? tag(xml, "category") : "other";
				counts.put(category, counts.containsKey(category) ? counts.get(category) + 1 : 1);
				if (wanted == null || wanted.equals(category)) {
					apps.put(new JSONObject().put("applicationid", tag(xml, "appid"))
							.put("applicationname", tag(xml, "appname")).put("applicationversion", tag(xml, "version"))
							.put("description", tag(xml, "description")).put("appcategory", category)
							.put("packageandroid", tag(xml, "packageAndroid"))
							.put("artworkurl", "").put("downloadurl", "http://" + r.headers.get("host") + "/"
									+ tag(xml, "appid") + ".apk"));
				}
			}
			if (cmd.equals("GETAPPCATEGORYLIST")) {
				JSONArray categories = new JSONArray();
				for (Map.Entry<String, Integer> c : counts.entrySet()) {
					categories.put(new JSONObject().put("appcategory", c.getKey()).put("appnumber", String.valueOf(c.getValue())));
				}
				return answer.put("applicationcategory", categories).put("recommendapps", apps);
			}
			return answer.put("applicationInfos", apps);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static String config(File dir) throws IOException {
		return new String(readAll(new FileInputStream(new File(dir, "config.xml"))), "UTF-8");
	}

	// the text of the first element name of the xml, "" when it has none
	private static String tag(String xml, String name) {
		int open = xml.indexOf("<" + name + ">");
		int close = xml.indexOf("</" + name + ">");
		return open < 0 || close < open ? "" : xml.substring(open + name.length() + 2, close).trim();
	}

	private static String decode(String base64) {
		try {
			return base64 == null ? "" : new String(java.util.Base64.getDecoder().decode(base64), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static void ok(HttpExchange ex) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", "<result>ok</result>".getBytes("UTF-8"));
	}

	private static String echo(Request r) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><html><head><title>")
				.append(r.cmd).append("</title></head><body>");
		for (Map.Entry<String, String> f : r.fields.entrySet()) {
			sb.append("<input type=\"text\" id=\"").append(xml(f.getKey())).append("\" value=\"")
					.append(xml(f.getValue())).append("\"/>");
		}
		return sb.append("</body></html>").toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, dir, "");
		zip.close();
		return bytes.toByteArray();
	}

	private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(readAll(new FileInputStream(f)));
				zip.closeEntry();
			}
		}
	}

	private void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			fault(ex, "4004", "Not found: " + file.getName());
			return;
		}
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".xhtml") || name.endsWith(".uixml") ? PAGE_TYPE
				: name.endsWith(".xml") ? "text/xml; charset=utf-8" : name.endsWith(".html") || name.endsWith(".htm")
				? "text/html; charset=utf-8" : name.endsWith(".txt") || name.endsWith(".json")
				? "text/plain; charset=utf-8" : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg")
				? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, readAll(new FileInputStream(file)));
	}

	// "Range: bytes=N-" is answered with status 200, content-range and the bytes from N on
	private void sendRange(HttpExchange ex, Request r, byte[] data) throws IOException {
		int from = 0;
		String range = r.headers.get("range");
		if (range != null && range.startsWith("bytes=")) {
			String start = range.substring(6, range.indexOf('-') > 6 ? range.indexOf('-') : range.length());
			from = Math.min(Integer.parseInt(start.trim()), data.length);
			ex.getResponseHeaders().add("content-range",
					"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, data.length - from);
		OutputStream os = ex.getResponseBody();
		int held;
		CountDownLatch latch;
		synchronized (this) {
			held = holdAfter;
			latch = hold;
			holdAfter = -1;
		}
		if (held >= 0 && held < data.length - from) {
			os.write(data, from, held);
			os.flush();
			try {
				latch.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			from += held;
		}
		os.write(data, from, data.length - from);
		os.close();
	}

	private void fault(HttpExchange ex, String code, String tip) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><fault><code>" + code + "</code><tip>"
				+ xml(tip) + "</tip></fault>";
		send(ex, 500, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	/**
	 * A server on 127.0.0.1 at an ephemeral port, started, that hands each of the paths to handler
	 * (the other stub servers open theirs with it).
	 */
	public static HttpServer listen(HttpHandler handler, String... paths) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		for (String path : paths) {
			server.createContext(path, handler);
		}
		server.start();
		return server;
	}

	/** Answers with the data, as type unless type is null. */
	public static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().add("Content-Type", type);
		}
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
