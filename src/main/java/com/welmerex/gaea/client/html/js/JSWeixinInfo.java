/*
 * Exposes WeChat sharing to scripts as a Rhino host object named WeixinInfo; Rhino's defineClass
 * turns the jsFunction_, jsGet_ and jsSet_ methods into script functions and properties.
 * Construction reloads the app id from global settings, then creates the IWXAPI client and
 * registers it. Each send method records a sendType code, stores this instance in the static
 * weiXinInfo, builds a WXMediaMessage (text, image, image with a remote or local source, or web
 * page), can attach a 150-pixel thumbnail, and posts a SendMessageToWX.Req whose scene comes from
 * the type property. executeOnTextCallback later uses sendType to choose which stored script
 * callback to call with that instance.
 */
package com.welmerex.gaea.client.html.js;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

public class JSWeixinInfo extends ScriptableObject {
	
	/**
	 * Backing value of the script property content; it is read and written only through
	 * jsGet_content and jsSet_content.
	 */
	private String mContent = "";
	private JSWindowValue glob_;
	
	/**
	 * Value of the script property type; the send methods map 1 to request scene 1 and every other
	 * value to scene 0.
	 */
	public int mType;
	public Function onTextcallback = null;
	public Function onimagecallback = null;
	public Function multipleImageCallback = null;
	public Function webPageCallback = null;
	public int result = 0;
	public IWXAPI api;
	/**
	 * Static, so all instances share it: each send call points it at the sending instance, and
	 * every construction resets it to null.
	 */
	public static JSWeixinInfo weiXinInfo = null;
	/**
	 * Code of the last send call, read by executeOnTextCallback: 0 text, 1 multiple image, 2
	 * image, 3 web page, and -1 until a send happens.
	 */
	public int sendType = -1;
	/**
	 * Static and overwritten from the configured wxAppId on every construction, so all instances
	 * use the value loaded last.
	 */
	public static String APPID = "YOUR_WEIXIN_APP_ID";
	
	/**
	 * Edge length in pixels of the square thumbnail. Sources are scaled to 150 by 150 without
	 * keeping their aspect ratio, so a 600x300 image is squeezed to 150x150.
	 */
	private static final int THUMB_SIZE = 150;
	
	public JSWeixinInfo() {
		
	}
	
	/**
	 * initWeiXinInfo must run first because it loads APPID, which createWXAPI and registerApp
	 * below both read.
	 */
	public JSWeixinInfo(JSWindowValue glob_, Object[] args) {
		initWeiXinInfo();
		this.glob_ = glob_;
		
		// Uses the page's host context for the API client, and falls back to the application
		// context when there is no page or no host context.
		if (this.glob_.page_ != null && this.glob_.page_.hostContext != null) {
			api = WXAPIFactory.createWXAPI(this.glob_.page_.hostContext, APPID, false);
		} else {
			api = WXAPIFactory.createWXAPI(GaeaMain.getAppContext(), APPID, false);
		}
		registerApp();
	}
	
	/**
	 * Appends the current millisecond count to the type prefix, so "text" becomes "text" followed
	 * by digits; a null type yields the digits alone. Two requests of the same type in the same
	 * millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Resets the per-instance state to its defaults and clears the static weiXinInfo, then reads
	 * the app id from global settings into the static APPID.
	 */
	private void initWeiXinInfo() {
		api = null;
		mContent = "";
		mType = 0;
		result = 0;
		sendType = -1;
		weiXinInfo = null;
		onTextcallback = null;
		onimagecallback = null;
		
		APPID = GlobalConfig.getSetting().wxAppId;
	}
	
	@Override
	public String getClassName() {
		return "WeixinInfo";
	}
	
	/**
	 * 获取向微信提供的APP在应用宝中的安装地址
	 */
	public String jsFunction_getAppstoreInstallUrl(Object[] args) {
		return "";
	}

	/**
	 * 判断微信是否已安装
	 */
	public boolean jsFunction_isWeixinInstalled(Object[] args) {
		// Without an API client the answer is false, and WeChat is not queried.
		if (api != null) {
			return api.isWXAppInstalled();
		}
		return false;
	}
	
