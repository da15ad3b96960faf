/*
 * Sends a string body by HTTP POST and reports the outcome as a ResultMessage whose flag is true
 * only for status 200.
 */
package com.welmerex.mobiark.uaa.util;

import com.welmerex.mobiark.uaa.ResultMessage;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {
    private static final String tag = "NetworkUtil";
    public static long paramleng = 256;
    public static String DEFAULT_CHARSET = " HTTP.UTF_8";

    /**
     * POST请求URL获取内容
     * 
     * @param s
     * @param s1
     * @return
     */
    public static synchronized ResultMessage post(String s, String s1) {
        // Synchronized on the class, so ReadFile and ReadAllFile threads running at the same time
        // send one request at a time.
        Utils.printLog("i", "NetworkUtil", (new StringBuilder("url = "))
                .append(s).toString());
        ResultMessage resultMessage = new ResultMessage();

        HttpClient httpclient = new DefaultHttpClient();
        // HttpPost is built outside the try, so a null or malformed URL throws to the caller
        // instead of yielding a failed ResultMessage.
        HttpPost httppost = new HttpPost(s);
        try {
            StringEntity stringentity = new StringEntity(s1, "UTF-8");
            Utils.printLog(
                    "i",
                    "NetworkUtil",
                    (new StringBuilder("content="))
                            .append(s1)
                            .toString());
            // The body is UTF-8 text labelled as form-urlencoded; it is sent as given, with no
            // encoding applied here.
            stringentity.setContentType("application/x-www-form-urlencoded");
            httppost.setEntity(stringentity);

            HttpResponse httpresponse = httpclient.execute(httppost);

            int resultcode = httpresponse.getStatusLine().getStatusCode();
            Utils.printLog(
                    "i",
                    "NetworkUtil",
                    (new StringBuilder("status = "))
                            .append(resultcode)
                            .toString());

            // The reply is URL-decoded with the platform default charset, so '+' turns into a
            // space. A malformed escape throws IllegalArgumentException, which the catch below
            // turns into a failure.
            String contentString = URLDecoder.decode(EntityUtils
                    .toString(httpresponse.getEntity()));

            // Any status other than 200, including other 2xx codes, gives flag false with the
            // decoded body as content.
            switch (resultcode) {
            default:
                Utils.printLog("e", "NetworkUtil", (new StringBuilder(
                        "error = ")).append(resultcode).append(contentString)
                        .toString());
                resultMessage.setFlag(false);
                resultMessage.setContent(contentString);
                break;

            case 200:
                resultMessage.setFlag(true);
                resultMessage.setContent(contentString);
                break;
            }
        } catch (Exception exception) {
            // Network and decoding exceptions become flag false, with content such as
            // {"err":"java.net.UnknownHostException: ..."}.
            JSONObject object = new JSONObject();
            try {
                object.put("err", exception.toString());
                String s2 = object.toString();
                resultMessage.setFlag(false);
                resultMessage.setContent(s2);
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        }

        Utils.printLog("i", "NetworkUtil", (new StringBuilder("message = "))
                .append(resultMessage.getContent()).toString());

        return resultMessage;
    }

}
