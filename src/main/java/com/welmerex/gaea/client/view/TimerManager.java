/*
 * Keeps timers in two lists by id range: request timers 1000 to 1999 and normal timers 3000 to
 * 9999. Each list has its own lock for get, add and remove. createTimer starts and registers a
 * timer unless its id is already listed. handleTimerMessage runs the action for a fired id and
 * then restarts or removes that timer. handleKillTimer stops timers by id or in bulk. Creating and
 * firing ignore ids outside both ranges.
 */
package com.welmerex.gaea.client.view;

import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.TimeManager;
import com.welmerex.gaea.client.core.callback.PageStack;
import com.welmerex.gaea.client.core.callback.PageStack2;
import com.welmerex.gaea.client.core.event.DefaultEvent;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.IndexMessage;
import com.welmerex.gaea.client.core.event.KillTimeLevel;
import com.welmerex.gaea.client.core.event.TargetedMessage;
import com.welmerex.gaea.client.core.event.ViewMessage2;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.ToastView;

import java.util.ArrayList;

public class TimerManager {
	/**
	 * Zero-length arrays used only as monitors: listLock guards timers and normalLock guards
	 * normalTimers.
	 */
	private Object[] listLock = new Object[0];
	private byte normalLock [] = new byte[0];

	private ArrayList timers;
	private ArrayList normalTimers;

	private int timerIdBase = 2000;
	private int nextTimerId = 3000;

	public TimerManager() {
		timers = new ArrayList();
		normalTimers = new ArrayList();
	}

	/**
	 * 分配timerId
	 */
	public int allocateTimerId() {
		// Cycles through 3000 to 9999. Returning 9999 pushes next to 10000, which resets it to
		// 3000, so ids repeat after 7000 allocations.
		int id = nextTimerId++;
		if (nextTimerId > 9999) {
			nextTimerId = 3000;
		}
		return id;
	}

	private TimeManager getTimerInfo2(int index, boolean isRequest) {
		try {
			TimeManager info = null;
			if (isRequest) {
				synchronized (listLock) {
					// An out-of-range index throws inside the try, so the caller gets null and a
					// log line.
					info = (TimeManager) timers.get(index);
				}
			} else {
				synchronized (normalLock) {
					info = (TimeManager) normalTimers.get(index);
				}
			}
			return info;
		} catch (Exception e) {
			Log.e("timeManager", "getTimerInfo() " + e.getMessage());
			return null;
		}
	}

	public static TimerManager instance;

	public static TimerManager getInstance() {
		// Created lazily on the first call and shared afterwards.
		if (instance == null) {
			instance = new TimerManager();
		}
		return instance;
	}

	private void addTimerInfo2( TimeManager timer, boolean isRequest) {
		try {
			if(!isRequest){
				synchronized (normalLock) {
					normalTimers.add(timer);
				}
			} else {
				synchronized (listLock) {
					timers.add(timer);
				}
			}
		} catch (Exception e) {
			Log.e("timeManager","addTimerInfo() "+e.getMessage());
		}
	}

	private void removeTimerInfo2(int index, boolean isRequst) {
		try {
			if (isRequst) {
				synchronized (listLock) {
					timers.remove(index);
				}
			} else {
				synchronized (normalLock) {
					normalTimers.remove(index);
				}
			}
		} catch (Exception e) {
			Log.e("timeManager", "removeTimerInfo() " + e.getMessage());
		}
	}

	public boolean handleTimerMessage(IndexMessage msg) {
		int viewInterval = msg.index;
		// request timer
		if (viewInterval >= 1000
				&& viewInterval <= 1999) {
			// 查找定时器对象
			for (int i = 0; i < timers.size(); i++) {
				TimeManager time = getTimerInfo2(i, true);
				if (time != null && time.requestCode == viewInterval) {
					// Each special request code has its own action; any other id in range only
					// gets the removal check below.
					if (time.requestCode == 1001
							|| time.requestCode == 1002) {
						// 触发动作
						PageStack pageStack= (PageStack) EventDispatcher.getInstance().getHandler(0);
						// Without a page stack the timer is dropped and stopped at once.
						if(pageStack==null){
							removeTimerInfo2(i,true);
							time.stop();
							return true;
						}
						PageStack2 p=pageStack.currentPage();
						if (p != null) {
							p.onIndexChanged(time.requestCode);
						}

					}else if(time.requestCode==1004){
						
						if (time.view != null) {
							if (time.view.getDocument().isActive) {
								time.view.onIntEvent(time.requestCode);
							}
						}
						// Code 1004 fires once: clearing running makes the check below remove it.
						time.running = false;
					}else if(time.requestCode==1003){			
						// The activity dispatch runs on a new thread; the timer restarts only
						// while running is still true.
						MessageThread th = new MessageThread(this);
						th.start();
						if (time.running) {
							// 重启定时器
							time.start();
						}
					}else if(time.requestCode == 1005){
						DefaultEvent evt = new DefaultEvent();
						EventDispatcher evtDisp = EventDispatcher.getInstance();
						// Code 1005 passes 1, a new DefaultEvent and the application context to
						// the dispatcher.
						evtDisp.dispatch(1, evt, GaeaMain.getAppContext());
					}

					if (!time.running) {
						// 移除定时器
						removeTimerInfo2(i, true);
					}
					// Only the first timer with this id is handled.
					break;
				}
			}
		}
		// 3000 --- 9999
		if (viewInterval >= 3000
				&& viewInterval <= 9999) {
			// 查找定时器对象
			for (int i = 0; i < normalTimers.size(); i++) {
				TimeManager time = getTimerInfo2(i, false);
				if (time.requestCode == viewInterval) {
					// 触发动作
					if (time.view != null) {
						// Views are notified in list order up to the first matching timer that is
						// no longer running, whose view is then told to stop.
						time.view.onIntEvent(viewInterval);
					}
					if (!time.running) {
						if (time.view != null)
							time.view.stopTimer(viewInterval);
						break;
					}

				}
			}
			// 因为需要执行onIntEvent函数，所以这里循环需要分做两步执行。
			for (int i = 0; i < normalTimers.size(); i++) {
				TimeManager time = getTimerInfo2(i, false);
				// The first matching stopped timer is removed and stopped, which ends the call;
				// running matches met before it are restarted.
				if (time != null && time.requestCode == viewInterval && !time.running) {
					// 移除并释放资源
					removeTimerInfo2(i, false);
					time.stop();
					return true;
				}

				if (time.requestCode == viewInterval && time.running) {
					time.start();
				}
			}
			return true;
		}
		return true;
	}

