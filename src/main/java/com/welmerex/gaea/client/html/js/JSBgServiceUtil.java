/*
 * Exposes background form-upload jobs to page scripts in Rhino. A script's form description is
 * turned into JSON, stored as a job in UploadJobManager, and handed to UpLoadService for upload. A
 * formId derived from the form's multipart-style body is used to detect repeats: resubmitting the
 * same data while a job with that formId is unfinished returns the existing id instead of queuing
 * another. Other script functions look up a job by id to report its status or stored JSON, remove
 * it, or open the upload manager activity. Every call reaches the manager and service through the
 * application context from GaeaMain.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.html.activity.BgServiceUploadManagerActivity;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.model.UploadJob;
import com.welmerex.upload.manager.UploadJobManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.ScriptableObject;

/**
 * 后台service方法定义
 */
public class JSBgServiceUtil extends ScriptableObject {

    private static final long serialVersionUID = 112312321313L;

    public JSBgServiceUtil(JSWindowValue win, Object[] args) {
        this.glob_ = win;
    }
    public JSBgServiceUtil(JSWindowValue win) {
        this.glob_ = win;
    }
    public JSBgServiceUtil() {
    }

    protected JSWindowValue glob_;

    @Override
    public String getClassName() {
        // Class name Rhino reports for this host object.
        return "JSBgServiceUtil";
    }