	/**
	 * Shares one image. The path argument is resolved against the page's app id and loaded as a
	 * bitmap; that bitmap becomes the image payload and is also scaled into the thumbnail. Nothing
	 * is sent when there is no argument, the path is empty or the bitmap fails to load.
	 */
	public void jsFunction_sendImage(Object[] args) {
		// The type code and the static sender reference are set before the argument checks, so a
		// call that returns early still changes which callback executeOnTextCallback picks.
		sendType = 2;
		weiXinInfo = this;
		
		if (args != null && args.length > 0) {
			String imgPath = org.mozilla.javascript.Context.toString(args[0]);
			if (imgPath == null || imgPath.length() == 0) {
				return;
			}
			//获取appid,识别app缓存路径
			String appid = "";
			// Without a page and host context, the app id stays empty when the path is resolved.
			if(glob_.page_!=null&&glob_.page_.hostContext!=null){
				appid = glob_.page_.appId;
			} else {
				appid = "";
			}
			
			String fullPath = AppUtils.resolveUrl(appid, imgPath, "");

			Bitmap shareBitmap = FileUtil.loadBitmap(fullPath,GaeaMain.getAppContext());
			if (shareBitmap == null) {
				return;
			}
			WXImageObject imageObject = new WXImageObject(shareBitmap);
			WXMediaMessage message = new WXMediaMessage();
			message.mediaObject = imageObject;
			// The thumbnail is scaled from the full bitmap before that bitmap is recycled;
			// reversing these steps would scale a recycled bitmap.
			Bitmap bitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
			if (shareBitmap != null && !shareBitmap.isRecycled()) {
				shareBitmap.recycle();
			}
			// The thumbnail bytes are taken before the scaled bitmap is recycled; imgPath is
			// passed as the third argument of bitmapToByteArray.
			message.thumbData = AppUtils.bitmapToByteArray(bitmap, true, imgPath);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");// transaction字段用与唯一标示一个请求
			req.message = message;
			// Type 1 picks scene 1; any other type, including the default 0, picks scene 0.
			req.scene = (mType == 1) ? 1 : 0;
			api.sendReq(req);
		}
	}
	
