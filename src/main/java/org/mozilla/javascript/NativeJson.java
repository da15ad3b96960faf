package org.mozilla.javascript;

import org.mozilla.javascript.json.JsonParser;

/**
 * A JSON text parsed for scripts: the object takes the properties of the parsed JSON object. Text
 * that is empty or not JSON gives an empty object.
 */
public class NativeJson extends NativeObject {

	private static final long serialVersionUID = 4870562245816424121L;

	public NativeJson(String json) {
		// enter() hands back the thread's context when a script is running, so the parsed values
		// belong to the calling script's scope; exit() only undoes this enter.
		Context cx = Context.enter();
		try {
			Scriptable scope = ScriptRuntime.hasTopCall(cx) ? ScriptRuntime.getTopCallScope(cx)
					: cx.initStandardObjects();
			setParentScope(scope);
			setPrototype(ScriptableObject.getObjectPrototype(scope));
			if (json != null && json.trim().length() > 0) {
				Object value = new JsonParser(cx, scope).parseValue(json);
				if (value instanceof Scriptable) {
					Scriptable parsed = (Scriptable) value;
					Object[] ids = parsed.getIds();
					for (int i = 0; i < ids.length; i++) {
						if (ids[i] instanceof Integer) {
							int index = ((Integer) ids[i]).intValue();
							put(index, this, parsed.get(index, parsed));
						} else {
							String name = String.valueOf(ids[i]);
							put(name, this, parsed.get(name, parsed));
						}
					}
				}
			}
		} catch (JsonParser.ParseException e) {
			e.printStackTrace();
		} finally {
			Context.exit();
		}
	}
}
