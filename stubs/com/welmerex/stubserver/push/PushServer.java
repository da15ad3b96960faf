/*
 * Small working replacement for the push server; not the real server.
 *
 * It speaks what the client's push code (xpush.register, xpush.net.AjaxClient, xpush.core.PushHandler,
 * xpush.core.PushState) sends, on 127.0.0.1 with ephemeral ports:
 * - HTTP POST /services/register, a form body type=..&phonenumber=..&deviceid=..: the device is
 *   recorded; the reply is {"resultCode","pushType","message"}, resultCode "0" when the type asked
 *   for is the one this server is set up for, else "1" with that type (register again with it).
 * - HTTP GET /poll: a JSON array of the list messages queued for the device (header esn), which are
 *   then forgotten. GET /getdoc?id=N: the document stored under N, else 404.
 * - UDP at the HTTP port + 10000: a datagram deviceId#... is answered with the number of list
 *   messages waiting for that device, as text.
 * - TCP, one UTF-8 line each way: "REG <token> <deviceId>" binds the connection to the device,
 *   "HB" is a heartbeat; both are answered "OK" and followed by the pushes waiting for the device,
 *   sent as "MSG <id> <type> <content>".
 * Messages are queued by the caller through this class.
 */
package com.welmerex.stubserver.push;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push server: registrations, list messages for polling, documents, and TCP connections.
 */
public class PushServer {

	/** One register request as received. */
	public static class Registration {
		public final String type;
		public final String phoneNumber;
		public final String deviceId;

		Registration(String type, String phoneNumber, String deviceId) {
			this.type = type;
			this.phoneNumber = phoneNumber;
			this.deviceId = deviceId;
		}
	}

	/** A TCP connection and the device it registered as. */
	private class Connection {
		final Socket socket;
		final Writer out;
		String deviceId;
		String token;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		void send(String line) throws IOException {
			synchronized (out) {
				out.write(line);
				out.write('\n');
				out.flush();
			}
		}
	}

	private final String pushType;
	private final HttpServer http;
	private final DatagramSocket udp;
	private final ServerSocket tcp;
	private final InetAddress loopback = InetAddress.getByName("127.0.0.1");

	private final List<Registration> registrations = new ArrayList<Registration>();
	private final Map<String, List<JSONObject>> listQueues = new HashMap<String, List<JSONObject>>();
	private final Map<String, List<String>> pushQueues = new HashMap<String, List<String>>();
	private final Map<String, byte[]> documents = new HashMap<String, byte[]>();
	private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
	private final List<Connection> allConnections = new ArrayList<Connection>();
	private final Map<String, Integer> heartbeats = new HashMap<String, Integer>();
	private int polls;
	private int nextId = 1;
	private volatile boolean stopped;

