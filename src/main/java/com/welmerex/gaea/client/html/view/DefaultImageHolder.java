package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.FormRequest;
import com.welmerex.gaea.client.core.logic.UrlParser;
import com.welmerex.gaea.client.core.logic.UrlType;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlAction;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.html.js.JSFormResponse;

import java.io.File;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The form element: a block whose input children give the form data. Submitting validates the
 * inputs, keeps the data as the request the next page load carries and posts it to an http action
 * or opens any other action; resetting returns every input to its initial value. The script callbacks for the submit's reply
 * come from the form's onsuccess, onfail and onerror attributes.
 */
public class DefaultImageHolder extends BlockView {

	/** The request of the form submitted last; the next page request carries it. */
	public static FormRequest instance;

	/** The form's loop and cache flags. */
	public boolean looping;
	public boolean cached;

	public DefaultImageHolder(HtmlElement e) {
		super(e);
		looping = getAttrs().getBoolean(527, false);
		cached = getAttrs().getBoolean(640, false);
	}

	/** A form attribute by name, as the parser kept it, or "". */
	private String getRawAttribute(String name) {
		if (elementSource != null && elementSource.rawAttributes != null) {
			Object value = elementSource.rawAttributes.get(name);
			if (value != null) {
				return value.toString();
			}
		}
		return "";
	}

	/** The values of all the form's inputs, in document order. */
	public HeaderMap getFormData() {
		HeaderMap map = new HeaderMap();
		acceptHeaders(map);
		return map;
	}

	public String getGroup() {
		return getAttrs().getString(720, getRawAttribute("group"));
	}

	public String getPrefix() {
		return getRawAttribute("prefix");
	}

	public HtmlPage getPage() {
		return getDocument();
	}

	public String getSuccessFunction() {
		return getRawAttribute("onsuccess");
	}

	public String getFailFunction() {
		return getRawAttribute("onfail");
	}

	public String getErrorFunction() {
		return getRawAttribute("onerror");
	}

	/** Keeps the form data as the request the next page load sends. */
	public void prepare() {
		FormRequest request = new FormRequest();
		request.params = getFormData();
		instance = request;
	}

	/**
	 * Submits the form when no input fails its validation (an input that fails runs its
	 * postaction and opens its editor as it refuses its value): the data is kept and the action
	 * posted or opened.
	 */
	public void submit() {
		FormRequest request = new FormRequest();
		if (!acceptHeaders(request.params)) {
			return;
		}
		instance = request;
		String action = getAttrs().getString(385, "");
		if (action.length() > 0) {
			String url = resolveUrl(action);
			if (UrlParser.parseUrl(url, new StringBuffer()) == UrlType.URL_HTTP) {
				post(url);
				return;
			}
			HtmlAction link = buildUrlItem(url, "", "", (short) -1);
			getDocument().openLink(link, this, false, GaeaMain.getAppContext());
		}
	}

	/**
	 * Posts the form to an http action as a form request (FORMSUBMIT): the action url, the app id
	 * and the inputs' values; a value naming a file ("tempfilepath:" path) sends the file as
	 * name.filename, name.description (a photo's tag) and name.data. The answer opens as a page,
	 * or goes to the onsuccess and onfail functions when the form names them.
	 */
	private void post(String url) {
		HtmlPage page = getDocument();
		FormRequest request = new FormRequest();
		request.contentType = page.appId;
		request.headers.put("target", getAttrs().getString(234, ""));
		request.headers.put("pushidentifier", page.pushIdentifier);
		request.headers.put("channelid", page.channelId);
		request.params.put("url", url);
		request.params.put("appid", page.appId);
		HeaderMap data = instance.params;
		for (int i = 0; i < data.size(); i++) {
			String name = data.keyAt(i);
			String value = data.valueAt(i);
			if (value.startsWith("tempfilepath:")) {
				// a photo's tag follows its path after ".@%#*" and goes as the file's description
				String path = value.substring(13);
				int tagAt = path.indexOf(".@%#*");
				File file = new File(tagAt < 0 ? path : path.substring(0, tagAt));
				// an input with no file chosen sends none; each file goes as a group of its own
				if (file.isFile()) {
					request.cookies.add(name + ".filename", file.getName());
					if (tagAt >= 0) {
						request.cookies.add(name + ".description", path.substring(tagAt + 5));
					}
					request.cookies.add(name + ".data=" + file.length(), file.getPath());
				}
			} else {
				request.params.add(name, value);
			}
		}
		if (getSuccessFunction().length() > 0 || getFailFunction().length() > 0) {
			JSFormResponse response = new JSFormResponse();
			// made in the page's script scope, so the functions it is handed to can read it
			if (page.getScript() != null) {
				Scriptable scope = page.getScript().getGlobalObj();
				response.setParentScope(scope);
				response.setPrototype(ScriptableObject.getClassPrototype(scope, response.getClassName()));
			}
			response.setForm(this);
			response.setSuccess(null, getSuccessFunction());
			response.setFail(null, getFailFunction());
			request.formResponse = response;
		}
		EventDispatcher.getInstance().dispatch(1, request, GaeaMain.getAppContext());
	}

	/** Returns every input inside the form to its initial value and repaints. */
	public void reset() {
		resetChildren(this);
		notifyPageChange();
	}

	private static void resetChildren(BlockView block) {
		for (int i = 0; i < block.getChildCount(); i++) {
			ViewElement child = block.getChild(i);
			if (child == null) {
				continue;
			}
			// the page's own controls (checkbox, switch, select, text area, file…) go back to
			// their loaded state on onAttach, as HtmlPage.refreshElements has them do
			child.onAttach();
			child.onReset();
			if (child instanceof BlockView) {
				resetChildren((BlockView) child);
			}
		}
	}
}
