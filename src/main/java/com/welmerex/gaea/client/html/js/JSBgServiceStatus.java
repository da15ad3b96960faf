package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.ScriptableObject;

/**
 * The state of one background upload job, as BgServiceUtil.getJobStatus reports it.
 */
public class JSBgServiceStatus extends ScriptableObject {

	private static final long serialVersionUID = -4460311894725107390L;

	private String id = "";
	private String value = "";
	private String type = "";
	private String startTime = "";
	private String endTime = "";
	private String resultText = "";
	private int result = -1;
	private int status = 1;

	public JSBgServiceStatus() {
	}

	@Override
	public String getClassName() {
		return "JSBgServiceStatus";
	}

	public String jsGet_id() {
		return id;
	}

	public void jsSet_id(String id) {
		this.id = id;
	}

	public String jsGet_value() {
		return value;
	}

	public void jsSet_value(String value) {
		this.value = value;
	}

	public String jsGet_type() {
		return type;
	}

	public void jsSet_type(String type) {
		this.type = type;
	}

	public String jsGet_startTime() {
		return startTime;
	}

	public void jsSet_startTime(String startTime) {
		this.startTime = startTime;
	}

	public String jsGet_endTime() {
		return endTime;
	}

	public void jsSet_endTime(String endTime) {
		this.endTime = endTime;
	}

	public String jsGet_resultText() {
		return resultText;
	}

	public void jsSet_resultText(String resultText) {
		this.resultText = resultText;
	}

	public int jsGet_result() {
		return result;
	}

	public void jsSet_result(int result) {
		this.result = result;
	}

	public int jsGet_status() {
		return status;
	}

	public void jsSet_status(int status) {
		this.status = status;
	}
}
