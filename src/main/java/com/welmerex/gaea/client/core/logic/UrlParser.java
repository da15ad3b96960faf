/*
 * Classifies a link string by its scheme prefix, matched without regard to case, and returns a
 * UrlType while appending to the caller's buffer either the whole string, the part after the
 * prefix, or nothing. Prefixes are tested in a fixed order, and the first one that matches decides
 * the result.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.image.AppUtils;

/**
 *解析url
 */
public class UrlParser {
    /**
     * Lowercase command names; parseUrl reads none of them and matches only the literal prefixes
     * below.
     */
    public static String setupWrapper = "setupwrapper";
    public static String getChannels = "getchannels";
    public static String subscribe = "subscribe";
    public static String unsubscribe = "unsubscribe";
    public static String docList = "doclist";
    public static String getDoc = "getdoc";
    public static String closeAndGetDoc = "closeandgetdoc";
    public static String showPushDocIdList = "showpushdocidlist";
    public static String clearPushDocIdList = "clearpushdocidlist";
    public static String clearPushDocIdListPrefix = "clearpushdocidlist_";
    public static String closePush = "closepush";
    public static String openPushPage = "openpushpage";
    public static String startCamera = "startcamera";
    public static String openAlbum = "openalbum";
    // 退出客户端的内置脚本名，与其他内置脚本一样不附带表单数据
    public static final String SPECIAL_URL = "exit";

    /**
     * url must be non-null because toLowerCase is called on it; prefixes are tested on the
     * lowercased copy, but text is cut from the original, so the remainder keeps its case, and
     * path is only appended to, never cleared.
     */
    public static UrlType parseUrl (String url, StringBuffer path) {
        UrlType type;
        String lowerUrl = url.toLowerCase();
        if (lowerUrl.startsWith("http://") || lowerUrl.startsWith("https://")) {
            path.append(url);
            type = UrlType.URL_HTTP;
        } else if (lowerUrl.startsWith("ftp://")
            || lowerUrl.startsWith("scp://")
            || lowerUrl.startsWith("sftp://")) {
            path.append(url);
            type = UrlType.URL_HTTP;
        } else if (lowerUrl.startsWith("action=") ||
        		lowerUrl.startsWith("disk:") ||
        		lowerUrl.startsWith("datasource://")) {
        	path.append(url);
            type = UrlType.URL_HTTP;
        } else if (lowerUrl.startsWith("tel:")) {
            // tel: drops its four-character prefix, e.g. "tel:100" appends "100" and returns
            // URL_SCRIPT.
            path.append(url.substring(4));
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("res:")) {
            // Both res: and sys: give URL_LOCALRES, so URL_SYSFILE never comes from this method.
            path.append(url.substring(4));
            type = UrlType.URL_LOCALRES;
        } else if (lowerUrl.startsWith("sys:")) {
            path.append(url.substring(4));
            type = UrlType.URL_LOCALRES;
        } else if (lowerUrl.startsWith("sendsms:")) {
            path.append(url.substring(8));
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("open:")) {
            path.append(url.substring(5));
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("browser:")) {
           path.append(url.substring(8));
           type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("script:popmenu(")){
        	type = UrlType.URL_POPCONTEXTMENU;
        } else if (lowerUrl.startsWith("exe:")) {
            path.append(url.substring(4));//exe:
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("script:")) {
            path.append(url.substring(7));
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("enterservice:")) {
            // enterservice: is 13 characters long, so only the text after the colon is kept.
            path.append(url.substring(13));
            type = UrlType.URL_SCRIPT;
        } else if (lowerUrl.startsWith("server:")) {
            path.append(url.substring(7));
            type = UrlType.URL_SERVERSCRIPT;
        } else if (lowerUrl.startsWith("download@") || lowerUrl.startsWith("download:")){
            // download@ and download: are both nine characters long, so one substring(9) serves
            // either form.
            path.append(url.substring(9));
            type = UrlType.URL_DOWNLOADSCRIPT;
        } else if (lowerUrl.startsWith("preview:")) {// 预览
            path.append(url.substring(8));
            type = UrlType.URL_PREVIEWSCRIPT;
        } else if (lowerUrl.startsWith("signature:")){//手写签章
            path.append(url.substring(10));
            type=UrlType.URL_SIGNATURE;   
        }else if(lowerUrl.startsWith("signpreview:")){//签名预览
            // signpreview: is 12 characters long; it cannot collide with signature: because the
            // two differ from the fifth character on.
            path.append(url.substring(12));
            type=UrlType.URL_SIGNPREVIEW;   
        } else if (lowerUrl.startsWith("cache@")) {
			// cache@ is stripped but reported as URL_HTTP, not URL_CACHE.
			path.append(url.substring(6));
			type = UrlType.URL_HTTP;
		} else if (lowerUrl.startsWith("openfile:")){
            path.append(url.substring(9));
			type = UrlType.URL_OPENFILE;			
		}else if(lowerUrl.startsWith("javascript:")){
            // javascript: is 11 characters; script: above does not claim it because startsWith
            // only matches at position 0.
            path.append(url.substring(11));
			type = UrlType.URL_JAVASCRIPT;			
		}else if(lowerUrl.startsWith("file:")){
            path.append(url.substring(5));
			type = UrlType.URL_FILE;			
		} else if (!lowerUrl.startsWith("/") && !lowerUrl.startsWith("\\")
            && (lowerUrl.indexOf("(") > 0) && (lowerUrl.indexOf(")") > 0)) {
            path.append(url);
            type = UrlType.URL_JAVASCRIPT;
        } else {
            // Everything else counts as a local file: slashes become backslashes, and only a
            // result starting with a backslash is resolved and appended, so "/a/b" is resolved
            // while "page.xhtml" leaves path untouched and still returns URL_FILE.
            String convert = url.replace('/', '\\');
            if (convert.startsWith("\\")) {
                //生成file:部分信息，该信息对应于相对文件的前缀
                path.append(AppUtils.resolveUrl("", convert, "", null));
            }
            type = UrlType.URL_FILE;
        }
        return type;
    }
}
