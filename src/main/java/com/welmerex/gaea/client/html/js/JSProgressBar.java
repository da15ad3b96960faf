/*
 * Script progress bar that wraps a ProgressDialog created in the (glob, params) constructor. When
 * timeout is positive, show arms a one-shot timer; on expiry it closes the dialog on the main
 * handler and calls onTimeoutCallback once. cancel disarms the timer, drops the callback and
 * closes the dialog. timeout and the callback must be set before show, because show reads them
 * when arming. The no-arg constructor leaves dialog null, so show and setMessage need the other
 * constructor.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ProgressDialog;
import com.welmerex.gaea.client.image.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Function;

/**
 * 进度条
 * 封装底层的ProgressDialog
 */
public class JSProgressBar extends JSCtrlValue{

	private static final long serialVersionUID = 1123123234315L;
	
	Function onTimeoutCallback;
	/**
	 * One Timer is shared by every show call; each new task replaces the previous one.
	 */
	final Timer time = new Timer();
	/**
	 * Milliseconds. Zero or less means show arms no timer.
	 */
	public int timeout = 0;
	ProgressDialog dialog;
	
	public JSProgressBar() {
		super();
	}

	/**
	 * 构造函数
	 */
	public JSProgressBar(JSWindowValue glob,Object[] params){
		glob_	= glob;
		
		HtmlPage page = glob_.getPageWindow();
		dialog = new ProgressDialog(page.getContext());
	}


	
	public int jsGet_timeout(){
		return timeout;
	}

	public void jsSet_timeout(int value){
		timeout = value;
	}
	
	public Function jsGet_onTimeoutCallback(){
		return onTimeoutCallback;
	}

	public void jsSet_onTimeoutCallback(Function func){
		onTimeoutCallback = func;
	}
	
	@Override
	public String getClassName() {
		return "ProgressBar";
	}


	TimerTask task;  
	public void jsFunction_show(Object[] params){
		// Cancelling the pending task lets a repeated show restart the countdown. For example,
		// with a timeout of 3000, show at 0 and again at 1000 fires at 4000.
		if(task != null){
			task.cancel();
		}		
		if(timeout > 0){
			// Removes cancelled tasks from the timer's queue.
			time.purge();
			task = new TimerTask() {
				public void run() {
					// The timer thread posts to AppUtils.handler, so the dialog and the script
					// callback run on the handler's thread.
					AppUtils.handler.post(new Runnable() {
						@Override
						public void run() {	
							// The dialog is closed even without a callback. The task and purge
							// cleanup happen only inside the callback branch.
							if(dialog != null){
								dialog.cancel();
							}
							if(onTimeoutCallback != null){
								JScript sc = glob_.getPageWindow().getScript();
								if(sc != null){
									sc.callJSFunction(onTimeoutCallback, new Object[0]);
								}
								// Cleared after the call so the callback fires at most once until
								// a script sets it again.
								onTimeoutCallback = null;
								if(task != null){
									task.cancel(); 
									task = null;
								}
								time.purge();							
							}
						}
					});
				}
			};
			time.schedule(task, timeout);
		}
		// A missing or non-boolean argument hides the dialog, so show() with no arguments leaves
		// it invisible while any timer still runs.
		Boolean flag = JSUtil.getParamBoolean(params, 0);//是否显示
		if(flag == null){
			flag = false;
		}
		dialog.setVisible(flag);
	}
	
	
	public void jsFunction_cancel(){		
		// Clearing the callback first means a timeout already posted to the handler only closes
		// the dialog and calls nothing.
		onTimeoutCallback = null;
		if(task != null){
			task.cancel(); 
			task = null;
		}
		time.purge();
		if(dialog != null){
			dialog.cancel();
		}
	}
	
	/**
	 * setIndeterminate, setMax, setProgress and setStyle accept their arguments and do nothing.
	 */
	public void jsFunction_setIndeterminate(Object[] params){
	}
	
	public void jsFunction_setMax(Object[] params){
	}

	public void jsFunction_setMessage(Object[] params){
		String mess = JSUtil.getParamString(params, 0);
		dialog.setMessage(mess);
	}

	public void jsFunction_setProgress(Object[] params){//进度值
	}
	public void jsFunction_setStyle(Object[] params){
		//弹出进度条样式，暂时不用
	}
	
	public String jsGet_objName() {
		return "progressbar";
	}
}
