package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.image.CallLogEntry;
import com.welmerex.gaea.client.image.CallLogs;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script class CallRecord, registered on the window: one call of the phone's call log, and
 * the query that reads them.
 */
public class JSCallRecordValue extends ScriptableObject {

	private static final long serialVersionUID = 2445187338263443210L;

	private CallLogEntry entry = new CallLogEntry();

	public JSCallRecordValue() {
	}

	@Override
	public String getClassName() {
		return "CallRecord";
	}

	/**
	 * The calls of the log, newest first: type 0 all, 1 outgoing unanswered, 2 outgoing answered,
	 * 3 incoming, 4 missed.
	 */
	public Object jsFunction_queryCallLogs(int type) {
		ArrayList entries = CallLogs.queryCallLogs(type);
		Scriptable scope = ScriptableObject.getTopLevelScope(this);
		Object[] records = new Object[entries.size()];
		for (int i = 0; i < records.length; i++) {
			JSCallRecordValue record = new JSCallRecordValue();
			record.entry = (CallLogEntry) entries.get(i);
			record.setParentScope(scope);
			record.setPrototype(ScriptableObject.getClassPrototype(scope, getClassName()));
			records[i] = record;
		}
		return Context.getCurrentContext().newArray(scope, records);
	}

	public String jsGet_number() {
		return entry.number;
	}

	public String jsGet_name() {
		return entry.name;
	}

	public String jsGet_startDate() {
		return entry.startDate;
	}

	public String jsGet_endDate() {
		return entry.endDate;
	}

	public String jsGet_type() {
		return entry.type;
	}
}
