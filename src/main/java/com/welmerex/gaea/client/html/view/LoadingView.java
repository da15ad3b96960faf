/*
 * Shows and updates a progress dialog for one pending request. setProgress or onDraw records the
 * received and total byte counts and the current ClientAction stage, builds a ProgressDialog2 on
 * first use and shows it once per load, guarded by dialogShowing. Later calls only post progress
 * text through AppUtils.handler. When silent is set, the dialog shows the install, remove or
 * background-install text for viewMode and gets no progress updates. cancelLoading, reset and
 * clearAll return the view to its idle defaults, set the page stack's display mode to ShowNormal
 * and dismiss the dialog.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.conn.ConnectManager3;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.ClientAction;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.core.event.ToggleMessage;
import com.welmerex.gaea.client.core.event.ViewAction;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.view.ProgressDialog2;

public class LoadingView extends ViewElement {

	/**
	 * -99999 means no request; cancelLoading dispatches a cancel for requestId only when it
	 * differs from this value.
	 */
	public int requestId;
	/**
	 * -1 means no server request, so ConnectManager3 is not asked to mark anything cancelled.
	 */
	public int serverRequestId;
	public int retryCount;
    public String loadingText = ThemeManager
            .localizeText("exmobi_res_msg_loading", GaeaMain.getAppContext());	
	public boolean silent = false;
	/**
	 * Set when the dialog is first shown for a load; cleared by reset, clearAll and markFailed so
	 * that the next progress call shows the dialog again.
	 */
	public boolean dialogShowing = false;
	public boolean cancelled = false;
	public boolean finished;
	public boolean loadFailed;
	public int lastPercent;
	public int lastOffset;
	public ViewAction viewMode;
	
	ProgressDialog2 dialog;
	private int receivedBytes;
	private int totalBytes;
	
	public String installMessage = ThemeManager.localizeText("exmobi_res_msg_nowinstall",
			GaeaMain.getAppContext());
	public String removeMessage = ThemeManager.localizeText("exmobi_res_msg_nowuninsta",
			GaeaMain.getAppContext());
	public String bgInstallMessage = ThemeManager.localizeText("exmobi_res_msg_bgnowinstall",
			GaeaMain.getAppContext());
	/**
	 * Selects the dialog text in getStageMessage; reset and clearAll return it to ConnectServer.
	 */
	private ClientAction stage = ClientAction.ConnectServer;

	public LoadingView(HtmlElement htmlElement) {
		super(htmlElement);
		focusFlag = false;
		receivedBytes = 0;
		totalBytes = 0;
		requestId = -99999;
		serverRequestId = -1;
		finished = false;
		lastPercent = 0;
		lastOffset = -1;
		retryCount = 0;
		loadFailed = false;
		viewMode = ViewAction.ShowNcView;
		init();
	}
	
	/**
	 * Uses binary units with no rounding: 500 gives "500", 1536 gives "1K", and 1572864 gives mm=1
	 * and a fraction of (512*100)>>10=50, so "1.50M".
	 */
	public static String formatSize(int byteSize) {
		StringBuffer sb = new StringBuffer("");
		if (byteSize < 1024) {
			sb.append(byteSize);
		} else if (byteSize < 1024 * 1024) {
			sb.append(byteSize >> 10);
			sb.append("K");
		} else {
			int mm = byteSize >> 20;
			int kk = byteSize >> 10;
			kk = (kk & 0x3ff);
			kk = (kk * 100) >> 10;
			// Pads one-digit hundredths, so 1069056 (fraction 20 of 1024 gives 1) prints "1.01M"
			// rather than "1.1M".
			if (kk < 10) {
				sb.append(mm);
				sb.append(".");
				sb.append("0");
				sb.append(kk);
			} else {
				sb.append(mm);
				sb.append(".");
				sb.append(kk);
			}
			sb.append("M");
		}
		return sb.toString();
	}

	private void init() {
	}
	
	private void updateProgress() {
		try {
			// For example, 512000 received of 1024000 gives 50; setProgress replaces a zero total
			// with 1 when both counts are zero.
			int perc = (int) ((receivedBytes * 100.0) / totalBytes);			
			if (dialog != null) {
				dialog.setCancelable(false);
				String downloadSize =formatSize(receivedBytes)+ "/" + formatSize(totalBytes);
				// Integer division means progress text is only posted when the total is at least
				// 31744 bytes; smaller transfers show only the stage message.
				if(totalBytes/1024 > 30){
					AppUtils.handler.post(new ResultDispatchTask(this, downloadSize, perc));
				}
				
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Used for chunked responses, where no total is known, so only the received size is shown and
	 * the 30K threshold applies to the received bytes.
	 */
	private void updateChunkedProgress() {
		try {		
			if (dialog != null) {
				dialog.setCancelable(false);
				String downloadSize =formatSize(receivedBytes);
				if(receivedBytes/1024 > 30){
				   AppUtils.handler.post(new StringDispatchTask(this, downloadSize));
				}
			}
		} catch (Exception e) {
		}
	}

	private void showMessageDialog() {
		if (dialog != null) {
			// View modes other than these three leave the dialog's existing message unchanged.
			if (viewMode == ViewAction.showSetupApp) {
				dialog.setInfoMessage(installMessage);
			} else if (viewMode == ViewAction.showRemoveApp) {
				dialog.setInfoMessage(removeMessage);
			} else if (viewMode == ViewAction.BGappSetup) {
				dialog.setInfoMessage(bgInstallMessage);
			}

			if (dialog != null) {
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Requires dialog to be non-null, since it is used before the check; every caller creates it
	 * first.
	 */
	private void showLoadingDialog() {
		dialog.setInfoMessage(getStageMessage());
        dialog.setPercentText(" ");

		if (dialog != null) {
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getStyleInt(int adjKey,int minsize) {
		// Ignores minsize and resolves the key without a context.
		return resolveIntValue(adjKey,(Context) null);
	}

	@Override
	public int resolveIntValue(int adjKey,Context context) {
		// Key 0 gives the screen width, key 1 gives a scaled 25, and any other key gives 0.
		int dimension = 0;
		switch (adjKey) {
		case 0:
			dimension = GlobalConfig.getInstance().screenWidth;
			break;
		case 1:
			dimension = AppUtils.scaleSize(25);
			break;
		}
		return dimension;
	}
	/**
	 * 在没有连接成功前发发送的数据为0，无法进行有效的进度条显示。
	 * 
	 * @param received
	 *            收到的数据
	 * @param total
	 *            发送的总数据
	 */
	public void setProgress(int received, int total,ClientAction act,Context mContext) {
		// With no data sent yet, a total of 1 keeps the percentage at 0 instead of dividing by
		// zero.
		if (total == 0 && received == 0) {
			total = 1;
		}
		
		this.receivedBytes = received;
		this.totalBytes = total;
		this.stage = act;
		
		// In background mode no dialog is created here; the work goes through onDraw,
		// which still shows one via showDialog.
		if(AppUtils.isBackground(mContext)){
			onDraw(null, null,mContext,new SettingsHolder());
		} else {
			// Only the first call of a load builds and shows the dialog; later calls only update
			// progress.
			if (!dialogShowing) {
				dialogShowing = true;
				loadFailed = false;
				if (dialog == null) {
					dialog = new ProgressDialog2(mContext);
				}
				
				if(silent) {
					showMessageDialog();
				} else {
					showLoadingDialog();
				}
			}
			if (!silent) {
				updateProgress();
			}
		}
		
	}
	
	/**
	 * Unlike the other overload, this one has no background check, and transEncoding must be
	 * non-null because equalsIgnoreCase is called on it.
	 */
	public void setProgress(int received, int total,String transEncoding,ClientAction act,Context mContext) {
		if (total == 0 && received == 0) {
			total = 1;
		}
		this.receivedBytes = received;
		this.totalBytes = total;
		this.stage = act;
		
			if (!dialogShowing) {
				dialogShowing = true;
				loadFailed = false;
				if (dialog == null) {
					dialog = new ProgressDialog2(mContext);
				}
				
				if(silent) {
					showMessageDialog();
				} else {
					showLoadingDialog();
				}
			}
			if (!silent) {
				if(transEncoding.equalsIgnoreCase("chunked")){
					updateChunkedProgress();
				}else {
					updateProgress();
				}		
			}
		
    
	}
	
	/**
	 * Creates the dialog if needed but leaves dialogShowing unchanged; onDraw sets that flag
	 * itself.
	 */
	public void showDialog(Context context){
		if(dialog==null)
		{
			dialog = new ProgressDialog2(context);
		}
		if(silent){
			showMessageDialog();
		}else{
			showLoadingDialog();
		}
	}
	
	@Override
	public void onDraw(Painter painter, Rect2 rect2,Context mContext,SettingsHolder sh) {
		// Clears the document's loading state before the dialog appears.
		AppUtils.setDocumentLoading(this.getDocument(),false);
		if (!dialogShowing) {
			dialogShowing = true;
			loadFailed = false;
			showDialog(mContext);

		}
		if(!silent){
		   updateProgress();
		}
	}

	@Override
	public boolean onCanvas(CanvasMessage event) {
		focusFlag = false;
		return true;
	}

	@Override
	public boolean onCanvasUpdate(CanvasUpdateMessage event) {
		focusFlag = true;
		return true;
	}

	/**
	 * Notifies dispatcher handler 3 about the client request and the connection manager about the
	 * server request, then resets. finished and serverRequestId are not cleared by reset.
	 */
	public void cancelLoading() {
		if(requestId != -99999) {
			ToggleMessage msg = new ToggleMessage(requestId);
			EventDispatcher.getInstance().dispatch(
					3, msg,
					GaeaMain.getAppContext());
		}

		if (ConnectManager3.instance != null && serverRequestId != -1) {
			ConnectManager3.instance.markCancelled(new ToggleMessage(serverRequestId),
					GaeaMain.getAppContext());
		}
		finished = true;
		reset();
	}

	/**
	 * Keeps silent and serverRequestId unchanged, so a following load starts with the same silent
	 * mode.
	 */
	public void reset() {
        PageStack sysPageHandler = (PageStack) EventDispatcher.getInstance()
                .getHandler(0);
        sysPageHandler.displayMode = ViewAction.ShowNormal;

		dialogShowing = false;
		cancelled = false;
		receivedBytes = 0;
		totalBytes = 0;
		requestId = -99999;
		lastPercent = 0;
		viewMode = ViewAction.ShowNcView;
		stage = ClientAction.ConnectServer;
		// Dismisses the dialog before the page is notified, so a refreshed page is not covered by
		// it.
		release();
		// Skips notifyPageChange only when the current page's root view sets noRefresh.
		if(sysPageHandler.currentPage()==null || sysPageHandler.currentPage().rootView==null || !sysPageHandler.currentPage().rootView.noRefresh)
		{
			notifyPageChange();
		}
	}

	/**
	 * Clearing dialogShowing lets the next setProgress or onDraw show the dialog again;
	 * loadFailed is cleared there.
	 */
	public void markFailed() {
		dialogShowing = false;
		loadFailed = true;
	}

	public String getStageMessage() {
		String stageMessage;
		switch (stage) {
		case ConnectServer:
			stageMessage = ThemeManager.localizeText("exmobi_res_dld_conserver", GaeaMain.getAppContext());
			break;
		case SendData:
			stageMessage = ThemeManager.localizeText("exmobi_res_msg_SENDING", GaeaMain.getAppContext());
			break;
		case RevcData:
			// The upload and downloadClient stages below share the same text; any stage not listed
			// falls back to loadingText.
			stageMessage = ThemeManager.localizeText("EXMOBI_RES_MSG_RECEIVING", GaeaMain.getAppContext());
			break;
		case BGappDataRevc:
			stageMessage = ThemeManager.localizeText("exmobi_res_msg_bgnowinstall", GaeaMain.getAppContext());
			break;
		case SetupApp:
			stageMessage = ThemeManager.localizeText("EXMOBI_RES_MSG_NOWINSTAAPP", GaeaMain.getAppContext());
			break;
		case upload:
			stageMessage = ThemeManager.localizeText("EXMOBI_RES_MSG_RECVFINSED", GaeaMain.getAppContext());
			break;
		case downloadClient:
			stageMessage = ThemeManager.localizeText("EXMOBI_RES_MSG_RECVFINSED", GaeaMain.getAppContext());
			break;
		case FormSubimt:
			stageMessage = ThemeManager.localizeText("exmobi_res_msg_formsubmit", GaeaMain.getAppContext());
			break;
		default:
			stageMessage = loadingText;
		}
		return stageMessage;
	}

	@Override
	public void release() {
		try {
			if (dialog != null) {
				dialog.dismiss();
				dialog.cancel();
				dialog = null;
			}
		} catch (Exception e) {
		}
	}
	
	
    /**
     * Unlike reset, also clears silent and does not notify the page of a change.
     */
    public void clearAll(){
    	PageStack sysPageHandler = (PageStack) EventDispatcher.getInstance()
        .getHandler(0);
    	sysPageHandler.displayMode = ViewAction.ShowNormal;
		dialogShowing = false;
		cancelled = false;
		receivedBytes = 0;
		totalBytes = 0;
		requestId = -99999;
		silent=false;
		viewMode = ViewAction.ShowNcView;
		stage = ClientAction.ConnectServer;
		lastPercent = 0;
		release();
	}
}
