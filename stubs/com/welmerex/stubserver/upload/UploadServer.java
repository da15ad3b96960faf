/* Small working replacement for the background form-upload server; not the real server. */
package com.welmerex.stubserver.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the forms the client's background upload (upload.UpLoadService) posts as
 * multipart/form-data to any path: it splits the body at the boundary the Content-Type names,
 * keeps each text field and each file (name, file name, content type, bytes) and answers HTTP
 * 200 with the number of parts. A body that is not multipart gets 400; while refusing it
 * answers 503 and keeps nothing. Listens on 127.0.0.1 at an ephemeral port.
 */
public class UploadServer {

	/** A file part of a form. */
	public static class StoredFile {
		public String fileName;
		public String contentType;
		public byte[] data;
	}

	/** One form as it was received. */
	public static class Form {
		public String path;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	}

	private final HttpServer server;
	private final List<Form> forms = new ArrayList<Form>();
	private volatile boolean refusing;

	public UploadServer() throws IOException {
		server = GatewayServer.listen(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
			}
		}, "/");
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** While set, every post is answered 503 and nothing is kept. */
	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public synchronized List<Form> forms() {
		return new ArrayList<Form>(forms);
	}

	public void stop() {
		server.stop(0);
	}

	private void receive(HttpExchange exchange) throws IOException {
		byte[] body = GatewayServer.readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int status;
		String text;
		Form form = null;
		if (refusing) {
			status = 503;
			text = "not taking uploads";
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			text = "POST only";
		} else if ((form = parse(type, body)) == null) {
			status = 400;
			text = "not multipart/form-data";
		} else {
			form.path = exchange.getRequestURI().getPath();
			synchronized (this) {
				forms.add(form);
			}
			status = 200;
			text = "{\"result\":\"0\",\"parts\":" + (form.fields.size() + form.files.size()) + "}";
		}
		GatewayServer.send(exchange, status, null, text.getBytes("UTF-8"));
	}

	/** Splits a multipart body into its parts; null when it is not a well-formed one. */
	static Form parse(String contentType, byte[] body) throws IOException {
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
			return null;
		}
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + 9).trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		byte[] delimiter = ("--" + boundary).getBytes("UTF-8");
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes("UTF-8");
		int pos = indexOf(body, delimiter, 0);
		if (pos < 0) {
			return null;
		}
		Form form = new Form();
		pos += delimiter.length;
		while (true) {
			if (pos + 2 > body.length) {
				return null;
			}
			if (body[pos] == '-' && body[pos + 1] == '-') {
				return form;
			}
			if (body[pos] != '\r' || body[pos + 1] != '\n') {
				return null;
			}
			int headStart = pos + 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), headStart);
			if (headEnd < 0) {
				return null;
			}
			int end = indexOf(body, nextDelimiter, headEnd + 4);
			if (end < 0) {
				return null;
			}
			String head = new String(body, headStart, headEnd - headStart, "UTF-8");
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, end);
			String name = null;
			String fileName = null;
			String partType = null;
			for (String line : head.split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = param(line, "name");
					fileName = param(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					partType = line.substring(13).trim();
				}
			}
			if (name == null) {
				return null;
			}
			if (fileName != null) {
				StoredFile file = new StoredFile();
				file.fileName = fileName;
				file.contentType = partType;
				file.data = content;
				form.files.put(name, file);
			} else {
				form.fields.put(name, new String(content, "UTF-8"));
			}
			pos = end + nextDelimiter.length;
		}
	}

	/** The quoted value of key="…" in a header line, or null. */
	private static String param(String line, String key) {
		String[] items = line.split(";");
		for (String item : items) {
			String t = item.trim();
			if (t.startsWith(key + "=\"") && t.endsWith("\"")) {
				return t.substring(key.length() + 2, t.length() - 1);
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}
}
