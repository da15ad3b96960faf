/* Small working replacement for the usage statistics server; not the real server. */
package com.welmerex.stubserver.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welmerex.stubserver.gateway.GatewayServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the statistics the client's agent (mobiark.uaa.MobArkAgent) posts to
 * "<reportUrl>/uaaup": the body is the agent's cache, one JSON object with "clientinfo" and the
 * arrays "runinfo" (sessions), "selfdefine" (events) and "errorinfo" (errors). Each record is
 * stored under its kind, with the clientinfo of its post, and the post is answered HTTP 200.
 * A body that is no JSON object gets 400, other paths 404; while refusing every post gets 503
 * and nothing is kept. Listens on 127.0.0.1 at an ephemeral port.
 */
public class StatsServer {
	private static final String[] KINDS = { "runinfo", "selfdefine", "errorinfo" };

	private final HttpServer server;
	private final List<JSONObject> clients = new ArrayList<JSONObject>();
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	private volatile boolean refusing;
	private volatile int posts;

	public StatsServer() throws IOException {
		server = GatewayServer.listen(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				receive(exchange);
			}
		}, "/uaaup");
	}

	/** The report URL to give the agent (it adds "/uaaup"). */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** While set, every post is answered 503 and nothing is kept. */
	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	/** Posts that reached /uaaup, taken or not. */
	public int posts() {
		return posts;
	}

	/** The clientinfo of every post taken. */
	public synchronized List<JSONObject> clients() {
		return new ArrayList<JSONObject>(clients);
	}

	/** The records of the given kind taken so far, each with its "clientinfo". */
	public synchronized List<JSONObject> records(String kind) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (kind.equals(record.optString("kind"))) {
				list.add(record);
			}
		}
		return list;
	}

	public void stop() {
		server.stop(0);
	}

	private void receive(HttpExchange exchange) throws IOException {
		String text = new String(GatewayServer.readAll(exchange.getRequestBody()), "UTF-8");
		posts++;
		int status;
		String answer;
		if (refusing) {
			status = 503;
			answer = "not taking reports";
		} else if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = "POST only";
		} else {
			try {
				answer = store(new JSONObject(text)) + " records stored";
				status = 200;
			} catch (JSONException e) {
				status = 400;
				answer = "not a statistics cache: " + e.getMessage();
			}
		}
		GatewayServer.send(exchange, status, null, answer.getBytes("UTF-8"));
	}

	private synchronized int store(JSONObject cache) throws JSONException {
		JSONObject client = cache.optJSONObject("clientinfo");
		if (client != null) {
			clients.add(client);
		}
		int count = 0;
		for (String kind : KINDS) {
			JSONArray list = cache.optJSONArray(kind);
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject record = new JSONObject(list.getJSONObject(i).toString());
				record.put("kind", kind);
				if (client != null) {
					record.put("clientinfo", client);
				}
				records.add(record);
				count++;
			}
		}
		return count;
	}
}
