/*
 * Handles a tap on a push message row. The message is always marked opened. An unread one is then
 * marked read in the database and in the adapter, and its content is shown in an info alert. A
 * read one becomes a StreamMessage. If it has an id and a URL with a push: segment, its target
 * path is built under the push file folder for that id and checked to stay inside that folder. An
 * .xhtml target has its text read into the URL, and any other target becomes an open: script. The
 * result is dispatched through EventDispatcher or opened as a page, and the activity state is
 * refreshed.
 */
package com.welmerex.gaea.client.html.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.PushMessageAdapter;
import com.welmerex.gaea.client.config.AlertType;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.EventDispatcher;
import com.welmerex.gaea.client.core.event.ScriptMessage;
import com.welmerex.gaea.client.core.event.StreamMessage;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.xpush.model.PushMessage;
import com.welmerex.xpush.core.AppContextHolder;
import com.welmerex.gaea.client.image.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 点击事件，如果消息是未读消息，显示对话框 如果是已读消息，则直接打开页面。
 * 
 *
 */
final class PushItemClickListener implements AdapterView.OnItemClickListener {
    final PushListActivity activity;
    
    PushItemClickListener(PushListActivity activity2) {
        activity = activity2;
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        PushMessage msg = (PushMessage)((PushMessageAdapter)arg0.getAdapter()).getItem(position);
        AppContextHolder.pushDb.markOpened(msg.id);
        String state = msg.readState;
        // Only the exact string "false" counts as unread; a null or any other value takes the open
        // path.
        if (state != null && "false".equals(state)) {//未读消息
            AppContextHolder.pushDb.markRead(msg.id);
            activity.adapter.markRead(position);//刷新当前页面，表示该消息已读
            AppUtils.showAlert(AlertType.ALERT_INFO,msg.content, ThemeManager.localizeText("EXMOBI_RES_MSG_TIP", activity), "", activity);
            activity.updateState();
        } else { //已读消息，直接转到xhtml或者服务甩出的页面去
            final StreamMessage data = new StreamMessage();
            data.text = msg.appId;
            data.url = msg.url;
            data.done = true;
            data.requestType = 1;
            data.source = "pushidentifier";
            // The global cookie is filled from this activity's cookie only when it is null or
            // empty, so an existing cookie is kept.
            if(GlobalConfig.getInstance().cookie==null || 0>=GlobalConfig.getInstance().cookie.length()){
                GlobalConfig.getInstance().setCookie(activity.cookie);
                Log.e("pushliast", "handleMessage(): cookie is set");
            }
            // 定义script消息，如果msg 里面有script，可以根据这个判断是否需要调用js
            final ScriptMessage sdata;
            // Without a message id no push folder path can be built, so no script is made and the
            // URL is used as given.
            if (msg.id != null) {
                data.pushId = msg.id;
                if(msg.param!=null && msg.param.length()>0){
                    data.pushParam = msg.param;
                }
                // indexOf > 0 needs push: after the first character, so a URL that begins with
                // push: falls to the plain path. Example: for "a:push:page.xhtml" the part after
                // the last colon is "page.xhtml", which gives the path root + newpushfile/ +
                // pushId + /page.xhtml.
                if (data.url.indexOf("push:") > 0 && data.url.endsWith(".xhtml")) {
                    // 意味着push:后面的是xhtml，读入文件内容
                    try {
                        String pushFolder = GlobalConfig.getFileRootPath()  + "newpushfile/";
                        String filePath = pushFolder + data.pushId + "/"+ data.url.substring(data.url.lastIndexOf(":") + 1);
                        // A path that resolves outside the push folder is only logged, and the
                        // unchanged URL is still opened below.
                        if (isUnderFolder(pushFolder, filePath)) {
                            // The URL field now holds the file's text, and that text goes through
                            // the same dispatch or open step as any other URL.
                            data.url = FileUtil.readText(filePath);
                        } else {
                            Log.e("xpush", "open:push: read fail");
                        }
                    } catch (Exception e) {
                        Log.e("xpush", "open:push: read fail");
                    }
                    sdata = null;
                } else if (data.url.indexOf("push:") > 0) { // 其他push:页面以open:脚本打开
                	String pushFolder = GlobalConfig.getFileRootPath() + "newpushfile/";
                	String fullPath = pushFolder + data.pushId + "/"+ data.url.substring(data.url.lastIndexOf(":") + 1);
                    if (isUnderFolder(pushFolder, fullPath)) {
                        sdata = new ScriptMessage();
                        sdata.name = "open:"+fullPath;
                    } else {
                        Log.e("xpush", "open:push: open fail");
                        sdata = null;
                    }
                } else {
                    sdata = null;
                }
            } else {
                sdata = null;
            }
            // Without a script, the stream message is dispatched when the main activity is running
            // and opened as a page otherwise.
            if (sdata == null) {
                if (AppUtils.isRunning(GaeaMain.getGaeaActivity())) { 
                    // done is cleared and this screen is finished before dispatching, so the event
                    // goes to the running main activity.
                    data.done = false;
                    activity.finish();
                    EventDispatcher.getInstance().dispatch(0, data, activity); 
                } else {
                    AppUtils.openPage(data, activity);
                }
            } else {// 如果有script就把script发出
                    EventDispatcher.getInstance().dispatch(2, sdata, activity);
                   
            }
            activity.updateState();
        }
    }

    /**
     * Returns true only when path, after resolving "." and ".." and links, lies strictly inside
     * folder; the folder itself, or an IOException while resolving, gives false. Example:
     * /r/newpushfile/7/a.xhtml starts with /r/newpushfile/ and passes, while
     * /r/newpushfile/7/../../x resolves to /r/x and fails.
     */
    private static boolean isUnderFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling folder such as newpushfile2 from matching the
            // prefix newpushfile.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