    /**
     * 添加一个表单异步提交任务JS接口
     * @param jsonInfo 传入的JosnObject对象
     * @return 返回异步提交任务ID
     */
    public String addFormSubmitJob(String jsonInfo) {
        // Stays null when the JSON does not parse or when url or data is empty, so the script gets
        // null instead of a job id.
        String result = null;
        String jobName = "";
        String data = "";
        String url = "";
        boolean bOnlyWifi = false;

        JSONObject json;
        try {
            // Only a malformed whole string reaches the outer catch and yields null.
            json = new JSONObject(jsonInfo);

            // Each key is read in its own try, so a missing or mistyped key keeps its default
            // (empty string or false) without stopping the other reads.
            try {
                url = json.getString("url");
            } catch (JSONException e) {
            }

            try {
                jobName = json.getString("jobName");
            } catch (JSONException e) {
            }

            try {
                bOnlyWifi = json.getBoolean("isOnlyWifi");
            } catch (JSONException e) {
            }

            try {
                data = json.getString("data");
            } catch (JSONException e) {
            }

            //当url data不为空时才进行job启动
            if (url.length() > 0 && data.length() > 0) {

                // The manager is fetched through getInstance with the application context both
                // here and in the other script functions.
                Context context = GaeaMain.getAppContext();
                //通过据data的值生成唯一的formId标识对应的表单数据
                String formId = getMultiPartSubmitFormId(data);
                //获取该job
                UploadJob uploadJob = UploadJobManager.getInstance(context).findByFormId(formId);
                // A matching job is reused only while its resultCode is neither "0" nor "1", the
                // codes jsFunction_getJobStatus treats as finished; a finished or missing job
                // leads to a new job with the same formId.
                if(uploadJob!=null && uploadJob.formId.equals(formId) && !(uploadJob.resultCode.equals("0") || uploadJob.resultCode.equals("1")) ){
                    //如果已有该job，则返回该job id
                    result = uploadJob.id;
                }else {
                    // 获取现有数量，获取最后一项的id
                    ArrayList<UploadJob> lst = UploadJobManager
                            .getInstance(context).getJobs();
                    // The new id is one more than the last job's id as parsed by
                    // AppUtils.parseInt, with the list size as the second argument; for ids
                    // "0","1","2" the last id 2 gives "3", and a null or empty list starts at "0".
                    String id = null;
                    if (lst != null && lst.size() > 0) {
                        uploadJob = lst.get(lst.size() - 1);

                        int index = AppUtils.parseInt(
                                uploadJob.id, lst.size());
                        id = String.valueOf(index + 1);
                    } else {
                        id = "0";
                    }

                    // 创建Job，放到数据管理器中
                    UploadJob job = new UploadJob();
                    // Start time is stored as text with millisecond precision.
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss SSS");
                    Calendar curr_c = Calendar.getInstance();

                    job.id = id;
                    job.formId = formId;
                    job.jobName = jobName;
                    job.startTime = format.format(curr_c.getTime());
                    // The whole original JSON is kept on the job, not just data;
                    // jsFunction_getJobInfo hands it back.
                    job.data = jsonInfo;
                    // onlyWifi is stored as the string "1" or "0", not as a boolean.
                    job.onlyWifi = bOnlyWifi ? "1" : "0";

                    UploadJobManager.getInstance(context).addJob(job);

                    // 启动上传服务
                    Intent start = new Intent("android.intent.action.RUN");
                    // The RUN action is sent to UpLoadService by explicit class, once per new job;
                    // a reused job starts nothing.
                    start.setClass(context,
                            UpLoadService.class);
                    context.startService(start);

                    result = id;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     *  通过data的值生成唯一的formId标识对应的表单数据
     * @param val  json格式的data字符串
     * @return formId
     */
    public String getMultiPartSubmitFormId(String val){
        // The id is AppUtils.encode of a multipart-style body built from the fields, so equal
        // field lists give equal ids. For file fields (type 1) the path, length and last-modified
        // time go into the filename, so changing the file on disk changes the id.
        ArrayList<DirectFormSubmitInfo> finfoList = new ArrayList<DirectFormSubmitInfo>();

        // An empty string skips parsing and ends in the empty-string result.
        if(val.length()>0){
            JSONArray data = null;
            try {
                // A parse error at item k stops the loop but keeps items 0 to k-1 already added.
                data = new JSONArray(val);
                for(int k=0;k<data.length();k++){
                    DirectFormSubmitInfo finfo = new DirectFormSubmitInfo();
                    JSONObject obj = data.getJSONObject(k);
                    int type = obj.getInt("type");
                    String name = obj.getString("name");
                    String value = obj.getString("value");

                    finfo.type_ = type;
                    finfo.name_ = name;
                    // For file fields a leading "file:" prefix is cut off, so "file:/sdcard/a.jpg"
                    // becomes the path "/sdcard/a.jpg".
                    if( type==1 && value!=null ){
                        if(value.length()>0 && value.startsWith("file:")){
                            value = value.substring(5);
                        }
                    }
                    finfo.value_ = value;
                    finfoList.add(finfo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (finfoList != null) {
            StringBuffer sbuf = new StringBuffer();
            for (int k = 0; k < finfoList.size(); k++) {
                DirectFormSubmitInfo finfo = finfoList.get(k);
                 // 构造表单的分隔信息
                finfo.boundaryInfo_.append("--");
                // Each field's header is built in its own boundaryInfo_ buffer and then copied
                // into the body.
                finfo.boundaryInfo_.append(finfo.boundary_).append("\r\n");
                finfo.boundaryInfo_.append("Content-Disposition: form-data; name=\"")
                        .append(finfo.name_).append("\"");
                 /* 文件 */
                 if (finfo.type_ == 1) {
                 File file = null;
                 long flength = 0;
                 long lastModified =0;
                 if (finfo.value_ != null) {
                 file = new File(finfo.value_);
                 }
                 // A null path or a path that is not a regular file leaves length and time at 0,
                 // so the id no longer reflects the file.
                 if(file!=null && file.isFile()){
                     flength = file.length();
                     lastModified = file.lastModified();
                 }
                 // Path, length and time are joined without separators: path /a.jpg, 2048 bytes
                 // and time 1000 give the filename "/a.jpg20481000".
                 finfo.boundaryInfo_.append(";filename=\"").append(
                 finfo.value_).append(flength).append(lastModified);
                 finfo.boundaryInfo_.append("\"\r\n");

                 finfo.boundaryInfo_.append("Content-Type:").append(AppUtils.getMimeType(finfo.value_));
                 }
                 finfo.boundaryInfo_.append("\r\n\r\n");
                 sbuf.append("\r\n");
                 sbuf.append(finfo.boundaryInfo_.toString());

                // File fields contribute only their headers to the id, never the file bytes.
                if (finfo.type_ != 1) {
                    // 内容
                    sbuf.append(finfo.value_);
                }
                // The closing boundary uses the last field's boundary_.
                if (k == finfoList.size() - 1) {
                    sbuf.append("\r\n--" + finfo.boundary_ + "--\r\n");
                }
            }
            // No parsed fields means an empty body and the empty-string result.
            if (sbuf.toString().length() > 0) {
                return AppUtils.encode(sbuf.toString());
            }
        }
        return "";
    }



    /**
     * Exactly one script argument, of any JS value, is serialized with NativeJSON.stringify, and
     * addFormSubmitJob then parses it back; any other argument count returns null.
     */
    public String jsFunction_addFormSubmitJob(Object[] params) {
        String result = null;
        if (params.length == 1) {
            final String jsonInfo = org.mozilla.javascript.Context.toString(org.mozilla.javascript.NativeJSON.stringify(org.mozilla.javascript.Context.getCurrentContext(), this, params[0], null, null));
            result = addFormSubmitJob(jsonInfo);
        }
        return result;
    }

    /**
     *检查job状态
     * @param params JOB id
     * @return id确定的任务，未找到则返回null
     * @see com.welmerex.gaea.client.html.js.JSBgServiceStatus
     */
    public Object jsFunction_getJobStatus(Object[] params) {
        // Null for a wrong argument count or an unknown id.
        Object result = null;
        if (params.length == 1) {
            Context context = GaeaMain.getAppContext();
            //通过传入的jobId获取上传任务
            String id = JSUtil.getParamString(params, 0);
            UploadJob job = UploadJobManager.getInstance(context).findById(id);

            //从uploadJob中提取状态、结果信息组合到JSBgServiceStatus中
            if (job != null) {
                JSBgServiceStatus status = new JSBgServiceStatus();
                status.jsSet_endTime(job.endTime);
                status.jsSet_id(job.id);
                // The job name is exposed as the status value.
                status.jsSet_value(job.jobName);
                status.jsSet_resultText(job.resultText);
                status.jsSet_startTime(job.startTime);

                status.jsSet_type(job.type);
                // resultCode is parsed with -1 as the second argument. Codes 0 and 1 mark the job
                // finished (status 0), and anything else, such as -1, marks it running (status 1).
                int val = AppUtils.parseInt(job.resultCode, -1);
                status.jsSet_result(val);
                if (val == 0 || val == 1) {
                    // 结束
                    status.jsSet_status(0);
                } else {
                    // 运行中
                    status.jsSet_status(1);
                }

                result = status;
            }
        }
        return result;
    }

    /**
     *打开上传管理界面
     */
    public void jsFunction_openBgServiceManagerUI() {
        Context context = GaeaMain.getAppContext();
        Intent intent = new Intent(context,
                BgServiceUploadManagerActivity.class);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * 删除上传任务
     * @param params JOB id
     */
    public boolean jsFunction_removeJob(Object[] params) {
        // False when the argument count is wrong, no job has the id, or the manager's removeJob
        // returns false; with several matches, the last removal's result is returned.
        boolean result = false;
        if (params.length == 1) {
            String id = JSUtil.getParamString(params, 0);
            Context context = GaeaMain.getAppContext();
            ArrayList<UploadJob> lst = UploadJobManager.getInstance(context)
                    .getJobs();
            if (lst != null) {
                for (int i = 0; i < lst.size(); i++) {
                    UploadJob item = lst.get(i);
                    if (item.id.equals(id)) {
                        result = UploadJobManager.getInstance(context).removeJob(
                                item);
                    }
                }
            }
        }
        return result;
    }
    /**
     * 获取后台service进程结果信息
     * @param params JOB id
     */
    public Object jsFunction_getJobInfo(Object[] params) {
        // Falls back to an empty string when the argument count is wrong, the id is unknown or the
        // job has no data; the text is then wrapped in NativeJson.
        String result = "";
        if (params.length == 1) {
            Context context = GaeaMain.getAppContext();
            String id = JSUtil.getParamString(params, 0);
            UploadJob job = UploadJobManager.getInstance(context).findById(id);
            if (job != null) {
                result = job.data;
                if(result==null){
                    result = "";
                }
            }
        }
        return new NativeJson(result);
    }

}
