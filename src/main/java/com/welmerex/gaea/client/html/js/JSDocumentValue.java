package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraInputView;
import com.welmerex.gaea.client.html.view.CheckTreeView;
import com.welmerex.gaea.client.html.view.GaodeMapElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.ShareableInputView;
import com.welmerex.gaea.client.html.view.ViewElement;

import java.util.HashMap;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The script's document: hands the page's elements to scripts through their wrappers, looked up
 * by id. Each view keeps one wrapper, so repeated lookups give scripts the same object.
 */
public class JSDocumentValue extends ScriptableObject {

	private static final long serialVersionUID = 6109253875313390215L;

	private JSWindowValue glob_;
	private HtmlDocument document_;
	private HashMap wrappers_ = new HashMap();

	public JSDocumentValue() {
	}

	public JSDocumentValue(JSWindowValue glob, HtmlDocument document) {
		glob_ = glob;
		document_ = document;
		// Made by Java, so the document takes its members from the registered class by hand.
		if (glob != null) {
			setParentScope(glob);
			setPrototype(ScriptableObject.getClassPrototype(glob, getClassName()));
		}
	}

	/**
	 * Constructor scripts reach: the other one takes a document, which is not a script value.
	 */
	public void jsConstructor() {
	}

	@Override
	public String getClassName() {
		return "JSDocumentValue";
	}

	/**
	 * The wrapper of the page element whose id is id, or null when the page has none.
	 */
	public Object jsFunction_getElementById(String id) {
		HtmlPage page = glob_ != null ? glob_.getPageWindow() : null;
		if (page == null || id == null) {
			return null;
		}
		ViewElement view = page.findElementByName(id);
		if (view == null) {
			return null;
		}
		JSCtrlValue value = (JSCtrlValue) wrappers_.get(view);
		if (value == null) {
			value = newWrapper(view);
			value.glob_ = glob_;
			value.setView(view);
			// A wrapper made here gets the prototype its registered class gives, so its members
			// reach the script; a plain JSCtrlValue is an ordinary object.
			value.setParentScope(glob_);
			Scriptable proto = ScriptableObject.getClassPrototype(glob_, value.getClassName());
			value.setPrototype(proto != null ? proto : ScriptableObject.getObjectPrototype(glob_));
			wrappers_.put(view, value);
		}
		return value;
	}

	/**
	 * The wrapper class for a view, chosen by the view's class.
	 */
	private JSCtrlValue newWrapper(ViewElement view) {
		if (view instanceof BaiduMapView) {
			return new JSBaidumapValue();
		} else if (view instanceof GaodeMapElement) {
			return new JSGaodeMapValue();
		} else if (view instanceof BodyView2) {
			return new JSBodyValue();
		} else if (view instanceof ButtonView) {
			return new JSButtonValue();
		} else if (view instanceof CheckTreeView) {
			return new JSTreeValue();
		} else if (view instanceof CameraInputView) {
			return new JSCameraValue();
		} else if (view instanceof PhotoUploadView) {
			return new JSPhotoUploadValue();
		} else if (view instanceof ShareableInputView) {
			return new JSPrinterValue();
		} else if (view instanceof HtmlView) {
			return new JSHtmlViewValue();
		} else if (view instanceof BodyView) {
			return new JSPhotoValue();
		}
		return new JSCtrlValue();
	}

	/**
	 * Releases every wrapper handed out and detaches the document.
	 */
	public void release() {
		for (Iterator it = wrappers_.values().iterator(); it.hasNext();) {
			((JSCtrlValue) it.next()).release();
		}
		wrappers_.clear();
		document_ = null;
		glob_ = null;
	}
}
