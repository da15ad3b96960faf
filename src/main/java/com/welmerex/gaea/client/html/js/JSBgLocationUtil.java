/*
 * Exposes a Rhino scriptable object through which page JavaScript drives background location
 * tracking: it stores server URLs and task identity in LocationConfig, asks the server for a task,
 * tunes GPS and network settings, starts an immediate location fix, and uploads stored points and
 * zipped logs. Requests go out on MessageSender threads built with mhandler. Their replies come
 * back through mhandler, keyed by msg.what, and are routed to the process* methods. Those methods
 * update the shared isSuccess and successCode fields and call the script callbacks. Most entry
 * points prefer the page window's hostContext over the top activity when glob_ has a window.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.html.view.NamedFile;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.image.FileUtil;
import com.welmerex.xloc.broadcast.LocTaskReceiver;
import com.welmerex.xloc.locate.Log2;
import com.welmerex.xloc.net.MessageSender;
import com.welmerex.xloc.net.message.QueryTaskMessage;
import com.welmerex.xloc.net.message.QueryTaskResponse;
import com.welmerex.xloc.net.message.ResultMessage2;
import com.welmerex.xloc.net.message.StatusNotifyResponse;
import com.welmerex.xloc.net.message.TaskCheckResponse;
import com.welmerex.xloc.net.message.TaskInfo;
import com.welmerex.xloc.net.message.UploadMessage;
import com.welmerex.xloc.db.LocationStore;
import com.welmerex.xloc.location.LocationConfig;
import com.welmerex.xloc.location.LocationGlobals;
import com.welmerex.xloc.location.LocationInfo;
import com.welmerex.xloc.location.LocationTaskSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

/**
 * Scripts see this object under the class name returned by getClassName; its jsFunction_, jsGet_
 * and jsSet_ members are what page code can call.
 */