	public boolean handleKillTimer(TargetedMessage bodyMsg) {
		KillTimeLevel msg = bodyMsg.target;
		int timerID = bodyMsg.timerId;
		//1、如果当前的page处于阻塞状态，则直接返回；
		PageStack pageStack= (PageStack) EventDispatcher.getInstance().getHandler(0);
		if(pageStack!=null){
			if(pageStack.currentPage()!=null){
				HtmlPage htmlPage = pageStack.currentPage().getCurrentPage();
				if(htmlPage!=null){
					if(htmlPage.isBlocked){
						// A blocked current page stops the kill at every level.
						return true;
					}
				}
			}
		}
		//2、按照级别kill time。
		if (msg == KillTimeLevel.KILLTIMELEVEL_KILLTIMEBYIDONLY) {
			// request timer
			if (timerID >= 1000
					&& timerID <= 1999) {
				// In either range, only the first timer with this id is removed and stopped.
				for (int i = 0; i < timers.size(); i++) {
					TimeManager time = getTimerInfo2(i, true);
					if (time.requestCode == timerID) {
						Log.i("timeManager", "Start killTimer,timerID = "
								+ timerID);
						removeTimerInfo2(i, true);
						time.stop();
						break;
					}
				}
			}
			if (timerID >= 3000
					&& timerID <= 9999) {
				for (int i = 0; i < normalTimers.size(); i++) {
					TimeManager time = getTimerInfo2(i, false);
					if (time != null) {
						if (time.requestCode == timerID) {
							Log.i("timeManager", "Start killTimer,timerID = "
									+ timerID);
							removeTimerInfo2(i, false);
							time.stop();
							break;
						}
					}
				}
			}
		} else if (msg == KillTimeLevel.KILLTIMELEVEL_KILLALLNORMALTIME) {

			for (int i = 0; i < normalTimers.size(); i++) {
				TimeManager time = getTimerInfo2(i, false);
				if(time!=null&&time.view!=null&&!(time.view instanceof ToastView)){  // ToastView 的定时器不在此处停止
					time.view.stopTimer(time.requestCode);
					time.stop();
					normalTimers.remove(time);
					// 元素已移除，下标回退以免跳过下一个定时器
					i--;
				}
			}
		} else if (msg == KillTimeLevel.KILLTIMELEVEL_KILLALLTIME) {

			for (int i = 0; i < normalTimers.size(); i++) {
				TimeManager time = getTimerInfo2(i, false);
				// Timers without a view are not stopped here but are still dropped by the clear
				// below.
				if(time!=null&&time.view!=null){
					time.view.stopTimer(time.requestCode);
					time.stop();
					time.view = null;
				}
				
			}

			normalTimers.clear();
			timers.clear();
		}
		return true;
	}


	public boolean createTimer(ViewMessage2 msg) {
		// 定时器标识
		int viewInterval = msg.index;
		
		//应该先查找，必须保证定时器ID的唯一性。
		if (viewInterval >= 1000
				&& viewInterval <= 1999) {
			// 查找定时器对象
			for (int i = 0; i < timers.size(); i++) {
				TimeManager time = getTimerInfo2(i, true);
				// A duplicate id returns true and leaves the existing timer unchanged.
				if (time != null && time.requestCode == viewInterval) {
					return true;
				}
			}
			
			TimeManager timer = new TimeManager();
			// visible becomes running, which decides whether a fire restarts or removes the timer;
			// count becomes pageIndex.
			timer.running = msg.visible;
			timer.pageIndex = msg.count;
			timer.view = msg.view;
			timer.requestCode = msg.index;
			// 启动定时器
			timer.start();
			addTimerInfo2(timer, true);

		}
		if (viewInterval >= 3000
				&& viewInterval <= 9999) {
			// 查找定时器对象
			for (int i = 0; i < normalTimers.size(); i++) {
				TimeManager time = getTimerInfo2(i, false);
				if (time != null && time.requestCode == viewInterval) {
					return true;
				}
			}
			TimeManager timer = new TimeManager();
			timer.running = msg.visible;
			timer.pageIndex = msg.count;
			timer.view = msg.view;
			timer.requestCode = msg.index;
			// 启动定时器
			timer.start();
			addTimerInfo2(timer, false);

		}
		return true;
	}

}
