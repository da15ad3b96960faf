/*
 * Keeps an ordered list of per-app page stacks (PageStack2 entries, each found by its appId), with
 * currentIndex marking the active app, and routes client events to them. handleEvent is the entry
 * point: it switches on the event's numeric type to open apps or pages, pop pages on back, close
 * apps, forward touch, swipe, key and drag input to the active app, pass timer work to
 * TimerManager and show confirm dialogs. While displayMode is ShowNcView, page-open events are
 * handled before the switch and some input goes to loadingView instead of a page. Three view
 * registries (primary, secondary, float) hold ValueHolder wrappers; register and unregister
 * synchronize on lock, and the repaint helpers walk them for the current page. Arguments and data
 * left in pendingArgs and pendingData are moved into the next app stack that openPage or
 * openPageOrNavigate creates.
 */
package com.welmerex.gaea.client.core.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ActiveWindow;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.config.Offset;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.db.ClientContext;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.gaea.client.core.database.DataBaseManager;
import com.welmerex.gaea.client.appmgr.ClientManager;
import com.welmerex.gaea.client.core.event.ActivityState;
import com.welmerex.gaea.client.core.event.AppCloseMessage;
import com.welmerex.gaea.client.core.event.BaseEvent;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ConfigMessage;
import com.welmerex.gaea.client.core.event.ControlMessage;
import com.welmerex.gaea.client.core.event.DataMessage;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.HandleMessage;
import com.welmerex.gaea.client.core.event.HtmlDocMessage;
import com.welmerex.gaea.client.core.event.HtmlMessage;
import com.welmerex.gaea.client.core.event.IndexMessage;
import com.welmerex.gaea.client.core.event.IndexMessage2;
import com.welmerex.gaea.client.core.event.SizeMessage;
import com.welmerex.gaea.client.core.event.JsCallMessage;
import com.welmerex.gaea.client.core.event.KeyEventMessage;
import com.welmerex.gaea.client.core.event.KillTimeLevel;
import com.welmerex.gaea.client.core.event.LayoutMessage;
import com.welmerex.gaea.client.core.event.ModuleBase;
import com.welmerex.gaea.client.core.event.NamedMessage;
import com.welmerex.gaea.client.core.event.PageEvent;
import com.welmerex.gaea.client.core.event.RangeMessage;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ShowEvent;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.core.event.StringMessage;
import com.welmerex.gaea.client.core.event.TargetedMessage;
import com.welmerex.gaea.client.core.event.TextMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.event.ViewBoundsMessage;
import com.welmerex.gaea.client.core.event.ViewHolderMessage;
import com.welmerex.gaea.client.core.event.ViewMessage2;
import com.welmerex.gaea.client.core.event.ViewPairMessage;
import com.welmerex.gaea.client.core.event.ViewUpdateMessage;
import com.welmerex.gaea.client.core.event.VisibilityMessage;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.HtmlPage2;
import com.welmerex.gaea.client.html.activity.ConfirmDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.pad.DeskTopPadActivity;
import com.welmerex.gaea.client.html.js.JsCallBack;
import com.welmerex.gaea.client.html.view.AutoCompleteTextView;
import com.welmerex.gaea.client.html.view.ViewElement;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.LoadingView;
import com.welmerex.gaea.client.html.view.NativeComponentView;
import com.welmerex.gaea.client.html.view.SlidePageView;
import com.welmerex.gaea.client.html.view.SystemImageCache;
import com.welmerex.gaea.client.view.ListenerRegistry;
import com.welmerex.gaea.client.view.TimerManager;
import com.welmerex.gaea.client.view.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PageStack extends ModuleBase {
	/**
	 * Mode that changes routing in handleEvent: ShowNcView sends page opens and canvas input
	 * through loadingView, ShowDownLoadManager diverts or rejects some events. The init event
	 * (type 1) sets it to ShowNormal.
	 */
	public ViewAction displayMode;

	/**
	 * Zero-length array used only as a monitor for the register and unregister methods of the
	 * three view registries.
	 */
	public byte[] lock;

	/**
	 * PageStack2 entries in the order they were opened, one per app; the list is raw, so every
	 * read is cast.
	 */
	public ArrayList pageStack;

	/**
	 * Position of the active app in pageStack, or -1 when there is none. Most readers check both
	 * >= 0 and < size; some check only >= 0, so it must be kept in range whenever an entry is
	 * removed.
	 */
	public int currentIndex;

	/**
	 * Set by markDirty; nothing in this class sets it back to false after construction.
	 */
	private boolean dirty;

	// 界面请求序列值
	private int sequence;

	/**
	 * Created by the init event (type 1); handlers that call reset, onCanvas or cancelLoading on
	 * it expect that event to have run first.
	 */
	public LoadingView loadingView;

	/**
	 * ValueHolder wrappers whose values are read back as HtmlView by repaintHtmlViews.
	 */
	public ArrayList secondaryViews;

	/**
	 * ValueHolder wrappers whose values are read back as NativeComponentView by the repaint,
	 * detach and activity-result helpers.
	 */
	public ArrayList primaryViews;

	/**
	 * ValueHolder wrappers whose values are read back as ViewElement; only visible ones are
	 * notified on repaint.
	 */
	public ArrayList floatViews;

	/**
	 * ConfirmDialog objects that showDialog has shown; openPage empties the list after re-showing
	 * dialogs whose owner is no longer active.
	 */
	public ArrayList dialogs;

	/**
	 * Entries moved into the pageMap of the next app stack that is created, then cleared.
	 */
	public HashMap pendingArgs;

	/**
	 * Entries moved into the attrMap of the next app stack that is created, then cleared.
	 */
	public HashMap pendingData;

	/**
	 * Draws the loading view over the given rectangle with a null first argument and a fresh
	 * SettingsHolder; does nothing when no loading view exists yet.
	 */
	private void dispatchPoint(Rect2 rect2, Context context) {
		if (loadingView != null) {
			SettingsHolder settingsHolder = new SettingsHolder();
			loadingView.onDraw(null, rect2, context, settingsHolder);
		}
	}

	/**
	 * Builds a dialog from the call message, then shows and records it unless a tracked dialog
	 * already carries the function name "script:gosetting", or both the new and a tracked dialog
	 * are cancelled-kind. In the skipped case the built dialog is never shown or stored. A shown
	 * dialog gets a SendDismissListener holding this stack, the dialog and the original message.
	 */
	private void showDialog(JsCallMessage callMsg) {
		ConfirmDialog confirmDialog = new ConfirmDialog(
				GaeaMain.appContext,
				callMsg.engine,
				callMsg.callerId,
				callMsg.scriptName,
				callMsg.result);
		confirmDialog.result = callMsg.result;
		confirmDialog.done = callMsg.done;
		confirmDialog.setFunctionName(callMsg.functionName);
		confirmDialog.setCancelled(callMsg.cancelled);
		for (int i = 0; i < dialogs.size(); ++i) {
			ConfirmDialog confirmDialog1 = (ConfirmDialog) dialogs.get(i);
			if ((confirmDialog1.functionName != null && confirmDialog1.functionName
					.equals("script:gosetting"))
					|| (callMsg.cancelled && confirmDialog1.cancelled)) {
				return;
			}
		}
		confirmDialog.show();
		dialogs.add(confirmDialog);
		confirmDialog.setConfirmListener(new SendDismissListener(this,
				confirmDialog,
				callMsg));
	}

	/**
	 * currentIndex starts at -1, so every handler that needs an active app does nothing until an
	 * app stack is added.
	 */
	public PageStack() {
		lock = new byte[0];
		pageStack = new ArrayList(0);
		currentIndex = -1;
		dirty = false;
		sequence = 0;
		secondaryViews = new ArrayList();
		primaryViews = new ArrayList();
		floatViews = new ArrayList();
		dialogs = new ArrayList();
		pendingArgs = new HashMap();
		pendingData = new HashMap();
	}

	/**
	 * Delivers downloaded data (event type 26) to the view named in the message. Apart from the
	 * early exits it returns true once every app has been scanned, even when no page matched.
	 */
	private boolean handleFileResult(DataMessage dataMsg) {
		boolean flag = false;
		for (int i = 0; i < pageStack.size(); i++) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
			// Only apps whose id matches the message app id are examined. A matching app with no
			// current page ends the whole search with false.
			if (!pageStack2.appId.equalsIgnoreCase(dataMsg.appId)) {
				continue;
			}
			if (pageStack2.getCurrentIndex() < 0) {
				return flag;
			}
			ArrayList pageStack = pageStack2.getPageStack();
			boolean flag1 = false;
			// Pages are scanned from the top. A page matches when its sessionId equals the message
			// name and it is, or links by next, previous or parent to, the message's page; a
			// HtmlPage2 also matches when one of its linked pages has that sessionId.
			for (int j = pageStack.size() - 1; j >= 0; j--) {
				HtmlPage htmlPage = (HtmlPage) pageStack.get(j);
				if (htmlPage.sessionId.compareTo(dataMsg.name) == 0) {
					if (htmlPage == dataMsg.page) {
						flag1 = true;
						break;
					}
					if (htmlPage instanceof HtmlPage2) {
						HtmlPage2 htmlPage2 = (HtmlPage2) htmlPage;
						if (htmlPage2.nextPage == dataMsg.page
								|| htmlPage2.prevPage == dataMsg.page
								|| htmlPage2.parentPage == dataMsg.page) {
							flag1 = true;
							break;
						}
					}
					// Same session but a different, unlinked page: keep looking further down this
					// app.
					continue;
				}
				if (!(htmlPage instanceof HtmlPage2)) {
					continue;
				}
				HtmlPage2 htmlPage2 = (HtmlPage2) htmlPage;
				if ((htmlPage2.nextPage != null && htmlPage2.nextPage.sessionId
						.compareTo(dataMsg.name) == 0)
						|| (htmlPage2.prevPage != null && htmlPage2.prevPage.sessionId
								.compareTo(dataMsg.name) == 0)
						|| (htmlPage2.parentPage != null && htmlPage2.parentPage.sessionId
								.compareTo(dataMsg.name) == 0)) {
					flag1 = true;
					break;
				}
			}

			// When nothing matched, the data is dropped and the scan moves on to the next app with
			// the same id.
			if (flag1) {
				if (dataMsg.view != null) {
					if (dataMsg.view.saveToFile) {
						// Empty data aborts with false. Otherwise the bytes are written into the
						// image cache under a file name digested from the tag field, and view
						// notification is posted to the UI thread.
						if (dataMsg.data == null || dataMsg.data.length <= 0) {
							return flag;
						}
						// Cache file name is the md5 of the file name taken from tag, placed under
						// imageCacheRoot, whose directory is created on first use.
						String s = AppUtils.md5(FileUtil.getFileName(dataMsg.tag));
						String s1 = BaseEvent.imageCacheRoot + s;
						File file = new File(BaseEvent.imageCacheRoot);
						if (!file.exists()) {
							file.mkdirs();
						}
						file = new File(s1);
						try {
							FileOutputStream fileoutputstream = new FileOutputStream(
									file);
							fileoutputstream.write(dataMsg.data);
							fileoutputstream.close();
							// The byte array is released once written, so the message no longer
							// holds the image data.
							dataMsg.data = null;
						} catch (Exception ex) {
							return flag;
						}
						// Registers the md5 key and full path so the image cache can find the
						// file, before the refresh task runs through AppUtils.handler.
						SystemImageCache.getInstance()
								.saveImgInfoCache(s, s1);
						AppUtils.handler.post(new RefreshTask(this,
								dataMsg));
					} else {
						// Views that do not save to file get the raw bytes, size and label
						// directly on the calling thread.
						dataMsg.view.onData(dataMsg.data,
								dataMsg.width,
								dataMsg.height,
								dataMsg.label);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Removes, from every app, each page whose pageType equals the message kind, passing the
	 * message value as the width of the removal message. An app left with no pages that is not the
	 * home app is then closed with a type 3 NamedMessage. Always returns true.
	 */
	private boolean clearPageViews(HtmlMessage htmlMessage, Context context) {
		// Walking from the top lets entries be removed without skipping the ones below.
		for (int i = pageStack.size() - 1; i >= 0; i--) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
			ArrayList list = pageStack2.getPageStack();
			for (int j = list.size() - 1; j >= 0; j--) {
				HtmlPage htmlPage = (HtmlPage) list.get(j);
				if (htmlPage.pageType == htmlMessage.kind) {
					HtmlDocMessage htmlDocMessage = new HtmlDocMessage();
					htmlDocMessage.htmlNode = htmlPage;
					htmlDocMessage.width = htmlMessage.value;
					pageStack2.removePageEntry(htmlDocMessage);
				}
			}

			if (pageStack2.getPageStack().size() > 0 || pageStack2.isHome()) {
				continue;
			}
			aSend(3, new NamedMessage(pageStack2.appId), context);
			pageStack.remove(pageStack2);
			// After a removal the index is decremented, and if more than one app remains it moves
			// to the top one: with 4 apps, removing one leaves 3, so currentIndex becomes 2; with
			// 2 apps, removing one only decrements it.
			currentIndex--;
			if (pageStack.size() > 1) {
				currentIndex = pageStack.size() - 1;
			}
		}

		return true;
	}

	/**
	 * Removes the right view from the left slide view only while the left view is still registered
	 * in ListenerRegistry; always reports the event handled.
	 */
	private boolean refreshView(BaseEvent event) {
		ViewPairMessage viewPairMessage = (ViewPairMessage) event;
		if (viewPairMessage.leftView != null
				&& ListenerRegistry.getInstance().contains(viewPairMessage.leftView)) {
			((SlidePageView) viewPairMessage.leftView)
					.removeItem(viewPairMessage.rightView);
		}
		return true;
	}

	/**
	 * Returns true when there is no active app, so the event counts as handled;
	 * forwardToCurrentPage returns false in the same case.
	 */
	private boolean dispatchToCurrent(BaseEvent event) {
		if (currentIndex >= 0 && currentIndex < pageStack.size()) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
			return pageStack2.dispatchPageEvent(event);
		}
		else {
			return true;
		}
	}

	/**
	 * Releases every app stack with false before emptying the list, then leaves no app active.
	 */
	private void clearStack() {
		if (pageStack != null) {
			int i = 0;
			do {
				if (i >= pageStack.size()) {
					break;
				}
				PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
				pageStack2.release(false);
				i++;
			} while (true);
			pageStack.clear();
		}
		currentIndex = -1;
	}

	/**
	 * Posts a SubmitRequestTask through AppUtils.handler and returns 0 at once, so the caller
	 * never sees the outcome; note the task takes cancelText before jsCallBack, unlike this
	 * method's parameter order.
	 */
	public int openPageAsync(final AlertType alertType,
			final String htmlContent,
			final String title,
			final String coverUrl,
			final JsCallBack jsCallBack,
			final String cancelText,
			final Context context,
			final boolean needLog,
			final String errorMessage) {
		AppUtils.handler.post(new SubmitRequestTask(this,
				alertType,
				htmlContent,
				title,
				coverUrl,
				cancelText,
				jsCallBack,
				needLog,
				errorMessage,
				context));
		return 0;
	}

	/**
	 * Opens a page either in a new app stack or in the active one. Before that, each tracked
	 * dialog whose owner is no longer active is rebuilt on the app context, shown, and the old one
	 * cancelled; the list is then emptied, so the rebuilt copies are not tracked. A configured
	 * home app leaves the dirty flag unset only for a message of length 18. The new-stack path
	 * returns -1 whether or not the open succeeded, so handleEvent only compares results with
	 * -1000.
	 */
	public int openPage(StreamMessage streamMessage, Context context) {
		if (this.dialogs != null && this.dialogs.size() > 0) {
			for (int i = 0; i < this.dialogs.size(); i++) {
				try {
					ConfirmDialog confirmDialog1 = (ConfirmDialog) dialogs
							.get(i);

					if (!AppUtils.isOwnerActive(confirmDialog1.ownerName)) {
						ConfirmDialog confirmDialog = new ConfirmDialog(
								GaeaMain.getAppContext(),
								confirmDialog1.alertType,
								confirmDialog1.content,
								confirmDialog1.title,
								confirmDialog1.result);
						confirmDialog.result = confirmDialog1.result;
						confirmDialog1.cancel();
						confirmDialog.show();

						confirmDialog.setConfirmListener(new SendClickListener(this, confirmDialog1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			dialogs.clear();
		}

		if (!isDirty()) {
			if (GlobalConfig.getInstance().homeAppName.length() <= 0) {
				markDirty();
			} else {
				if (streamMessage.length != 18) {
					markDirty();
				}
			}
		}

		if (streamMessage.done) {
			AppUtils.switchApp(
					streamMessage.text,
					context);
		}
		// A null or empty title is replaced by the default title.
		if (streamMessage.title == null || streamMessage.title != null
				&& streamMessage.title.length() <= 0) {
			streamMessage.title = AppUtils.defaultTitle();
		}

		// Naming a non-home app that has no open non-home stack forces done, so a new stack is
		// created below instead of opening inside the current app.
		if (streamMessage.text != null
				&& streamMessage.text.compareTo(GlobalConfig.getInstance().homeAppName) != 0
				&& !streamMessage.done && streamMessage.text.length() > 0) {
			boolean flag = false;
			for (int i = 0; i < pageStack.size(); i++) {
				PageStack2 pageStack2;
				pageStack2 = (PageStack2) pageStack.get(i);
				if (!pageStack2.isHome()
						&& pageStack2.appId.equalsIgnoreCase(streamMessage.text)) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				streamMessage.done = true;
			}
		}

		if (streamMessage.done) {
			// With done set, codes 1 and 2 create nothing and fall through to return -1.
			if (streamMessage.code != 1 && streamMessage.code != 2) {
				PageStack2 pageStack2 = new PageStack2(
						streamMessage.text,
						false);
				if (pendingArgs.size() > 0) {
					pageStack2.pageMap.putAll(pendingArgs);
					pendingArgs.clear();
				}
				if (pendingData.size() > 0) {
					pageStack2.attrMap.putAll(pendingData);
					pendingData.clear();
				}
				// The previous top app hides its page before the new stack is appended and made
				// current.
				if (pageStack.size() > 0) {
					PageStack2 pageStack3 = (PageStack2) pageStack
							.get(pageStack.size() - 1);
					pageStack3.hideCurrentPage();
				}
				pageStack.add(pageStack2);
				if (pageStack.size() > 0) {
					currentIndex = pageStack.size() - 1;
				}
				int openRet = pageStack2.openPage(streamMessage, context);
				// -1 and -1000 from the app stack mean the page did not open; the stack is removed
				// again and the index stepped back.
				if (openRet == -1 || openRet == -1000) {
					pageStack.remove(pageStack2);
					currentIndex--;
					if (pageStack.size() == 0) { // 如果是第一个页面就解析不了，要退出程序
						// The context is cast to Activity here, so this path needs an Activity as
						// context.
						Toast
								.makeText(
										context,
										ThemeManager
												.localizeText(
														"exmobi_add_xml_error",
														context),
										Toast.LENGTH_SHORT).show();
						((Activity) context).finish();
					}
					return -1;
				}
				else {
					// Only the first app on an empty stack schedules a desktop refresh, 1000 ms
					// later.
					if (pageStack.size() == 1) {
						Activity activity = GaeaMain.getDeskTopActivity();
						if (activity != null) {
							AppUtils.handler
									.postDelayed(new DeskTopRefreshTask(this, activity), 1000);
						}

					}
				}
			}
		}
		else {
			if (currentIndex >= 0 && currentIndex < pageStack.size()) {
				PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
				if (pageStack2.isHome()) {
					// The home stack always opens under homeAppName, whatever app name the message
					// carries.
					streamMessage.text = GlobalConfig.getInstance().homeAppName;
				}
				// Primary views of the current page redraw to cache before the app stack opens the
				// next page.
				repaintViews((HtmlPage) null);
				return pageStack2.openPage(streamMessage, context);
			}
		}
		return -1;
	}

	/**
	 * 使用url打开一个页面
	 */
	public int openPageOrNavigate(ConfigMessage configMessage, Context context) {
		int status = 0;
		PageStack2 pageStack2;
		if (configMessage.changed) {
			AppUtils.switchApp(configMessage.format, context);
			pageStack2 = new PageStack2(configMessage.format, false);
			if (pendingArgs.size() > 0) {
				pageStack2.pageMap.putAll(pendingArgs);
				pendingArgs.clear();
			}
			if (pendingData.size() > 0) {
				pageStack2.attrMap.putAll(pendingData);
				pendingData.clear();
			}

			pageStack.add(pageStack2);
			pageStack2.openPageWithInfo(configMessage, context);
			// The index is incremented rather than set to the last slot, so it lands on the new
			// stack only when it pointed at the previous top.
			currentIndex++;

		} else if (currentIndex >= 0) {
			PageStack2 pageStack3 = (PageStack2) pageStack.get(currentIndex);
			status = pageStack3.openPageWithInfo(configMessage, context);
		}
		return status;
	}

	/**
	 * Returns the first stack in open order whose appId equals the name ignoring case, home stack
	 * included; a null or empty name returns null.
	 */
	public PageStack2 findPage(String pageName) {
		if (pageName != null && pageName.length() > 0) {
			for (int i = 0; i < pageStack.size(); i++) {
				PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
				if (pageStack2.appId.equalsIgnoreCase(pageName)) {
					return pageStack2;
				}
			}
		}

		return null;
	}

	/**
	 * Closes every app from the top down. For each page, top first, its host context is finished
	 * as an Activity and removed from GaeaMain, and a desktop activity left on top becomes the app
	 * context. A failure on one page is printed and the loop goes on. Each app is released with
	 * false and removed, then ClientManager closes all clients.
	 */
	public void exitAll(Context context) {
		while (pageStack.size() >= 1) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(pageStack.size() - 1);
			for (int i = pageStack2.getPageStack().size() - 1; i >= 0; i--) {
				try {
					((Activity) ((HtmlPage) pageStack2.getPageStack().get(i)).hostContext)
							.finish();
					GaeaMain.removeActivity((Activity) ((HtmlPage) pageStack2
							.getPageStack().get(i)).hostContext);

					Activity temp = GaeaMain.getTopActivity();
					if (temp instanceof DeskTopActivity
							|| temp instanceof DeskTopPadActivity) {
						GaeaMain.setAppContext((Context) temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			pageStack2.release(false);
			pageStack.remove(pageStack2);
		}

		// The loop empties the stack, so no app is left current.
		if (pageStack.size() >= 1) {
			currentIndex = 0;
		} else {
			currentIndex = -1;
		}

		ClientManager.getInstance((ClientContext) null).closeAll(context);
	}

	/**
	 * Destroys, in every app from the top, each page whose pushIdentifier equals the message text
	 * ignoring case, handing it to addHiddenView. An app that keeps pages gets its top page made
	 * current; an emptied app is removed and the index stepped back. If that empties the whole
	 * stack, the last seen host activity is finished and the method returns without dispatching an
	 * ActivityState.
	 */
	public void closePagesByName(TextMessage textMessage) {
		for (int i = pageStack.size() - 1; i >= 0; i--) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
			ArrayList theList = pageStack2.getPageStack();
			Context context = null;
			// Removing at j while walking down leaves the indexes below j unchanged.
			for (int j = theList.size() - 1; j >= 0; j--) {
				HtmlPage htmlPage = (HtmlPage) theList.get(j);
				// Ends holding the host of the bottom page, since the loop always runs down to j =
				// 0, whether or not that page was removed.
				context = htmlPage.hostContext;
				if (htmlPage.pushIdentifier != null
						&& htmlPage.pushIdentifier
								.equalsIgnoreCase(textMessage.text)) {
					htmlPage.stopPage(false);
					htmlPage.onDestroy2();
					htmlPage.destroy();
					GaeaMain.getInstance().addHiddenView(htmlPage);
					theList.remove(htmlPage);
				}

			}

			if (theList.size() > 0) {
				pageStack2.setCurrentIndex(theList.size() - 1);
			} else {
				pageStack.remove(i);
				currentIndex--;

				if (context != null && pageStack.size() <= 0) {
					((Activity) context).finish();
					GaeaMain.removeActivity((Activity) context);

					Activity temp = GaeaMain.getTopActivity();
					if (temp instanceof DeskTopActivity
							|| temp instanceof DeskTopPadActivity) {
						GaeaMain.setAppContext((Context) temp);
					}
					return;
				}
			}
		}

		// An ActivityState with null params is dispatched once all apps are scanned.
		ActivityState activityState = new ActivityState();
		activityState.params = null;
		GaeaMain.getInstance().dispatchActivityState(activityState);
	}

	/**
	 * Detaches each primary view whose document is the given page; null holder values are skipped.
	 */
	public void hideViewsFor(HtmlPage htmlPage) {
		if (primaryViews.size() > 0) {
			for (int i = 0; i < primaryViews.size(); i++) {
				NativeComponentView nativeComponentView = (NativeComponentView) ((ValueHolder) primaryViews
						.get(i)).value;
				if (nativeComponentView != null
						&& nativeComponentView.getDocument() == htmlPage) {
					nativeComponentView.onDetach();
				}
			}
		}
		return;
	}

	/**
	 * Adds the element once, compared by identity, while holding lock; a repeated registration
	 * changes nothing.
	 */
	public void registerPrimaryView(ViewElement element) {
		boolean flag = false;
		synchronized (lock) {
			for (int i = 0; i < primaryViews.size(); i++) {
				if (((ValueHolder) primaryViews.get(i)).value == element) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				ValueHolder valueHolder = new ValueHolder();
				valueHolder.value = element;
				primaryViews.add(valueHolder);
			}
		}
	}

	public boolean isBusy() {
		return false;
	}

	/**
	 * Forwards the result to the first primary view whose cacheIndex equals the request code and
	 * reports whether one was found.
	 */
	public boolean onActivityResult(int requestCode, Intent data) {
		boolean flag = false;
		if (primaryViews.size() > 0) {
			for (int i = 0; i < primaryViews.size(); i++) {
				NativeComponentView nativecomoponentview = (NativeComponentView) ((ValueHolder) primaryViews.get(i)).value;
				if (nativecomoponentview.cacheIndex == requestCode) {
					flag = true;
					nativecomoponentview.forwardActivityResult(requestCode,
							data);
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * With a target node, searches every app from the top by identity and lets that page handle
	 * the double tap, returning false if it is not found; without one, the active app's current
	 * page handles it.
	 */
	public boolean dispatchToView(ViewUpdateMessage viewUpdateMessage) {
		if (viewUpdateMessage.htmlNode != null) {
			for (int i = pageStack.size() - 1; i >= 0; i--) {
				PageStack2 pageStack2 = (PageStack2) pageStack.get(i);
				ArrayList list = pageStack2.getPageStack();
				for (int j = list.size() - 1; j >= 0; j--) {
					HtmlPage htmlPage = (HtmlPage) list.get(j);
					if (htmlPage == viewUpdateMessage.htmlNode) {
						return htmlPage.handleDoubleTap(viewUpdateMessage);
					}
				}

			}

		} else {
			HtmlPage htmlPage1 = currentPage().getCurrentPage();
			if (htmlPage1 != null) {
				return htmlPage1.handleDoubleTap(viewUpdateMessage);
			}
		}
		return false;
	}

	public boolean forwardToCurrentPage(BaseEvent event) {
		if (currentIndex >= 0 && currentIndex < pageStack.size()) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
			return pageStack2.forwardEvent(event);
		}
		return false;
	}

	/**
	 * Accepts every URL; both arguments are ignored.
	 */
	public boolean acceptUrl(String urlString, Context context) {
		return true;
	}

	/**
	 * Returns null when currentIndex is -1 or past the end, so callers must check before use.
	 */
	public PageStack2 currentPage() {
		if (currentIndex >= 0 && currentIndex < pageStack.size()) {
			return (PageStack2) pageStack.get(currentIndex);
		}

		return null;
	}

	/**
	 * Notifies each primary view whose document is the given page that the page changed.
	 */
	public void updateViews(HtmlPage htmlPage) {
		if (primaryViews.size() > 0) {
			for (int i = 0; i < primaryViews.size(); i++) {
				NativeComponentView nativeComponentView = (NativeComponentView) ((ValueHolder) primaryViews
						.get(i)).value;
				if (nativeComponentView != null
						&& nativeComponentView.getDocument() == htmlPage) {
					nativeComponentView.notifyPageChange();
				}
			}

		}
	}

	public void registerSecondaryView(ViewElement element) {
		boolean flag = false;
		synchronized (lock) {
			for (int i = 0; i < secondaryViews.size(); i++) {
				if (((ValueHolder) secondaryViews.get(i)).value == element) {
					flag = true;
					break;
				}
			}

			if (!flag) {
				ValueHolder valueHolder = new ValueHolder();
				valueHolder.value = element;
				secondaryViews.add(valueHolder);
			}
		}
	}

	/**
	 * Handles event type 51 by passing the URL straight to AppUtils.launchApp.
	 */
	public void openUrl(String urlString, Context context) {
		AppUtils.launchApp(urlString, context);
	}

	/**
	 * Casts the event to LayoutMessage and lets the active app handle the fling; the index is
	 * checked only for >= 0.
	 */
	public boolean handleEventForPage(BaseEvent event) {
		boolean flag = false;
		if (currentIndex >= 0) {
			LayoutMessage layoutMessage = (LayoutMessage) event;
			PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
			flag = pageStack2.dispatchFling(layoutMessage);
		}
		return flag;
	}

	public void markDirty() {
		dirty = true;
	}

	/**
	 * Redraws to cache the primary views of the given page, or of the current page when null is
	 * passed; returns early with no active app or no current page.
	 */
	public void repaintViews(HtmlPage htmlPage) {
		if (primaryViews.size() > 0) {
			PageStack2 pageStack2 = currentPage();
			if (pageStack2 == null || pageStack2.getCurrentPage() == null) {
				return;
			}
			if (htmlPage == null) {
				htmlPage = pageStack2.getCurrentPage();
			}
			for (int i = 0; i < primaryViews.size(); i++) {
				NativeComponentView nativeComponentView = (NativeComponentView) ((ValueHolder) primaryViews
						.get(i)).value;
				if (nativeComponentView.getDocument() == htmlPage) {
					nativeComponentView.drawToCache();
				}
			}

		}
	}

	/**
	 * The holder's value is cleared before removal, so code that kept the holder sees null; only
	 * the first match is removed.
	 */
	public void unregisterSecondaryView(ViewElement element) {
		synchronized (lock) {
			for (int i = 0; i < secondaryViews.size(); i++) {
				ValueHolder valueHolder = (ValueHolder) secondaryViews.get(i);
				if (valueHolder.value == element) {
					valueHolder.value = null;
					secondaryViews.remove(i);
					break;
				}
			}

		}
	}

	/**
	 * Fires a change on the slide view only while it is registered in ListenerRegistry; always
	 * reports the event handled.
	 */
	public boolean refreshPageView(BaseEvent event) {
		ViewHolderMessage viewHolderMessage = (ViewHolderMessage) event;
		if (viewHolderMessage.view != null
				&& ListenerRegistry.getInstance().contains(viewHolderMessage.view)) {
			((SlidePageView) viewHolderMessage.view).fireChange();
		}
		return true;
	}

	/**
	 * Like repaintViews, but for secondary views, which draw to canvas.
	 */
	public void repaintHtmlViews(HtmlPage htmlPage) {
		if (secondaryViews.size() > 0) {
			PageStack2 pageStack2 = currentPage();
			if (pageStack2 == null || pageStack2.getCurrentPage() == null) {
				return;
			}
			if (htmlPage == null) {
				htmlPage = pageStack2.getCurrentPage();
			}
			for (int i = 0; i < secondaryViews.size(); i++) {
				HtmlView htmlView = (HtmlView) ((ValueHolder) secondaryViews.get(i)).value;
				if (htmlView.getDocument() == htmlPage) {
					htmlView.drawToCanvas();
				}
			}

		}
	}

	public void unregisterPrimaryView(ViewElement element) {
		synchronized (lock) {
			for (int i = 0; i < primaryViews.size(); i++) {
				ValueHolder valueHolder = (ValueHolder) primaryViews.get(i);
				if (valueHolder.value == element) {
					valueHolder.value = null;
					primaryViews.remove(i);
					break;
				}
			}

		}
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns the field itself, so any change a caller makes alters this stack.
	 */
	public ArrayList getPageStack() {
		return pageStack;
	}

	/**
	 * Notifies only visible float views whose document is the given page, or the current page when
	 * null is passed.
	 */
	public void repaintFloatViews(HtmlPage htmlPage) {
		if (floatViews.size() > 0 && currentPage() != null) {
			PageStack2 pageStack2 = currentPage();
			if (pageStack2 == null || pageStack2.getCurrentPage() == null) {
				return;
			}
			if (htmlPage == null) {
				htmlPage = pageStack2.getCurrentPage();
			}
			for (int i = 0; i < floatViews.size(); i++) {
				ViewElement element = (ViewElement) ((ValueHolder) floatViews.get(i)).value;
				if (element.getDocument() == htmlPage && element.visible) {
					element.notifyPageChange();
				}
			}

		}
	}

	/**
	 * Scans the whole list without stopping at a match; a repeated element is still added only
	 * once.
	 */
	public void registerFloatView(ViewElement element) {
		boolean flag = false;
		synchronized (lock) {
			for (int i = 0; i < floatViews.size(); i++) {
				if (((ViewElement) ((ValueHolder) floatViews.get(i)).value) == element) {
					flag = true;
				}
			}
			if (!flag) {
				ValueHolder valueHolder = new ValueHolder();
				valueHolder.value = element;
				floatViews.add(valueHolder);
			}
		}
	}

	public void unregisterFloatView(ViewElement element) {
		synchronized (lock) {
			for (int i = 0; i < floatViews.size(); i++) {
				ValueHolder valueHolder = (ValueHolder) floatViews.get(i);
				if (valueHolder.value == element) {
					valueHolder.value = null;
					floatViews.remove(i);
					break;
				}
			}

		}
	}

	public boolean isSuspended() {
		return false;
	}

	/**
	 * Counts apps, not pages.
	 */
	public int getPageCount() {
		return pageStack.size();
	}

	/**
	 * In the active app, destroys every page above the first, top first; home pages are not hidden
	 * but are still destroyed. For 4 pages, j runs 3, 2, 1, leaving one, which becomes current,
	 * has isScriptRunning cleared and scaleX set to scaleY, and is restarted. An app that had no
	 * pages is left with index -1. Always returns false.
	 */
	public boolean popToFirstPage() {
		if (currentIndex >= 0 && currentIndex < pageStack.size()) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
			int value = pageStack2.getPageCount();
			ArrayList theList = pageStack2.getPageStack();
			HtmlPage htmlpage = null;
			for (int j = value - 1; j >= 1; j--) {

				HtmlPage htmlPage = (HtmlPage) theList.get(j);
				if(!AppUtils.isHomePage(htmlPage)){
					GaeaMain.getInstance().hidePage(htmlPage);
				}
				htmlPage.stopPage(false);
				htmlPage.onDestroy2();
				htmlPage.destroy();
				GaeaMain.getInstance().addHiddenView(htmlPage);
				theList.remove(htmlPage);
			}

			if (theList.size() == 1) {
				pageStack2.setCurrentIndex(0);
				
				htmlpage= pageStack2.getCurrentPage();
				if (htmlpage != null){
					htmlpage.isScriptRunning = false;
					htmlpage.scaleX = htmlpage.scaleY;
					htmlpage.startPage(2, false);
				}
			}
			else {
				pageStack2.setCurrentIndex(-1);
			}

			ActivityState activityState = new ActivityState();
			activityState.params = null;
			activityState.htmlNode = htmlpage;
			// The remaining page, or null, is sent with the ActivityState.
			GaeaMain.getInstance().dispatchActivityState(activityState);
		}

		return false;
	}

	/**
	 * Soft input is closed first while the loading view shows; types 4 and 13 return here and
	 * reset the loading view unless the open returned -1000, and all other types fall through to
	 * the switch.
	 */
	@Override
	public boolean handleEvent(BaseEvent event, Context context) {
		int i = 0;
		boolean flag = true;
		int type = event.getEventType();
		if (displayMode == ViewAction.ShowNcView) {
			AppUtils.closeSoftInput((HtmlPage) null, false);
			if (4 == type) {
				if (openPage((StreamMessage) event, context) != -1000) {
					loadingView.reset();
				}
				return flag;
			} else if (13 == type) {
				if (openPageOrNavigate((ConfigMessage) event, context) != -1000) {
					loadingView.reset();
				}
				return flag;
			}
		}

		switch (type) {
			// Initialization: creates the loading view, leaves ShowNcView, and obtains the
			// database and client managers, calling init on the client manager.
			case 1: {
				isBusy();
				loadingView = new LoadingView(null);
				displayMode = ViewAction.ShowNormal;
				
				DataBaseManager.getInstance(context);
				
				ClientManager.getInstance((ClientContext) null).init(context);
			}
			break;
			
			case 3:{
				clearStack();
			} 
	
			break;
	
			case 4: {
				// Unlike the ShowNcView path, the open result is ignored here.
				AppUtils.closeSoftInput((HtmlPage) null, false);
				openPage((StreamMessage) event, context);
				break;
			}
	
			// Back handling: hides the keyboard and kills all normal timers before popping a page
			// or closing an app.
			case 5: {
				GaeaMain.hideKeyboard(null);
				KillTimeLevel timeLevel = (KillTimeLevel.KILLTIMELEVEL_KILLALLNORMALTIME);
				TargetedMessage targetedMessage = new TargetedMessage(
						0,
						timeLevel);
				TimerManager.getInstance().handleKillTimer(targetedMessage);
				HtmlPage htmlPage;
				PageStack2 pageStack2;
				ScriptMessage scriptMessage;
				PageStack2 pageStack3;
				ActivityState activityState;
	
				// Active app is not the first one.
				if (currentIndex > 0 && currentIndex < pageStack.size()) {
					pageStack3 = (PageStack2) pageStack.get(currentIndex);
	
					// More than one page: announce the current page with a type 3 PageEvent, then
					// pop it.
					if (pageStack3.getCurrentIndex() > 0) {
						htmlPage = pageStack3.getCurrentPage();
						if (htmlPage != null) {
							PageEvent pageEvent = new PageEvent(pageStack3.appId,
									htmlPage.sessionId);
							aSend(3, pageEvent, context);
						}
						flag = pageStack3.removePageEntry((HtmlDocMessage) event);
					}
					else if (GlobalConfig.getInstance().homeAppName.length() > 0
							&& GlobalConfig.getInstance().homeAppName
									.equalsIgnoreCase(pageStack3.appId)
							|| GlobalConfig.getInstance().homeAppName.length() > 0
							&& GlobalConfig.getInstance().homeAppName.equalsIgnoreCase(pageStack3.appId))
					{
						// The active app is the home app with a single page, so the whole client
						// is asked to exit.
						scriptMessage = new ScriptMessage();
						scriptMessage.name = "script:exit";
						aSend(2,
								scriptMessage,
								context);
					}
					else {
						// Any other single-page app is closed: announce it, release it, destroy
						// its page and remove it.
						aSend(
								3,
								new NamedMessage(pageStack3.appId),
								context);
						htmlPage = pageStack3.getCurrentPage();
	
						// Taken before release, so the app beneath knows whether to restart its
						// page.
						boolean isHome = AppUtils.isHomePage(htmlPage);
	
						pageStack3.release(false);
						if (htmlPage != null) {
							htmlPage.destroy();
							GaeaMain.getInstance().addHiddenView(htmlPage);
						}
						pageStack.remove(pageStack3);
						currentIndex--;
	
						// With 3 apps left the index becomes 2; with one left it stays at the
						// decremented value 0.
						if (pageStack.size() > 1) {
							currentIndex = pageStack.size() - 1;
						}
						pageStack2 = (PageStack2) pageStack
								.get(currentIndex);
	
						if (pageStack2 != null) {
							htmlPage = pageStack2.getCurrentPage();
	
							if (htmlPage != null && isHome) {
								htmlPage.startPage(2, false);
							}
	
							AppUtils.switchApp(pageStack2.appId,
									context);
						}
						else {
							htmlPage = null;
						}
	
						// Level 1 is set on this ActivityState, which carries the page now shown.
						activityState = new ActivityState();
						activityState.params = null;
						activityState.htmlNode = htmlPage;
						activityState.level = 1;
						GaeaMain.getInstance().dispatchActivityState(activityState);
					}
				}
				else if (currentIndex == 0) {
					// First app with a home app configured: a second page is popped, a lone page
					// triggers script:exit.
					if (GlobalConfig.getInstance().homeAppName != null
							&& GlobalConfig.getInstance().homeAppName.length() > 0
							|| GlobalConfig.getInstance().homeAppName != null
							&& GlobalConfig.getInstance().homeAppName.trim().length() > 0) {
						pageStack2 = currentPage();
						if (pageStack2.getCurrentIndex() > 0) {
							htmlPage = pageStack2.getCurrentPage();
							boolean t = false;
							if (!htmlPage.hasCustomRect
									&& htmlPage.pageType != 11) {
								t = false;
							}
							else {
								t = true;
							}
	
							if (pageStack2.getCurrentIndex() > 0 || t) {
								pageStack2
										.removePageEntry((HtmlDocMessage) event);
							}
							else if (pageStack2.getCurrentIndex() == 0
									&& !GlobalConfig.getInstance().homeAppName
											.equalsIgnoreCase("home_exmobi@welmerex")) {
								flag = false;
							}
							else {
								scriptMessage = new ScriptMessage();
								scriptMessage.name = "script:exit";
								aSend(
										2,
										scriptMessage,
										context);
							}
						}
						else {
							scriptMessage = new ScriptMessage();
							scriptMessage.name = "script:exit";
							aSend(
									2,
									scriptMessage,
									context);
						}
					}
					else if (pageStack.size() > 0) {
						// First app with no home app configured: pop a page, or close the last app
						// and finish the activity.
						pageStack3 = (PageStack2) pageStack.get(currentIndex);
						if (pageStack3.getCurrentIndex() > 0) {
							flag = pageStack3.removePageEntry((HtmlDocMessage) event);
						}
						else {
							aSend(
									3,
									new NamedMessage(pageStack3.appId),
									context);
							htmlPage = pageStack3.getCurrentPage();
							pageStack3.release(false);
							if (htmlPage != null) {
								htmlPage.destroy();
							}
							pageStack.remove(pageStack3);
							currentIndex--;
							((Activity) context).finish();
							displayMode = ViewAction.ShowNormal;
						}
					}
				}
	
				break;
			}
	
			// Touch input; the loading view takes it while shown.
			case 6: {
				if (displayMode == ViewAction.ShowNcView) {
					loadingView.onCanvasUpdate((CanvasUpdateMessage) event);
				}
				else if (currentIndex >= 0 && currentIndex < pageStack.size()) {
					CanvasUpdateMessage canvasUpdateMessage = (CanvasUpdateMessage) event;
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
	
					ActiveWindow k = GaeaMain.currentComponent;
	
					// 当前焦点控件是自动补全输入区域的时候，特殊处理
					if (k != null && k.getViewType() == 100) {
						AutoCompleteTextView aTextView = (AutoCompleteTextView) k;
						if (aTextView
								.containsPoint(new Offset(
										canvasUpdateMessage.x,
										canvasUpdateMessage.y))) {
							flag = aTextView.onTouch(canvasUpdateMessage);
							break;
						}
					}
	
					flag = pageStack2
							.dispatchTouchEvent(canvasUpdateMessage, context);
				}
	
				break;
			}
	
			// Swipe input; width and height of the message serve as the point tested against the
			// auto-complete view.
			case 7: {
				if (displayMode == ViewAction.ShowNcView) {
					loadingView.onCanvas((CanvasMessage) event);
				}
				else if (currentIndex >= 0 && currentIndex < pageStack.size()) {
					CanvasMessage canvasMessage = (CanvasMessage) event;
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
	
					ActiveWindow k = GaeaMain.currentComponent;
	
					if (k != null && k.getViewType() == 100) {
						AutoCompleteTextView aTextView = (AutoCompleteTextView) k;
						if (aTextView.containsPoint(new Offset(
								canvasMessage.width,
								canvasMessage.height))) {
							flag = aTextView.onSwipe(canvasMessage);
							break;
						}
					}
	
					flag = pageStack2.dispatchSwipe(canvasMessage);
				}
	
				break;
			}
	
			// Move input; from and to serve as the point tested against the auto-complete view.
			case 8: {
				if (currentIndex >= 0 && currentIndex < pageStack.size()) {
	
					RangeMessage rangeMessage = (RangeMessage) event;
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
	
					ActiveWindow k = GaeaMain.currentComponent;
	
					if (k != null && k.getViewType() == 100) {
						AutoCompleteTextView aTextView = (AutoCompleteTextView) k;
						if (aTextView
								.containsPoint(new Offset(
										rangeMessage.from,
										rangeMessage.to))) {
							flag = aTextView.onDrag(rangeMessage);
							break;
						}
					}
	
					flag = pageStack2
							.dispatchTouchMove(rangeMessage);
				}
	
				break;
			}
	
			case 9: {
				ViewBoundsMessage viewBoundsMessage = (ViewBoundsMessage) event;
	
				// Messages flagged dirty are dropped.
				if (viewBoundsMessage.dirty) {
					break;
				}
	
				// While loading shows and is unfinished, nothing draws until the stack is dirty;
				// then the loading view fills the screen and the page still gets the event.
				if (displayMode == ViewAction.ShowNcView
						&& !loadingView.finished) {
					if (!isDirty()) {
						break;
					}
					dispatchPoint(new Rect2(
							0,
							0,
							AppUtils.getScreenWidth(),
							AppUtils.getScreenHeight()),
							context);
				}
	
				if (currentIndex >= 0) {
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					pageStack2
							.dispatchEvent(viewBoundsMessage, context);
					// 重设软件盘状态
					ActiveWindow k = GaeaMain.currentComponent;
					if (k != null
							&& k.getViewType() == 100) {
						((AutoCompleteTextView) k).resetKeyboard();
					}
				}
	
				break;
			}
	
			case 13: {
				ConfigMessage configMessage = (ConfigMessage) event;
				// Navigation is ignored while the download manager mode is active.
				if (displayMode != ViewAction.ShowDownLoadManager) {
					openPageOrNavigate(configMessage, context);
				}
				break;
			}
	
			case 14: {
				if (currentIndex >= 0) {
					ShowEvent showEvent = (ShowEvent) event;
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					pageStack2.dispatchSpan(showEvent);
				}
	
				break;
			}
	
			case 15: {
				if (pageStack.size() > 0 && currentIndex >= 0) {
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					pageStack2.dispatchDrag((HandleMessage) event);
				}
	
				break;
			}
	
			case 19: {
				AppCloseMessage closeMessage = (AppCloseMessage) event;
				if (closeMessage.index < pageStack.size() && pageStack.size() > 0
						&& closeMessage.index >= 0) {
					// The app is told it is closing, with the reason, before it is released and
					// removed.
					PageStack2 pageStack2 = (PageStack2) pageStack.get(closeMessage.index);
					NamedMessage namedMessage = new NamedMessage(pageStack2.appId);
					namedMessage.reason = closeMessage.reason;
					aSend(3, namedMessage, context);
					pageStack2.release(closeMessage.releaseFlag);
					pageStack.remove(pageStack2);
					// An entry removed below currentIndex shifts the index down so it keeps
					// pointing at the same app. Otherwise it is only clamped to the top.
					if (closeMessage.index < currentIndex) {
						currentIndex--;
					}
					if (currentIndex >= pageStack.size()) {
						currentIndex = pageStack.size() - 1;
					}
					// With the release flag, the closed stack shows the welcome page unless a
					// welcome app is still present, and the handler returns true.
					if (closeMessage.releaseFlag) {
						// 仍有欢迎页时不关闭窗口
						boolean hasWelcomePage = false;
						Iterator iterator = pageStack.iterator();
						while (iterator.hasNext()) {
							PageStack2 other = (PageStack2) iterator.next();
							if (other.appId != null && other.appId.equals("openwelcompage@welmerex")) {
								hasWelcomePage = true;
								break;
							}
						}
						if (!hasWelcomePage) {
							pageStack2.showWelcomePage(context);
						}
						break;
					}
					// Closing the last app while the main activity is on top releases the loading
					// view of handler 0 and finishes that activity.
					if (pageStack.size() == 0 && AppUtils.isMainActivity(GaeaMain.getTopActivity())) {
						PageStack module = (PageStack) EventDispatcher.getInstance().getHandler(0);
						if (module.loadingView != null) {
							module.loadingView.release();
						}
						((GaeaAndroid) GaeaMain.appContext).finish();
						GaeaMain.removeActivity((Activity) GaeaMain.appContext);
					} else {
						ActivityState activityState = new ActivityState();
						activityState.params = null;
						GaeaMain.getInstance().dispatchActivityState(activityState);
					}
					flag = false;
					break;
				}
				flag = false;
				break;
			}
	
			case 20: {
				loadingView.reset();
				if (currentIndex >= 0) {
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					flag = pageStack2.dispatchNoArg((VisibilityMessage) event);
				}
				break;
			}
	
			case 26: {
				flag = handleFileResult((DataMessage) event);
				break;
			}
	
			case 31: {
				exitAll(context);
				break;
			}
	
			// Script call: a pending loading view is dismissed first, and download manager mode
			// opens a client window instead.
			case 33: {
				if (!isDirty()) {
					markDirty();
				}
				JsCallMessage callMsg = (JsCallMessage) event;
				if (displayMode == ViewAction.ShowNcView) {
					displayMode = ViewAction.ShowNormal;
					loadingView.reset();
				}
				if (displayMode == ViewAction.ShowDownLoadManager) {
					ClientManager.getInstance((ClientContext) null)
							.openWindow(callMsg.engine, callMsg.scriptName, callMsg.callerId,
									callMsg.functionName, callMsg.extraData, callMsg.extraInfo, context);
					break;
				}
				// A non-standalone call goes to the active app.
				if (currentIndex >= 0 && currentIndex < pageStack.size() && !callMsg.standalone) {
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					if (pageStack2 != null) {
						flag = pageStack2.openPageAsync(callMsg.engine, callMsg.scriptName, callMsg.callerId,
								callMsg.functionName, callMsg.extraInfo, callMsg.extraData, context,
								callMsg.cancelled);
					}
					break;
				}
				try {
					if (callMsg.callerId != null && callMsg.callerId.length() > 0) {
						ConfirmDialog doneDialog = null;
						// Only when the new call is not done: the first tracked dialog marked done
						// is found, then after the new dialog is shown it is cancelled, rebuilt
						// from its fields and shown again.
						if (!callMsg.done && this.dialogs != null && this.dialogs.size() > 0) {
							for (; i < this.dialogs.size(); i++) {
								if (this.dialogs.get(i) != null && ((ConfirmDialog) this.dialogs.get(i)).done) {
									doneDialog = (ConfirmDialog) this.dialogs.get(i);
									break;
								}
							}
						}
						showDialog(callMsg);
						if (doneDialog != null) {
							this.dialogs.remove(doneDialog);
							doneDialog.cancel();
							JsCallMessage reopenMsg = new JsCallMessage(doneDialog.alertType, doneDialog.title,
									doneDialog.content, doneDialog.functionName, doneDialog.extraData, null);
							reopenMsg.result = doneDialog.result;
							reopenMsg.done = doneDialog.done;
							reopenMsg.cancelled = doneDialog.cancelled;
							showDialog(reopenMsg);
						}
						break;
					}
					// Without a caller id, a function name becomes a type 2 script message
					// carrying the result.
					if (callMsg.functionName != null && callMsg.functionName.length() > 0) {
						ScriptMessage scriptMessage = new ScriptMessage();
						scriptMessage.name = callMsg.functionName;
						scriptMessage.result = callMsg.result;
						aSend(2, scriptMessage, GaeaMain.appContext);
					}
					break;
				} catch (Exception e) {
					break;
				}
			}
	
			case 42: {
				// Key input is ignored while loading shows and refused in download manager mode.
				if (displayMode != ViewAction.ShowNcView) {
					if (displayMode == ViewAction.ShowDownLoadManager) {
						flag = false;
						break;
					}
	
					if (currentIndex >= 0 && currentIndex < pageStack.size()) {
						PageStack2 pageStack2 = (PageStack2) pageStack
								.get(currentIndex);
						flag = pageStack2.dispatchKeyEvent(
								(KeyEventMessage) event,
								context);
					}
				}
	
				break;
			}
	
			case 43: {
				// While loading shows, this event cancels it instead of reaching a page.
				if (displayMode == ViewAction.ShowNcView) {
					loadingView.cancelLoading();
					break;
				}
				if (currentIndex >= 0 && currentIndex < pageStack.size()) {
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					flag = pageStack2.forwardEvent(event);
				}
				break;
			}
	
			case 51: {
				openUrl(((StringMessage) event).url, context);
				break;
			}
	
			case 52: {
				flag = TimerManager.getInstance().createTimer((ViewMessage2) event);
				break;
			}
	
			case 55: {
				IndexMessage indexMessage = (IndexMessage) event;
				flag = TimerManager.getInstance().handleTimerMessage(indexMessage);
				break;
			}
	
			case 56: {
				TargetedMessage targetedMessage = (TargetedMessage) event;
				flag = TimerManager.getInstance().handleKillTimer(targetedMessage);
				break;
			}
	
			case 60: {
				flag = dispatchToCurrent(event);
				break;
			}
	
			case 62:{
				flag = popToFirstPage();
				break;
			}
	
			case 65:
				flag = forwardToCurrentPage(event);
				break;
	
			case 66: {
				flag = dispatchToView((ViewUpdateMessage) event);
				break;
			}
	
			case 67: {
				updateCurrentPage();
				break;
			}
	
			case 68: {
				flag = refreshPageView(event);
				break;
			}
	
			case 70: {
				flag = handleEventForPage(event);
				break;
			}
	
			case 71: {
				closePagesByName((TextMessage) event);
				break;
			}
	
			case 72: {
				// Type 72 is both a key (IndexMessage2) and a swipe (SizeMessage).
				if (currentIndex >= 0 && currentIndex < pageStack.size() && event instanceof SizeMessage) {
					flag = ((PageStack2) pageStack.get(currentIndex)).dispatchScroll((SizeMessage) event);
				} else if (currentIndex >= 0 && currentIndex < pageStack.size()) {
					IndexMessage2 indexMessage2 = (IndexMessage2) event;
					PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
					flag = pageStack2.dispatchIndexEvent(indexMessage2, context);
				}
				break;
			}
	
			case 74: {
				flag = clearPageViews((HtmlMessage) event, context);
				break;
			}
	
			case 75: {
				flag = refreshView(event);
				break;
			}
	
			default:
				break;
		}

		return flag;
	}

	/**
	 * Resumes the active app's current page; the index is checked only for >= 0.
	 */
	public void updateCurrentPage() {
		if (currentIndex >= 0) {
			PageStack2 pageStack2 = (PageStack2) pageStack.get(currentIndex);
			pageStack2.resumeCurrentPage();
		}
	}

	/**
	 * Returns the value before incrementing and wraps after 999999: when sequence is 999999 that
	 * value is returned and sequence resets to 0, so results run from 0 to 999999.
	 */
	public int nextSequence() {
		int value = sequence++;
		if (sequence > 999999) {
			sequence = 0;
		}
		return value;
	}
}
