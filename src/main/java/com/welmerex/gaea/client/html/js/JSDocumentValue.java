package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.dom.HtmlDocument;
import com.welmerex.gaea.client.html.view.AttachPagerContainer;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.BlockView2;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BodyView2;
import com.welmerex.gaea.client.html.view.ButtonView;
import com.welmerex.gaea.client.html.view.CameraInputView;
import com.welmerex.gaea.client.html.view.CameraMenuView;
import com.welmerex.gaea.client.html.view.CheckBoxView;
import com.welmerex.gaea.client.html.view.CheckTreeView;
import com.welmerex.gaea.client.html.view.DateInputView;
import com.welmerex.gaea.client.html.view.DefaultImageHolder;
import com.welmerex.gaea.client.html.view.DialogView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.DragRefreshView;
import com.welmerex.gaea.client.html.view.DrawerView;
import com.welmerex.gaea.client.html.view.EDivView;
import com.welmerex.gaea.client.html.view.EmphasisView;
import com.welmerex.gaea.client.html.view.FileInputElement;
import com.welmerex.gaea.client.html.view.FrameSetView;
import com.welmerex.gaea.client.html.view.FrameView;
import com.welmerex.gaea.client.html.view.GifImageElement;
import com.welmerex.gaea.client.html.view.GridView2;
import com.welmerex.gaea.client.html.view.HandSignView;
import com.welmerex.gaea.client.html.view.HandSignView2;
import com.welmerex.gaea.client.html.view.HiddenInputView;
import com.welmerex.gaea.client.html.view.HtmlTableView;
import com.welmerex.gaea.client.html.view.GaodeMapElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.ImgElement;
import com.welmerex.gaea.client.html.view.indexbar.IndexBarComponent;
import com.welmerex.gaea.client.html.view.LineItemView;
import com.welmerex.gaea.client.html.view.LinkElement;
import com.welmerex.gaea.client.html.view.list.ListView2;
import com.welmerex.gaea.client.html.view.MarqueeTextView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.PhotoUploadView;
import com.welmerex.gaea.client.html.view.RadioView;
import com.welmerex.gaea.client.html.view.RangeInputView;
import com.welmerex.gaea.client.html.view.RecordView;
import com.welmerex.gaea.client.html.view.RichTextView;
import com.welmerex.gaea.client.html.view.SelectPopup;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.ShareableInputView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SwitchView;
import com.welmerex.gaea.client.html.view.TabBarView;
import com.welmerex.gaea.client.html.view.TextAreaView;
import com.welmerex.gaea.client.html.view.TextInputView2;
import com.welmerex.gaea.client.html.view.TimeInputView;
import com.welmerex.gaea.client.html.view.TitleBarView;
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
	 * The wrapper class for a view, chosen by the view's class: the script class JScript registers
	 * for that element (a subclass before the class it extends).
	 */
	private JSCtrlValue newWrapper(ViewElement view) {
		if (view instanceof BaiduMapView) {
			return new JSBaidumapValue();
		} else if (view instanceof GaodeMapElement) {
			return new JSGaodeMapValue();
		} else if (view instanceof BlockView2) {
			return new JSPageView();
		} else if (view instanceof BodyView2) {
			return new JSBodyValue();
		} else if (view instanceof ButtonView) {
			return new JSButtonValue();
		} else if (view instanceof CheckTreeView) {
			return new JSTreeValue();
		} else if (view instanceof CameraInputView) {
			return new JSCameraValue();
		} else if (view instanceof RichTextView) {
			return new JSHwDecodeValue();
		} else if (view instanceof TimeInputView) {
			return new JSTimeValue();
		} else if (view instanceof DateInputView) {
			return new JSDateValue();
		} else if (view instanceof PhotoUploadView) {
			return new JSPhotoUploadValue();
		} else if (view instanceof SlidePageView) {
			return new JSSlidingContainerValue();
		} else if (view instanceof ShareableInputView) {
			return new JSPrinterValue();
		} else if (view instanceof HtmlView) {
			return new JSHtmlViewValue();
		} else if (view instanceof BodyView) {
			return new JSPhotoValue();
		} else if (view instanceof AutoCompleteTextView) {
			return new JSAutocompleteTextValue();
		} else if (view instanceof TextInputView2) {
			return new JSInputTextValue();
		} else if (view instanceof TextAreaView) {
			return new JSTextAreaValue();
		} else if (view instanceof CheckBoxView) {
			return new JSCheckBoxValue();
		} else if (view instanceof RadioView) {
			return new JSRadioButtonValue();
		} else if (view instanceof HiddenInputView) {
			return new JSHiddenValue();
		} else if (view instanceof FileInputElement) {
			return new JSInputFileValue();
		} else if (view instanceof RecordView) {
			return new JSRecordValue();
		} else if (view instanceof RangeInputView) {
			return new JSSliderValue();
		} else if (view instanceof SelectPopup) {
			return new JSSelectValue();
		} else if (view instanceof SelectView) {
			return new JSESelectValue();
		} else if (view instanceof DialogView) {
			return new JSDialogValue();
		} else if (view instanceof HtmlTableView) {
			return new JSTableValue();
		} else if (view instanceof ListView2) {
			return new JSListViewValue();
		} else if (view instanceof DefaultImageHolder) {
			return new JSFormValue();
		} else if (view instanceof EDivView) {
			return new JSEDivValue();
		} else if (view instanceof FrameView) {
			return new JSScrollValue();
		} else if (view instanceof DivView) {
			return new JSDivValue();
		} else if (view instanceof GridView2) {
			return new JSGridValue();
		} else if (view instanceof TabBarView) {
			return new JSTabbarValue();
		} else if (view instanceof TitleBarView) {
			return new JSTitleBar();
		} else if (view instanceof IndexBarComponent) {
			return new JSIndexbarValue();
		} else if (view instanceof NativeComponentView) {
			return new JSNativeComponentValue();
		} else if (view instanceof DragRefreshView) {
			return new JSDragRefreshValue();
		} else if (view instanceof SwitchView) {
			return new JSSwitchValue();
		} else if (view instanceof ImgElement) {
			return new JSImgValue();
		} else if (view instanceof GifImageElement) {
			return new JSImgValue();
		} else if (view instanceof CameraMenuView) {
			return new JSListItemOneline();
		} else if (view instanceof AttachPagerContainer) {
			return new JSListItemTwoline();
		} else if (view instanceof LineItemView) {
			return new JSListItemValue();
		} else if (view instanceof LinkElement) {
			return new JSAnchorValue();
		} else if (view instanceof MarqueeTextView) {
			return new JSMarqueeValue();
		} else if (view instanceof DrawerView) {
			return new JSEFontValue();
		} else if (view instanceof FrameSetView) {
			return new JSHdivValue();
		} else if (view instanceof HandSignView2) {
			return new JSHandWritingValue();
		} else if (view instanceof HandSignView) {
			return new JSHandSignValue();
		} else if (view instanceof EmphasisView) {
			return new JSContextmenuValue();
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
