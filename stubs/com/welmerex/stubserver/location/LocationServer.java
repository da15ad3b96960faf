/* Small working replacement for the background location server; not the real server. */
package com.welmerex.stubserver.location;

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
 * The location server as the client speaks to it (xloc.net.MessageSender): JSON posted to three
 * URLs, answered with {result, message, messagetype, userid, ecid, task}.
 * <ul>
 * <li>/querytask (type 5, userid and ecid): result 0 with the task it was given for that user,
 * result 1 when it has none.</li>
 * <li>/confirmtask (type 1, taskid and result "0"/"1"): keeps the device's answer; result 0 for
 * the current task, result 1 with the current task for another one.</li>
 * <li>/upload (types 2 and 8, taskid, deviceid, locations): a message without the identity
 * token gets result 2; one for another task than the current one gets result 1 with the current
 * task; otherwise the records are stored and the answer is result 0.</li>
 * </ul>
 * While refusing it answers every post with HTTP 503 and keeps nothing. Listens on 127.0.0.1
 * at an ephemeral port.
 */
public class LocationServer {
	private final HttpServer server;
	private final List<JSONObject> queries = new ArrayList<JSONObject>();
	private final List<JSONObject> confirms = new ArrayList<JSONObject>();
	private final List<JSONObject> uploads = new ArrayList<JSONObject>();
	private final List<JSONObject> records = new ArrayList<JSONObject>();
	private String taskUser;
	private JSONObject task;
	private volatile boolean refusing;

	public LocationServer() throws IOException {
		server = GatewayServer.listen(new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		}, "/querytask", "/confirmtask", "/upload");
	}

	/** The URL of one of the paths, e.g. url("/upload"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The task handed to userId's queries and the one uploads must belong to. */
	public synchronized void setTask(String userId, JSONObject task) {
		this.taskUser = userId;
		this.task = task;
	}

	/** While set, every post is answered 503 and nothing is kept. */
	public void setRefusing(boolean refusing) {
		this.refusing = refusing;
	}

	public synchronized List<JSONObject> queries() {
		return new ArrayList<JSONObject>(queries);
	}

	public synchronized List<JSONObject> confirms() {
		return new ArrayList<JSONObject>(confirms);
	}

	/** Every upload message received, taken or not. */
	public synchronized List<JSONObject> uploads() {
		return new ArrayList<JSONObject>(uploads);
	}

	/** The location records taken, in the order they came, each with its taskid and deviceid. */
	public synchronized List<JSONObject> records() {
		return new ArrayList<JSONObject>(records);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JSONObject queryTask(JSONObject message) throws JSONException {
		queries.add(message);
		JSONObject answer = reply(message);
		if (task != null && taskUser != null && taskUser.equals(message.optString("userid"))) {
			answer.put("result", "0");
			answer.put("message", "task " + task.optString("taskid"));
			answer.put("task", task);
		} else {
			answer.put("result", "1");
			answer.put("message", "no task for " + message.optString("userid"));
		}
		return answer;
	}

	private synchronized JSONObject confirmTask(JSONObject message) throws JSONException {
		confirms.add(message);
		JSONObject answer = reply(message);
		if (task != null && !task.optString("taskid").equals(message.optString("taskid"))) {
			return taskChanged(answer);
		}
		answer.put("result", "0");
		answer.put("message", "task " + message.optString("taskid") + " result " + message.optString("result"));
		return answer;
	}

	private synchronized JSONObject upload(JSONObject message) throws JSONException {
		uploads.add(message);
		JSONObject answer = reply(message);
		if (message.optString("token").length() == 0) {
			answer.put("result", "2");
			answer.put("message", "no identity token");
			return answer;
		}
		if (task != null && !task.optString("taskid").equals(message.optString("taskid"))) {
			return taskChanged(answer);
		}
		JSONArray locations = message.optJSONArray("locations");
		int count = locations != null ? locations.length() : 0;
		for (int i = 0; i < count; i++) {
			JSONObject record = new JSONObject(locations.getJSONObject(i).toString());
			record.put("taskid", message.optString("taskid"));
			record.put("deviceid", message.optString("deviceid"));
			records.add(record);
		}
		answer.put("result", "0");
		answer.put("message", count + " records stored");
		return answer;
	}

	/** Result 1 with the current task, for a message about another one. */
	private JSONObject taskChanged(JSONObject answer) throws JSONException {
		answer.put("result", "1");
		answer.put("message", "task changed");
		answer.put("userid", taskUser);
		answer.put("task", task);
		return answer;
	}

	/** An answer echoing the message's type, user and EC. */
	private static JSONObject reply(JSONObject message) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("messagetype", message.optInt("messagetype", 0));
		answer.put("userid", message.optString("userid"));
		answer.put("ecid", message.optString("ecid"));
		return answer;
	}

	private static JSONObject readJson(HttpExchange exchange) throws IOException {
		byte[] body = GatewayServer.readAll(exchange.getRequestBody());
		try {
			return new JSONObject(new String(body, "UTF-8"));
		} catch (JSONException e) {
			return null;
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String text;
		JSONObject message = readJson(exchange);
		String path = exchange.getRequestURI().getPath();
		try {
			if (refusing) {
				status = 503;
				text = "not taking messages";
			} else if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				text = "POST only";
			} else if (message == null) {
				status = 400;
				text = "not a JSON message";
			} else if (path.equals("/querytask")) {
				text = queryTask(message).toString();
			} else if (path.equals("/confirmtask")) {
				text = confirmTask(message).toString();
			} else {
				text = upload(message).toString();
			}
		} catch (JSONException e) {
			status = 500;
			text = String.valueOf(e.getMessage());
		}
		GatewayServer.send(exchange, status, "application/json; charset=UTF-8", text.getBytes("UTF-8"));
	}
}