public class JSBgLocationUtil extends
		ScriptableObject {

	private static final long serialVersionUID = 112319434315L;
	/**
	 * Both zip names are relative to LocationGlobals.sdXlocDir and are used by uploadXlocLog,
	 * which deletes any previous zip of the same name before building a new one.
	 */
	static String pushLogzipfilepath = "uploadpushlog.zip";
	static String xlocLogzipfilepath = "uploadxloclog.zip";

	/**
	 * When set and holding a window, its page window's hostContext replaces
	 * GaeaMain.getTopActivity() as the Context for config and store access.
	 */
	protected JSWindowValue glob_;

	public JSBgLocationUtil() {
	}

	public JSBgLocationUtil(JSWindowValue glob_) {
		this.glob_ = glob_;
	}

	/**
	 * The args array is accepted but not read; only glob_ is kept.
	 */
	public JSBgLocationUtil(JSWindowValue glob_, Object[] args) {
		this.glob_ = glob_;
	}

	@Override
	public String getClassName() {
		return "JSBgLocationUtil";
	}

	public String jsGet_className() {
		return "JSBgLocationUtil";
	}

	public String jsGet_objName() {
		return "BgLocationUtil";
	}

	/**
	 * Receives (code, taskId) through executeonCallback; it is replaced by the onCallback property
	 * or by a second argument to queryTask.
	 */
	Function callback;// 回调函数
	/**
	 * Set by uploadLocationData and called by callbackFun with (code, message) when an
	 * immediate-upload reply is processed.
	 */
	private Function uploadDataFunction;// 立即上报数据的回调函数
	private Function uploadLogFunction;// 日志上传的回调函数

	public Function jsGet_onCallback() {
		return callback;
	}

	public void jsSet_onCallback(Function onCallback) {
		callback = onCallback;
	}

	/**
	 * Rebuilt on every upload round from the background thread in uploadXLocImmediately, holding
	 * at most 240 points.
	 */
	ArrayList uplist = null;
	/**
	 * Returns a script array of "sys:xloc/" names for whichever of the three log files exist; an
	 * empty array if none do.
	 */
	public Object jsFunction_getLogPath() {
		ArrayList filelist = new ArrayList();
		getLogPath(filelist,true);
		Object object = new NativeArray(filelist.toArray());
		return object;
	}

	/**
	 * 将存在的日志文件路径加入列表
	 * 
	 * @param list
	 *            输出列表
	 * @param sysPath
	 *            true 使用sys:xloc/前缀的路径，false 使用完整路径
	 */
	public static void getLogPath(List list, boolean sysPath) {
		// Each file is checked on its own, in the order main log, push log, trace log, so absent
		// files are skipped without affecting the others.
		if (new File(LocationGlobals.sdXlocDir + LocationGlobals.logFile1Name).exists()) {
			if (sysPath) {
				list.add("sys:xloc/" + LocationGlobals.logFile1Name);
			} else {
				list.add(LocationGlobals.sdXlocDir + LocationGlobals.logFile1Name);
			}
		}
		if (new File(LocationGlobals.sdXlocDir + LocationGlobals.pushLogFileName).exists()) {
			if (sysPath) {
				list.add("sys:xloc/" + LocationGlobals.pushLogFileName);
			} else {
				list.add(LocationGlobals.sdXlocDir + LocationGlobals.pushLogFileName);
			}
		}
		if (new File(LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName).exists()) {
			if (sysPath) {
				list.add("sys:xloc/" + LocationGlobals.traceLogFileName);
			} else {
				list.add(LocationGlobals.sdXlocDir + LocationGlobals.traceLogFileName);
			}
		}
	}
	
	/**
	 * 返回成功与否结果
	 * 
	 * @return
	 */
	public boolean jsFunction_isSuccess() {
		// Holds the outcome of the last finished operation; request methods clear it before
		// sending, so a pending request reads false.
		return isSuccess;
	}
	
	/**
	 * 设置位置服务的任务 ecid 工作单id　userId 用户账号
	 * 
	 * @param args
	 *            json参数，第二个参数为回调函数
	 * @return true 表示后台正常执行，false表示任务本身错误
	 */
	public boolean jsFunction_queryTask(Object[] args) {
		// The first argument is serialized with NativeJSON.stringify and reparsed by org.json; if
		// userId or ecId is absent, getString throws and false is returned before anything is
		// sent. A true result only means the query was started.
		boolean ret = false;
		// 解析json
		String param = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, args[0], null, null));
		if(param==null||param.length()<=0)return ret;
		JSONObject jsonobj=null;
		String userId=null;
		String ecid=null;
		
		try {
			jsonobj = new JSONObject(param);
			//取用户id
			userId=jsonobj.getString("userId");
			//取工单号
			ecid=jsonobj.getString("ecId");
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		
		// With exactly two arguments the callback is replaced; otherwise the previously set
		// callback stays in effect.
		if (args.length == 2) {								// 回调函数为第二个参数
			callback = JSUtil.getParamFunction(args, 1);
		}
		Log2.logInfo("设置任务：|" + ecid + "|" + userId + "|" + callback);
		// Unlike the other entry points, this call passes the top activity and does not consult
		// glob_.
		ret = setTask(ecid, userId, GaeaMain.getTopActivity());
		return ret;
	}
	
	/**
	 * 设置后台位置任务服务器地址
	 * 
	 * @param args
	 *            json参数，包含queryTaskUrl、confirmTaskUrl、uploadUrl
	 * @return true 表示设置正常，false表示任务本身错误
	 */
	public boolean jsFunction_setBgLocationUrl(Object[] args) {
		// queryTaskUrl and uploadUrl are required, and either missing returns false;
		// confirmTaskUrl is optional and falls back to an empty string.
		boolean ret = false;
		String param = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, args[0], null, null));
		if(param==null||param.length()<=0)return ret;
		
		String _queryTaskUrl=null;
		String _uploadUrl=null;
		String _confirmTaskUrl=null;
		JSONObject jsonobj=null;
		try {
			jsonobj = new JSONObject(param);
			//取查询位置
			_queryTaskUrl=jsonobj.getString("queryTaskUrl");
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		
		try {
			//取确认位置
			_confirmTaskUrl=jsonobj.getString("confirmTaskUrl");
		} catch (JSONException e) {
			_confirmTaskUrl="";
			e.printStackTrace();
		}
		
		try {
			//取上传地址
			_uploadUrl=jsonobj.getString("uploadUrl");
		}catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
				
		Log2.logInfo("设置服务器地址queryTaskUrl："+_queryTaskUrl+":uploadUrl="+_uploadUrl+":confirmTaskUrl="
				+ _confirmTaskUrl);
		
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		// The result is whatever setTaskServer reports, which is true without writing anything
		// when the query and upload URLs are unchanged.
		ret = setTaskServer(_queryTaskUrl, _confirmTaskUrl, _uploadUrl, 
				mActivity);
		return ret;
	}
	
	/**
	 * 设置APP即时定位的类型，取值0到2
	 * 
	 * @param args
	 *            第一个参数为位置类型
	 */
	public void jsFunction_setLocationType(Object[] args) {
		// 检查参数的有效性
		Integer type = JSUtil.getParamInteger(args, 0);
		if (type == null)
			return;
		if (type < 0 || type > 2)
			return;
		
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		LocationConfig lconfig= LocationGlobals.getConfig(mActivity);
		lconfig.locationType = type;
		lconfig.saveConfig();
	}
	
	
	/**
	 * 设置定位参数，包括是否强制GPS
	 * @param settings
	 * @return
	 */
	public boolean jsFunction_setConfig(Object[] settings) {
		// Both gpsforce and netforce must be present as integers; if either is missing, nothing
		// changes and false is returned.
		boolean ret = false;
		
		String param = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, settings[0], null, null));
		if(param==null||param.length()<=0)return ret;
		
		int gpsforce=-1;
		int netforce=-1;
		JSONObject jsonobj=null;
		try {
			jsonobj = new JSONObject(param);
			//是否强制GPS
			gpsforce=jsonobj.getInt("gpsforce");
			//是否强制定位
			netforce=jsonobj.getInt("netforce");
		} catch (JSONException e) {
			e.printStackTrace();
			return ret;
		}
		
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		LocationConfig config = 
				LocationGlobals.getConfig(mActivity);
		if (config != null) {
			config.gpsForce = gpsforce;
			config.netForce = netforce;
			config.saveConfig();
		}
		
		// Once parsing succeeds the result is true, whether or not a config was found to update.
		ret = true;
		
		return ret;
	}

	
	/**
	 * 设置定位参数，支持gpsforce和netforce
	 * 
	 * @param args
	 *            参数名，参数值
	 */
	public void jsFunction_setParam(Object[] args) {
		// 检查参数的有效性
		if (args == null || args.length != 2)
			return;
		// Only the names "gpsforce" and "netforce" are acted on; any other name leaves the config
		// unchanged. Each change is saved immediately.
		String paramname = JSUtil.getParamString(args, 0);
		String value = JSUtil.getParamString(args, 1);
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		LocationConfig lconfig = 
				LocationGlobals.getConfig(mActivity);
		
		if (paramname.equals("gpsforce")) {
			lconfig.gpsForce = AppUtils.parseInt(value,1);
			lconfig.saveConfig();
		}else if(paramname.equals("netforce")){
			lconfig.netForce = AppUtils.parseInt(value,1);
			lconfig.saveConfig();
		}

	}
	
	/**
	 * 获取定位任务信息
	 * 
	 * @return 任务信息的json对象
	 */
	public Object jsFunction_getTask() {
		// Builds a ten-field JSON object from the current config; with no config an empty object
		// is returned, and a JSONException keeps the fields added before it.
		JSONObject taskObject=new JSONObject();
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		LocationConfig lconfig = 
			LocationGlobals.getConfig(mActivity);
		if(lconfig!=null){
			try {
				//任务id
				taskObject.put("taskid", lconfig.taskId);
				//基站扫描频率
				taskObject.put("cellidfrequence", lconfig.cellIdFrequency);
				//GPS获取频率
				taskObject.put("gpsfrequence", lconfig.gpsFrequency);
				//百度获取频率
				taskObject.put("baidufrequence", lconfig.baiduFrequency);
				//服务器点上传间隔
				taskObject.put("reportfrequence", lconfig.reportFrequency);
				//起始有效日期
				taskObject.put("startdate", lconfig.startDate);
				//截至有效日期
				taskObject.put("enddate", lconfig.endDate);
				//每周哪几天生效
				taskObject.put("weekfilter", lconfig.weekFilter);
				//每天哪个时间段生效
				taskObject.put("timefilter", lconfig.timeFilter);
				//GPS超时时间
				taskObject.put("gpstimeout",lconfig.gpsTimeout);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Object object=null;
		if(taskObject!=null)
			object = new NativeJson(taskObject.toString());
		return object;
	}

	/**
	 * 获取任务信息字符串，经过编码
	 * 
	 * @param context
	 * @return
	 */
	public String getTask(Context context) {
		// Joins thirteen fields with "|" and passes them through AppUtils.encode; unlike the JSON
		// from jsFunction_getTask, this includes ecId and userId and leaves out baiduFrequency.
		LocationConfig config = LocationConfig.loadConfig(context);
		return AppUtils.encode(LocationGlobals.clientId + "|" + LocationGlobals.clientVersion + "|" + config.ecId
				+ "|" + config.userId + "|" + config.taskId + "|" + config.cellIdFrequency + "|" + config.gpsFrequency
				+ "|" + config.reportFrequency + "|" + config.startDate + "|" + config.endDate + "|"
				+ config.weekFilter + "|" + config.timeFilter + "|" + config.gpsTimeout);
	}

	/**
	 * 获取任务信息字符串
	 * 
	 * @param context
	 * @return
	 */
	public String jsFunction_toString(Context context) {
		LocationConfig config = LocationConfig.loadConfig(context);
		// Same thirteen pipe-joined fields as getTask(Context), returned without encoding.
		return LocationGlobals.clientId + "|" + LocationGlobals.clientVersion + "|" + config.ecId + "|"
				+ config.userId + "|" + config.taskId + "|" + config.cellIdFrequency + "|" + config.gpsFrequency
				+ "|" + config.reportFrequency + "|" + config.startDate + "|" + config.endDate + "|"
				+ config.weekFilter + "|" + config.timeFilter + "|" + config.gpsTimeout;
	}

	/**
	 * 即时定位
	 * 
	 * @param args
	 *            第一个参数为字符串，第二个参数为回调函数
	 */
	public void jsFunction_immediateLocation(Object[] args) {
		// Does nothing unless there are exactly two arguments; the work is delegated to the
		// JSBgLocationHolder singleton with its last flag false.
		if (args != null && args.length == 2) {
			Context mActivity = GaeaMain.getTopActivity();
			if(glob_!=null && glob_.getWindow()!=null)
				mActivity = glob_.getWindow().getPageWindow().hostContext;
			Function function = JSUtil.getParamFunction(args, 1);
			String param = JSUtil.getParamString(args, 0);
			JSBgLocationHolder.getInstance().startImmediateLocation(param, mActivity, function, false);
		}
	}

	/**
	 * 立即上报定位数据
	 * 
	 * @param args
	 *            唯一参数为回调函数
	 * @return -1 表示没有需要上报的数据，否则为0
	 */
	public int jsFunction_uploadLocationData(Object[] args) {
		// Returns -1 only when the mode-0 store is empty; it also returns 0 without doing anything
		// when the argument is not a single Function. The store is read here once as a check and
		// again inside the upload thread.
		if (args.length == 1 && args[0] instanceof Function) {
			uploadDataFunction = (Function) args[0];
			Context mActivity = GaeaMain.getTopActivity();
			if(glob_!=null && glob_.getWindow()!=null)
				mActivity = glob_.getWindow().getPageWindow().hostContext;
			LocationInfo info = new LocationInfo();
			info.mode = 0;
			ArrayList list = LocationStore.getInstance(mActivity).loadAll(info);
			if (list == null || list.size() <= 0) {
				Log2.logInfo("list 返回为空，立即上报取消");
				return -1;
			}
			uploadXLocImmediately(mActivity);
		}
		return 0;
	}

	/**
	 * 上传日志
	 * 
	 * @param args
	 *            json参数，包含uploadurl、type、isonlywifi
	 */
	public void jsFunction_uploadLog(Object[] args) {
		// uploadurl, type and isonlywifi are all required; if any is missing the call returns
		// silently and no upload job is created.
		String param = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, args[0], null, null));
		if(param==null||param.length()<=0)return;
		String uploadUrl;
		int type;
		int isOnlyWifi;
		try {
			JSONObject jsonobj = new JSONObject(param);
			uploadUrl = jsonobj.getString("uploadurl");
			type = jsonobj.getInt("type");
			isOnlyWifi = jsonobj.getInt("isonlywifi");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Context mActivity = GaeaMain.getTopActivity();
		if(glob_!=null && glob_.getWindow()!=null)
			mActivity = glob_.getWindow().getPageWindow().hostContext;
		uploadXlocLog(uploadUrl, type, isOnlyWifi, mActivity);
	}

	/**
	 * 返回任务的执行结果
	 * 
	 * @return<br>
	 *         0 表示上传成功<br>
	 */
	public int jsFunction_getMessageCode() {
		// Values set by the handlers: 0 success, 1 no usable reply (event other than 2001), 2
		// server failure or unparseable reply, 3 task config could not be saved in
		// changeTaskConfig.
		return successCode;
	}


	/**
	 * 位置任务
	 * 
	 * @param ecid
	 *            工作id
	 * @param userId
	 *            账号
	 * @param context
	 *            程序Activity
	 * @return true 表示已开始获取任务，false 表示配置不存在
	 */
	public boolean setTask(String ecid, String userId, Context context) {

		boolean ret = false;
		// init runs before getConfig so the last saved config, including server addresses, is
		// loaded into LocationGlobals.
		LocationGlobals.getInstance().init(context);
		// 取出后一次保存的配置文件,便于获取到服务器地址
		LocationConfig config = LocationGlobals.getConfig(context);
		if (config == null) {
			Log2.logError("com.welmerex.xloc.location.taskinitLocTask==config==="
					+ config);
			return ret;
		}
		config.ecId = ecid;
		config.userId = userId;
		LocationGlobals.setConfig(config);
		// 检查是否有新的任务
		Log2.logInfo("setTask:;" + ecid + ";" + userId + ";"
				);
		Log2.logInfo("开始去获取定位任务");
		// Cleared before sending so a true left over from an earlier operation is not read while
		// this query is pending.
		isSuccess = false;
		QueryTaskMessage queryTaskInfo = new QueryTaskMessage();
		queryTaskInfo.context = context;
		queryTaskInfo.userId = userId;
		queryTaskInfo.ecId = ecid;
		queryTaskInfo.messageType = 0;
		// The query runs on the sender's thread, and its reply is delivered to mhandler.
		MessageSender sender = new MessageSender(mhandler, queryTaskInfo);
		sender.start();
		ret = true;
		return ret;
	}

	/**
	 * 设置服务器地址
	 * 
	 * @param _queryTaskUrl
	 * @param _confirmTaskUrl
	 * @param _uploadUrl
	 */
	public boolean setTaskServer(String _queryTaskUrl, String _confirmTaskUrl,
			String _uploadUrl, Context mContext) {
		boolean ret = false;
		// 从配置文件获取服务器地址
		LocationConfig config = LocationConfig.loadConfig(mContext);
		if (!(config.queryTaskUrl.equalsIgnoreCase(_queryTaskUrl) && config.uploadUrl
				.equalsIgnoreCase(_uploadUrl))) {
			// 保存服务器地址
			config.queryTaskUrl = _queryTaskUrl;
			config.confirmTaskUrl = _confirmTaskUrl;
			config.uploadUrl = _uploadUrl;
			LocationGlobals.setConfig(config);
			ret = config.saveConfig();
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Runs on a new thread per round; processUploadLocationData calls this again while points
	 * remain, so large stores are sent in successive batches.
	 */
	public void uploadXLocImmediately(final Context mContext) {
		Thread thread = new Thread() {
			public void run() {
				try {
					// 开始即时上报数据
					Looper.prepare();
					Log2.logInfo("开始立即上报定位数据");
					isSuccess = false;
					LocationInfo info = new LocationInfo();
					info.mode = 0;
					LocationStore store = null;
					ArrayList list = null;
					store = LocationStore.getInstance(mContext);
					list = store.loadAll(info);
					if (list == null) {
						Log2.logInfo("list 返回为空，立即上报取消");
					} else {
						int icount = list.size();
						Log2.logInfo("共有" + icount + "条数据需要上传");
						// With nothing stored, the thread ends without sending, so no callback
						// fires and isSuccess stays false.
						if (icount == 0)
							return;
						uplist = new ArrayList(240);
						// 找到距离最近当前的NUM次位置信息
						int iStart = icount - 1;
						// Takes at most 240 entries from the end of the loaded list: with 100
						// entries, k runs 0..99, and at k = 100 iIndex becomes -1 and the loop
						// breaks.
						for (int k = 0; k < 240; k++) {
							int iIndex = icount - k - 1;
							if (iIndex < 0)
								break;
							// 组装上报数据
							info = (LocationInfo) list.get(iIndex);
							Log2.logInfo("立即上传数据："
									+ iIndex + ":" + info.toString());

							// Inserting at index 0 while walking backwards keeps uplist in stored
							// order, newest first (updatetime DESC); with 300 points, entries 60
							// through 299, the oldest 240, are sent in that order.
							uplist.add(0, info);
						}
						// 读取配置文件
						LocationConfig conf = LocationConfig
								.loadConfig(mContext);
						// Built with message type 1, the device id and the saved taskId; the reply
						// reaches mhandler.
						UploadMessage upload = new UploadMessage(
								1, LocationGlobals.deviceId,
								conf.taskId);
						upload.setLocations(uplist);
						upload.context = mContext;
						MessageSender sender = new MessageSender(mhandler,
								upload);
						sender.start();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Event 2001 is the only success path. Otherwise code 1 is reported; on success the callback
	 * gets 2 when the server result is 1 and 0 for any other result. A null reply with 2001 calls
	 * no callback.
	 */
	final void processStatusnotifyRsp(Message msg) {
		int event = msg.arg1;
		StatusNotifyResponse rstmsg = (StatusNotifyResponse) msg.obj;
		Context mContext = GaeaMain.getTopActivity();
		if(rstmsg != null && rstmsg.respContext != null)
			mContext = rstmsg.respContext;
		LocationConfig config = LocationGlobals
				.getConfig(mContext);
		if (event != 2001) {
			isSuccess =false;
			successCode = 1;
			Log2.logInfo("状态通知和服务器通信失败!");
			//执行回调函数
		    executeonCallback(successCode, config.taskId);
		} else {
			if (rstmsg != null){
				//1 表示有任务，任务重启
			    executeonCallback((1 == rstmsg.getResult())?2:0, config.taskId);
			}
		}
	}
	

	/**
	 * With event 2001 and result 0, the new task goes to changeTaskConfig, which reports to the
	 * server with ResultMessage2 instead of calling the script callback. Any other outcome
	 * restarts the location service and reports code 2.
	 */
	final void processQueryTaskResponse(Message msg) {
		int event = msg.arg1;
		QueryTaskResponse queryrsaMessage = (QueryTaskResponse) msg.obj;
		Context mContext = GaeaMain.getTopActivity();
		if(queryrsaMessage.respContext != null)
			mContext = queryrsaMessage.respContext;
		LocationConfig config = LocationGlobals
				.getConfig(mContext);
		if (event != 2001) {
			isSuccess =false;
			successCode = 1;
			Log2.logInfo("查询任务和服务器通信失败!");
			//执行回调函数
		    executeonCallback(successCode, config.taskId);
		} else {
			//任务有返回
			Log2.logInfo("处理获取任务消息");
			if (queryrsaMessage != null) {
				Log2.logInfo("获取任务返回数据："
						+ queryrsaMessage.toString());
				// Falls back to loading the config from the reply's appContext when the global
				// lookup returns null.
				if (config == null)
					config = LocationConfig.loadConfig(queryrsaMessage.appContext);
				if (queryrsaMessage.getResult() == 0 && config != null) {
					changeTaskConfig(mContext,queryrsaMessage.getTaskSettings(), config,
							queryrsaMessage.respMessageType, queryrsaMessage.respUserId, queryrsaMessage.respEcId);
					return;
				} else {
					successCode = 2;
					Log2.logInfo("解析任务内容失败：");
				}
			}
			// Stop then start, so the location service keeps running on the existing config after
			// an unusable reply.
			if(mContext!=null){
				LocTaskReceiver.stopLocationService(mContext);
				LocTaskReceiver.startLocationService(mContext);
			}
			isSuccess =false;
			successCode = 2;
			//执行回调函数
		    executeonCallback(successCode, config.taskId);
		}

	}
	
	/**
	 * Only a communication failure reaches the script callback; a successful check is logged and
	 * returns silently.
	 */
	final void processQueryTaskCheckResponse(Message msg) {
		int event = msg.arg1;
		TaskCheckResponse queryrsaMessage = (TaskCheckResponse) msg.obj;
		Context mContext = GaeaMain.getTopActivity();;
		if(queryrsaMessage != null && queryrsaMessage.respContext != null)
			mContext = queryrsaMessage.respContext;
		LocationConfig config = LocationGlobals
				.getConfig(mContext);
		if (event != 2001) {
			isSuccess =false;
			successCode = 1;
			Log2.logInfo("任务状态检查和服务器通信失败!");
			//执行回调函数
		    executeonCallback(successCode, config.taskId);
		} else {
			if (queryrsaMessage != null) {
				if ("0".equalsIgnoreCase(queryrsaMessage.getResult()))
					Log2.logInfo("任务状态检查上报成功!");
				return;
		    }
		}

	}
	
	/**
	 * A result of 0 deletes stored points and continues while any remain. A result of 1 carries
	 * new task settings to apply. Any other result is a server failure with code 2.
	 */
	final void processUploadLocationData(Message msg) {
		int event = msg.arg1;
		TaskInfo uploadrsaMessage = (TaskInfo) msg.obj;
		Context mContext = GaeaMain.getTopActivity();
		if(uploadrsaMessage != null && uploadrsaMessage.respContext != null)
			mContext = uploadrsaMessage.respContext;
		LocationConfig config = LocationGlobals.getConfig(mContext);

		if (event != 2001) {
			isSuccess =false;
			successCode = 1;
			Log2.logInfo("立即上报数据和服务器通信失败!");
			if (uploadDataFunction != null)
				callbackFun(uploadDataFunction, successCode, 
						ThemeManager.localizeText("exmobi_jsloctask_connfail", mContext));
		} else {
			if (uploadrsaMessage != null) {
				int ret = uploadrsaMessage.getResult();
				if (msg.arg1 == 2001
						&& uploadrsaMessage.isValid()
						&& ret == 0) {
					LocationInfo info = new LocationInfo();
					info.mode = 0;
					// 将立即上报的数据从数据库中删除
					LocationStore storage = LocationStore.getInstance(mContext);
					// Only the oldest points are deleted after a successful upload, matching the
					// oldest-240 batch only when the store held 240 or fewer; any remaining count
					// starts another round.
					storage.deleteOldest(info);

					Log2.logInfo("立即上报数据成功，删除数据本地上传数据库!!!");
					int count = LocationStore.getInstance(mContext).count();
					// Each further round comes back through this handler, so the success callbacks
					// fire only after the store is empty or a round fails.
					if (count > 0) {
						// 还有剩余数据，继续上报
						Log2.logInfo("有" + count + "条数据需要上传，继续上传数据");
						uploadXLocImmediately(mContext);// 立即上报定位数据
						return;

					}
					Log2.logInfo("立即上传数据完毕");
					isSuccess = true;
					successCode = 0;
				} else if (msg.arg1 == 2001
						&& uploadrsaMessage.isValid()
						&& ret == 1) {
					// 请求任务的安排
					if (config == null)
						config = LocationConfig
								.loadConfig(uploadrsaMessage.respContext);
					if (uploadrsaMessage.getTaskSettings() != null && config != null) {
						changeTaskConfig(uploadrsaMessage.respContext, uploadrsaMessage.getTaskSettings(),
								config, uploadrsaMessage.respMessageType, uploadrsaMessage.respUserId, uploadrsaMessage.respEcId);
						// Returning here skips both callbacks; the outcome goes to the server
						// through changeTaskConfig's ResultMessage2.
						return;
					} else {
						successCode = 2;
						Log2.logInfo("解析任务内容失败：");
					}
				} else {
					// 上报数据服务器端返回失败
					isSuccess = false;
					successCode = 2;
					Log2.logInfo("立即上报数据服务器返回失败或返回格式错误");
				}
				// The upload callback gets the server's respMessage, and the task callback
				// receives the same code.
				if (uploadDataFunction != null)
					callbackFun(uploadDataFunction, successCode, uploadrsaMessage.respMessage);
				executeonCallback(successCode,  config.taskId);
			} else {
				isSuccess = false;
				successCode = 2;

				if (uploadDataFunction != null)
					callbackFun(uploadDataFunction, successCode, 
							ThemeManager.localizeText("exmobi_jsloctask_uploadfail", mContext));
			}
		}
	}

	/**
	 * Mirrors the data-upload handling, but the result is turned into a string and compared with
	 * "0", and only uploadLogFunction is notified.
	 */
	final void processUploadXlocLogRsp(Message msg) {
		int event = msg.arg1;
		TaskInfo uploadrsaMessage = (TaskInfo) msg.obj;
		Context mContext = GaeaMain.getTopActivity();
		if(uploadrsaMessage != null && uploadrsaMessage.respContext != null)
			mContext = uploadrsaMessage.respContext;

		if (event != 2001) {
			isSuccess =false;
			successCode = 1;
			Log2.logInfo("日志上传和服务器通信失败!");
			if (uploadLogFunction != null)
				callbackFun(uploadLogFunction, successCode, ThemeManager.localizeText("exmobi_jsloctask_connfail", mContext));
		} else {
			if (uploadrsaMessage != null) {
				String ret = String.valueOf(uploadrsaMessage.getResult());
				if (msg.arg1 == 2001
						&& uploadrsaMessage.isValid()
						&& "0".equalsIgnoreCase(ret)) {
					Log2.logInfo("日志上传成功");
					isSuccess = true;
					successCode = 0;
				} else {
					// 上报数据服务器端返回失败
					Log2.logInfo("日志上传服务器返回失败或返回格式错误");
					isSuccess = false;
					successCode = 2;
				}
				if (uploadLogFunction != null)
					callbackFun(uploadLogFunction, successCode, uploadrsaMessage.respMessage);
			} else {
				isSuccess = false;
				successCode = 2;
				if (uploadLogFunction != null)
					callbackFun(uploadLogFunction, successCode, ThemeManager.localizeText("exmobi_jsloctask_loguploadfail", mContext));
			}
		}
	}

	/**
	 * 修改定位任务，及配置文件,启动或停止或重启定位服务
	 * 
	 * @param newtaskinfo
	 *            新的任务
	 * @param oldconfig
	 *            本地系统配置
	 */
	private void changeTaskConfig(Context mContext, LocationTaskSettings newtaskinfo,
			LocationConfig oldconfig ,int messageType,
			String _userid, String _subscriberId) {
		// Starts from a freshly loaded config, sets user and EC ids from the reply, then overlays
		// the new task settings with copyFrom.
		LocationConfig config2 = LocationConfig.loadConfig(mContext);
		config2.userId = _userid;
		config2.ecId = _subscriberId;
		config2.copyFrom(newtaskinfo);
		Log2.logInfo("开始保存设置和定位任务信息");
		Log2.logInfo(config2.toString());
		// The four last-run times cellIdTime, gpsTime, baiduTime and uploadTime are zeroed before
		// saving.
		config2.cellIdTime = 0;
		config2.gpsTime = 0;
		config2.baiduTime = 0;
		config2.uploadTime = 0;
		boolean ret = config2.saveConfig();
		isSuccess=ret;
		if(ret){
			successCode=0;
			Log2.logInfo("重新启动定位服务");
			if (mContext != null) {
				// 重启定位服务
				LocTaskReceiver.stopLocationService(mContext);
				LocTaskReceiver.startLocationService(mContext);
			}
		}else{
			// On a failed save, only taskId, ecId, userId and password are put back from
			// oldconfig; the other copied settings stay in config2 for the second save.
			successCode=3;
			Log2.logInfo("保存设置和定位任务信息失败");
			//恢复
			config2.taskId = oldconfig.taskId;// 任务id
			config2.ecId = oldconfig.ecId;// 用户EC编码
			config2.userId = oldconfig.userId;// 用户登陆账号
			config2.password = oldconfig.password;// 用户密码
			config2.saveConfig();
			if (mContext != null) {
				// 重启定位服务
				LocTaskReceiver.stopLocationService(mContext);
				LocTaskReceiver.startLocationService(mContext);
			}
		}
		Log2.logInfo("通知服务器任务更改结果");
		// 封装上报消息参数
		ResultMessage2 rstmessage = new ResultMessage2(config2.taskId, isSuccess?"0":"1");
		rstmessage.userId = _userid;
		rstmessage.ecId = _subscriberId;
		rstmessage.messageType = messageType;
		rstmessage.context = mContext;
		
		MessageSender sender = new MessageSender(mhandler,rstmessage);
		sender.start();
	}

	/**
	 * 调用回调函数
	 * 
	 * @param value
	 */
	private void executeonCallback(final int value,final String taskid) {
		// Posts to AppUtils.handler so the script callback runs on that handler's thread with
		// (value, taskid); with no callback set, it only logs.
		Log2.logDebug("start to execute settask callback");
		if (callback == null)
			Log2.logDebug("settask 回调函数为空");
		else{
			AppUtils.handler.post(new Runnable() {
				public void run() {
					try {
						Log2.logDebug("start to call callback LocTask");
						callback.call(org.mozilla.javascript.Context.getCurrentContext(), callback.getParentScope(), callback.getParentScope(), new Object[] { value,taskid });
					} catch (Exception e) {
						Log2.logError("JSSetTask.executeonCallback() = "
								+ e.getMessage());
					}
				}
			}); 
			Log2.logError("JSLocTask executeonCallback");
		}
	}
	
	/**
	 * 调用回调函数
	 * 
	 * @param value
	 */
	private void callbackFun(Function callback,int value, String message) {
		// Calls the function directly on the current thread, the one processing mhandler messages;
		// exceptions are logged and not rethrown.
		try {
			callback.call(org.mozilla.javascript.Context.getCurrentContext(), callback.getParentScope(), callback.getParentScope(), new Object[] { value, message });
		} catch (Exception e) {

			Log2.logError("jsupload.executeonCallback() = " + e.getMessage());
		}
	}
	
	/**
	 * Written by the worker threads and the mhandler thread alike, and read by
	 * jsFunction_isSuccess.
	 */
	boolean isSuccess=false;//启动成功标志
	private int successCode=0;//错误代码
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates this
	 * object. Message ids: 5 task query, 2 data upload, 6 log upload, 7 status check, 1 status
	 * notify; any other id is ignored.
	 */
	Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			int evenId = msg.what;
			if (evenId == 5) {//查询任务和服务器的通信消息
				processQueryTaskResponse(msg);
			} else if (evenId == 2) {//立即上报数据消息
				processUploadLocationData(msg);
			} else if (evenId == 6) {//上报日志消息
				processUploadXlocLogRsp(msg);
			} else if (evenId == 7){//状态检查响应
				processQueryTaskCheckResponse(msg);
			} else if (evenId== 1){//任务下发，状态通知响应
				processStatusnotifyRsp(msg);
			}
		}
	};
	/**
	 * 获取目录下文件名包含指定字符串的文件路径，按文件排序
	 * @param dir
	 * @param Extension
	 * @return
	 */
	final ArrayList getDirectoryFile(String dir, final String Extension) {
				// Matches the text anywhere in a file name, so "xpush" matches "a_xpush_1.log".
				// Results follow NamedFile's ordering and are returned as absolute paths; a
				// missing directory yields an empty list.
				File path = new File(dir);
		ArrayList strList = new ArrayList();
		if (path.exists() && path.isDirectory()) {
			//sort files
			File[] fileList = path.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					int index = name.indexOf(Extension);
					return (index >= 0);
				}
			});
			NamedFile[] namedFiles=new NamedFile[fileList.length];
			for (int l = 0; l < fileList.length; l++) {
				namedFiles[l]=new NamedFile(fileList[l]);
			}
			Arrays.sort(namedFiles);
			for (int l = 0; l < fileList.length; l++) {
				fileList[l]=namedFiles[l].getFile();
			}
			for (int i = 0; i < fileList.length; i++) {
				String filePath = fileList[i].getAbsolutePath();
				strList.add(filePath);
			}
		}
		return strList;
	}
	/**
	 * 上传loc日志和push日志
	 * @param uploadUrl
	 * @param type
	 * @param isOnlyWifi
	 * @param context
	 */
	public void uploadXlocLog(final String uploadUrl, final int type, final int isOnlyWifi,final Context context) {
		// Type 0 zips push logs; any other type zips location logs. The source logs are deleted
		// after zipping in both branches.
		Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				isSuccess =false;
				boolean filezip=false;
				String zipfilePth=null;
				String zipName = null;
				String jobName=null;
				if(type==0){
					//上传推送
					ArrayList list = getDirectoryFile(LocationGlobals.sdXlocDir,"xpush"); 
					zipfilePth=LocationGlobals.sdXlocDir+pushLogzipfilepath;
					File zipfile=new File(zipfilePth);
					if(zipfile.exists())
						zipfile.delete();
					
					if(list!=null&&list.size()>0){
						FileUtil.zipFiles(list, zipfile);
						filezip=true;
					}
					for (Object obj : list) {
						FileUtil.deleteFile((String)obj);
					}
					zipName = "xpushlog";
					jobName = "后台上传push日志";
				}else{
					//上传定位日志
					zipfilePth=LocationGlobals.sdXlocDir+xlocLogzipfilepath;
					File zipfile=new File(zipfilePth);
					ArrayList list = getDirectoryFile(LocationGlobals.sdXlocDir,"xlocLog");
					if(zipfile.exists()){
						zipfile.delete();
					}
					
					if(list!=null&&list.size()>0){
						FileUtil.zipFiles(list, zipfile);
						filezip=true;
					}
					for (Object obj : list) {
						FileUtil.deleteFile((String)obj);
					}
					zipName = "xloclog";
					jobName = "后台上传loc日志";
				}
				// A job is submitted only when at least one log was zipped; otherwise the thread
				// ends with isSuccess false and no callback.
				if(filezip){
					//实例文件压缩包
					JSONObject zipObject = new JSONObject();
					try {
						zipObject.put("type", "1");
						zipObject.put("name", zipName);
						zipObject.put("value", zipfilePth);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//实例数据源
					JSONArray dataArray = new JSONArray();
					dataArray.put(zipObject);
					//实例任务描述文件
					JSONObject taskObject = new JSONObject();
					try {
						taskObject.put("jobName", jobName);
						taskObject.put("url", uploadUrl);
						// isonlywifi 0 becomes isOnlyWifi true; any other value becomes false.
						taskObject.put("isOnlyWifi", (isOnlyWifi==0)?true:false);
						taskObject.put("data", dataArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//调用添加上传任务接口
					new JSBgServiceUtil().addFormSubmitJob(taskObject.toString());
				}
			}
		};
		thread.start();
	}
}