	/**
	 * Shares one image described by a script object with the keys thumImgPath, realImgPath,
	 * imageUrl, title and description. NativeJSON.stringify turns the object into JSON text, which
	 * is then parsed back into a JSONObject. If that text is not a JSON object, the method returns
	 * without sending.
	 */
	public void jsFunction_sendMultipleImage(Object[] args) {
		sendType = 1;
		weiXinInfo = this;
		//多图分享开始
		if (args != null && args.length > 0) {
			//获取appid,识别app缓存路径
			String appid = "";
			if(glob_.page_!=null&&glob_.page_.hostContext!=null){
				appid = glob_.page_.appId;
			} else {
				appid = "";
			}
			
			String content = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, args[0], null, null));
			if (content != null && content.length() > 0) {
				JSONObject jsonObject = null;
				String thumImgPath = "", realImgPath = "", imageUrl = "", title = "", description = "";
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// Each key is read in its own try, so a missing key only leaves its empty-string
				// default and the remaining keys are still read.
				try {
					try {
						thumImgPath = jsonObject.getString("thumImgPath");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						realImgPath = jsonObject.getString("realImgPath");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						imageUrl = jsonObject.getString("imageUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						title = jsonObject.getString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						description = jsonObject.getString("description");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				
				boolean bError = false;
				String realUrl = AppUtils.resolveUrl(appid, realImgPath, "");
				Bitmap bitmapImg = null;
				if (realUrl != null && realUrl.length() > 0) {
					// Paths with a network or cache prefix are opened through java.net.URL and
					// decoded from the stream. bError is true for every other path, and those are
					// loaded as local files. A failed load only logs and leaves bitmapImg null.
					if (realUrl.startsWith("http") || realUrl.startsWith("ftp://") || realUrl.startsWith("sftp://")
							|| realUrl.startsWith("cache@") || realUrl.startsWith("directurl:") )
						{
						bError = false;
						} else {
							bError = true;
						}
					if (bError) {
						//本地资源
						bitmapImg = FileUtil.loadBitmap(realUrl,GaeaMain.getAppContext());
					} else {
						try {
							URL url = new URL(realUrl);
							InputStream is = url.openStream();
							bitmapImg = BitmapFactory.decodeStream(is);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}			
				// When no bitmap could be loaded, an empty image object is still sent, carrying
				// only imageUrl.
				WXImageObject imageObject;
				if (bitmapImg != null) {
					imageObject = new WXImageObject(bitmapImg);
				} else {
					imageObject = new WXImageObject();
				}
									
				imageObject.imageUrl = imageUrl;
				WXMediaMessage message = new WXMediaMessage();
				message.mediaObject = imageObject;
				if ((title != null) && (title.length() > 0)) {
					message.title = title;
				}
				if ((description != null) && (description.length() > 0)) {
					message.description = description;
				}								
				
				String thumPath = AppUtils.resolveUrl(appid, thumImgPath, "");
				if (thumPath != null && thumPath.length() > 0) {
					// The thumbnail is decoded directly from the resolved path with
					// BitmapFactory.decodeFile, so only a local file yields one; if decoding
					// fails, the message is sent without thumbData.
					Bitmap shareBitmap = BitmapFactory.decodeFile(thumPath);
					if (shareBitmap != null) {
						Bitmap bitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
						shareBitmap.recycle();
						message.thumbData = AppUtils.bitmapToByteArray(bitmap, true, thumPath);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");// transaction字段用与唯一标示一个请求
				req.message = message;
				req.scene = (mType == 1) ? 1 : 0;
				api.sendReq(req);
			}
		}
		//多图分享结束
	}
	
	/**
	 * Shares plain text, and uses the same text as the message description. A missing or empty
	 * argument sends nothing.
	 */
	public void jsFunction_sendText(Object[] args) {
		sendType = 0;
		weiXinInfo = this;
		if (args != null && args.length > 0) {
			String text = org.mozilla.javascript.Context.toString(args[0]);
			if (text == null || text.length() == 0) {
				return;
			}
			// 初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;
			
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");// transaction字段用与唯一标示一个请求
			req.message = msg;
			req.scene = (mType == 1) ? 1 : 0;
			
			api.sendReq(req);
		}
	}
	
	/**
	 * Shares a link from a script object with the keys imgPath, title, description and url. As in
	 * the multiple-image send, the object is round-tripped through JSON and each missing key
	 * defaults to an empty string.
	 */
	public void jsFunction_sendWebPage(Object[] args) {
		sendType = 3;
		weiXinInfo = this;
		
		if (args != null && args.length > 0) {			
			//获取appid,识别app缓存路径
			String appid = "";
			if(glob_.page_!=null&&glob_.page_.hostContext!=null){
				appid = glob_.page_.appId;
			} else {
				appid = "";
			}
			
			String content = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, args[0], null, null));
			if (content != null && content.length() > 0) {
				JSONObject jsonObject = null;
				String imgPath = "", title = "",description = "",url = "";
				try {
					jsonObject = new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {

					try {
						imgPath = jsonObject.getString("imgPath");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						title = jsonObject.getString("title");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						description = jsonObject.getString("description");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						url = jsonObject.getString("url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				// The webpage object is passed to the WXMediaMessage constructor. An empty title
				// or description leaves that message field unset.
				WXMediaMessage message = new WXMediaMessage(webpage);
				if ((title != null) && (title.length() > 0)) {
					message.title = title;
				}
				if ((description != null) && (description.length() > 0)) {
					message.description = description;
				}								
				
				String thumPath = AppUtils.resolveUrl(appid, imgPath, "");
				if (thumPath != null && thumPath.length() > 0) {
					Bitmap shareBitmap = BitmapFactory.decodeFile(thumPath);
					if (shareBitmap != null) {
						Bitmap bitmap = Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
						shareBitmap.recycle();
						message.thumbData = AppUtils.bitmapToByteArray(bitmap, true, thumPath);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");// transaction字段用与唯一标示一个请求
				req.message = message;
				req.scene = (mType == 1) ? 1 : 0;
				api.sendReq(req);
			}
		}
	}
	
	public String jsGet_content() {
		return mContent;
	}

	public Function jsGet_imagecallback() {
		return onimagecallback;
	}
	
	public Function jsGet_multipleImageCallback() {
		return multipleImageCallback;
	}
	
	public String jsGet_objName() {
		return "weixininfo";
	}

	public int jsGet_result() {
		return result;
	}

	public Function jsGet_textcallback() {
		return onTextcallback;
	}

	public int jsGet_type() {
		return mType;
	}

	public void jsSet_content(final String content) {
		this.mContent = content;
	}

	public void jsSet_imagecallback(final Function value) {
		onimagecallback = value;
	}
	
	public void jsSet_multipleImageCallback(final Function value) {
		multipleImageCallback = value;
	}

	public void jsSet_textcallback(final Function value) {
		onTextcallback = value;
	}

	public void jsSet_type(final int type) {
		this.mType = type;
	}
	
	public void jsSet_webPageCallback(final Function value) {
		webPageCallback = value;
	}
	
	/**
	 * Calls one stored script callback with weiXinInfo, the last sending instance, as its only
	 * argument. The branches are tested in order and only the first whose condition holds runs.
	 * Each callback receives its own parent scope as both scope and this, and any exception thrown
	 * by the script is discarded.
	 */
	public void executeOnTextCallback() {
			try {
				if (sendType == 0 && onTextcallback != null) {
					Object[] args = { weiXinInfo };
					onTextcallback.call(org.mozilla.javascript.Context.getCurrentContext(), onTextcallback.getParentScope(), onTextcallback.getParentScope(), args);
				} else if (sendType == 1 && multipleImageCallback != null) {
					if (multipleImageCallback != null) {
						Object[] args = { weiXinInfo };
						multipleImageCallback.call(org.mozilla.javascript.Context.getCurrentContext(), multipleImageCallback.getParentScope(), multipleImageCallback.getParentScope(), args);
					}
				} else if (onimagecallback != null) {
					if (onimagecallback != null) {
						Object[] args = { weiXinInfo };
						onimagecallback.call(org.mozilla.javascript.Context.getCurrentContext(), onimagecallback.getParentScope(), onimagecallback.getParentScope(), args);
					}
				} else if (sendType == 3 && webPageCallback != null) {
					if (webPageCallback != null) {
						Object[] args = { weiXinInfo };
						webPageCallback.call(org.mozilla.javascript.Context.getCurrentContext(), webPageCallback.getParentScope(), webPageCallback.getParentScope(), args);
					}
				}
			} catch (Exception e) {
			}
	}
	
	/**
	 * Registers APPID with WeChat through the API client, and does nothing when no client exists.
	 */
	public void registerApp() {
		if (api != null) {
			// 将该app注册到微信
			api.registerApp(APPID);
		}
	}
	
	/**
	 * Exposed to scripts as unRegisterApp; it has no effect when no client exists.
	 */
	public void jsFunction_unRegisterApp() {
		if (api != null) {
			// 将该app从微信注销
			api.unregisterApp();
		}
	}
	
}
