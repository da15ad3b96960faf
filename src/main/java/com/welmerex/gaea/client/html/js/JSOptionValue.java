package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.OptionItem;

import java.util.ArrayList;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * An option of a select (OptionItem) as scripts make and read it, registered on the window.
 */
public class JSOptionValue extends ScriptableObject {

	private static final long serialVersionUID = -3021900463962165890L;

	public OptionItem option = new OptionItem();

	public JSOptionValue() {
	}

	/**
	 * The options as script objects made by this class's constructor on scope.
	 */
	public static NativeArray toArray(Scriptable scope, ArrayList options) {
		Object[] values = new Object[options.size()];
		for (int i = 0; i < values.length; i++) {
			JSOptionValue value = (JSOptionValue) Context.getCurrentContext().newObject(scope, "Option");
			value.option = (OptionItem) options.get(i);
			values[i] = value;
		}
		return new NativeArray(values);
	}

	@Override
	public String getClassName() {
		return "Option";
	}

	public String jsGet_caption() {
		return option.caption;
	}

	public void jsSet_caption(String caption) {
		option.caption = caption;
	}

	public String jsGet_value() {
		return option.value;
	}

	public void jsSet_value(String value) {
		option.value = value;
	}
}