	/**
	 * Starts the server set up for one push type (TCP, UDP or POLL).
	 */
	public PushServer(String pushType) throws IOException {
		this.pushType = pushType;
		HttpServer h = null;
		DatagramSocket u = null;
		for (int i = 0; i < 50 && u == null; i++) {
			h = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			int port = h.getAddress().getPort() + 10000;
			if (port <= 65535) {
				try {
					u = new DatagramSocket(port, loopback);
				} catch (IOException e) {
					u = null;
				}
			}
			if (u == null) {
				h.stop(0);
			}
		}
		if (u == null) {
			throw new IOException("no UDP port at HTTP port + 10000");
		}
		http = h;
		udp = u;
		tcp = new ServerSocket(0, 50, loopback);
		http.createContext("/services/register", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				register(exchange);
			}
		});
		http.createContext("/poll", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				poll(exchange);
			}
		});
		http.createContext("/getdoc", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				getDocument(exchange);
			}
		});
		http.start();
		startThread(new Runnable() {
			public void run() {
				answerUdp();
			}
		});
		startThread(new Runnable() {
			public void run() {
				acceptTcp();
			}
		});
	}

	/** Base URL of the HTTP side, as the client keeps it (pushPNSUrl). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public synchronized List<Registration> registrations() {
		return new ArrayList<Registration>(registrations);
	}

	/** Queues a list message for a device; it gets the next push id. Returns that id. */
	public synchronized int queueListMessage(String deviceId, String title, String appId, String url, long docId) {
		int id = nextId++;
		JSONObject message = new JSONObject();
		try {
			message.put("pushid", String.valueOf(id));
			message.put("docid", docId);
			message.put("appid", appId);
			message.put("url", url);
			message.put("title", title);
			message.put("content", title);
			message.put("channel", appId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		queue(listQueues, deviceId).add(message);
		return id;
	}

	/** List messages waiting for a device. */
	public synchronized int waiting(String deviceId) {
		List<JSONObject> list = listQueues.get(deviceId);
		return list == null ? 0 : list.size();
	}

	/** GET /poll requests served. */
	public synchronized int polls() {
		return polls;
	}

	public synchronized void putDocument(long id, byte[] content) {
		documents.put(String.valueOf(id), content);
	}

	/**
	 * Pushes a message over TCP: sent at once when the device is connected, else when it next
	 * registers or sends a heartbeat. Returns its id.
	 */
	public int push(String deviceId, String type, String content) {
		int id;
		synchronized (this) {
			id = nextId++;
			queue(pushQueues, deviceId).add("MSG " + id + " " + type + " " + content);
		}
		flush(deviceId);
		return id;
	}

	/** The token a device registered its TCP connection with, or null when not connected. */
	public synchronized String connectedToken(String deviceId) {
		Connection c = connections.get(deviceId);
		return c == null ? null : c.token;
	}

	public synchronized int heartbeats(String deviceId) {
		Integer n = heartbeats.get(deviceId);
		return n == null ? 0 : n.intValue();
	}

	/** Closes every socket; client connections see the end of their stream. */
	public void stop() {
		stopped = true;
		http.stop(0);
		udp.close();
		try {
			tcp.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Connection c : allConnections) {
				try {
					c.socket.close();
				} catch (IOException e) {
				}
			}
			allConnections.clear();
			connections.clear();
		}
	}

	private static <T> List<T> queue(Map<String, List<T>> queues, String deviceId) {
		List<T> list = queues.get(deviceId);
		if (list == null) {
			list = new ArrayList<T>();
			queues.put(deviceId, list);
		}
		return list;
	}

	private static void startThread(Runnable r) {
		Thread t = new Thread(r, "push-server");
		t.setDaemon(true);
		t.start();
	}

	private void register(HttpExchange exchange) throws IOException {
		if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
			reply(exchange, 405, "");
			return;
		}
		Map<String, String> form = parseForm(new String(GatewayServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		String type = form.containsKey("type") ? form.get("type") : "";
		Registration r = new Registration(type, form.get("phonenumber"), form.get("deviceid"));
		synchronized (this) {
			registrations.add(r);
		}
		boolean accepted = pushType.equalsIgnoreCase(type);
		JSONObject body = new JSONObject();
		try {
			body.put("resultCode", accepted ? "0" : "1");
			body.put("pushType", pushType);
			body.put("message", accepted ? "registered" : "register with " + pushType);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reply(exchange, 200, body.toString());
	}

	private void poll(HttpExchange exchange) throws IOException {
		String deviceId = exchange.getRequestHeaders().getFirst("esn");
		JSONArray array = new JSONArray();
		synchronized (this) {
			polls++;
			List<JSONObject> list = listQueues.remove(deviceId == null ? "" : deviceId);
			if (list != null) {
				for (JSONObject m : list) {
					array.put(m);
				}
			}
		}
		reply(exchange, 200, array.toString());
	}

	private void getDocument(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		String id = query != null && query.startsWith("id=") ? query.substring(3) : "";
		byte[] doc;
		synchronized (this) {
			doc = documents.get(id);
		}
		if (doc == null) {
			reply(exchange, 404, "");
			return;
		}
		GatewayServer.send(exchange, 200, null, doc);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		GatewayServer.send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private void answerUdp() {
		byte[] buf = new byte[2000];
		while (!stopped) {
			DatagramPacket packet = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				int hash = text.indexOf('#');
				String deviceId = hash >= 0 ? text.substring(0, hash) : text;
				byte[] answer = String.valueOf(waiting(deviceId)).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void acceptTcp() {
		while (!stopped) {
			final Socket s;
			final Connection c;
			try {
				s = tcp.accept();
				c = new Connection(s);
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				allConnections.add(c);
			}
			startThread(new Runnable() {
				public void run() {
					serve(c);
				}
			});
		}
	}

	private void serve(Connection c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String[] parts = line.trim().split(" ");
				if (parts[0].equals("REG") && parts.length == 3) {
					synchronized (this) {
						c.token = parts[1];
						c.deviceId = parts[2];
						connections.put(c.deviceId, c);
					}
				} else if (parts[0].equals("HB") && c.deviceId != null) {
					synchronized (this) {
						heartbeats.put(c.deviceId, heartbeats(c.deviceId) + 1);
					}
				} else {
					c.send("ERR");
					continue;
				}
				c.send("OK");
				flush(c.deviceId);
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			synchronized (this) {
				if (c.deviceId != null && connections.get(c.deviceId) == c) {
					connections.remove(c.deviceId);
				}
				allConnections.remove(c);
			}
			try {
				c.socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Sends the pushes waiting for a device over its connection, if it has one. */
	private void flush(String deviceId) {
		Connection c;
		List<String> lines;
		synchronized (this) {
			c = connections.get(deviceId);
			lines = pushQueues.get(deviceId);
			if (c == null || lines == null || lines.isEmpty()) {
				return;
			}
			pushQueues.remove(deviceId);
		}
		for (int i = 0; i < lines.size(); i++) {
			try {
				c.send(lines.get(i));
			} catch (IOException e) {
				synchronized (this) {
					queue(pushQueues, deviceId).addAll(lines.subList(i, lines.size()));
				}
				return;
			}
		}
	}
}
