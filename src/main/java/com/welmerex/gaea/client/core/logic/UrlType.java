package com.welmerex.gaea.client.core.logic;

public enum UrlType{
	URL_HTTP, //HTTP路径
	URL_FILE, //本地路径
	URL_SCRIPT, //本地脚本
	URL_JAVASCRIPT,// 弹出窗体使用的脚本
	URL_SERVERSCRIPT,//服务器脚本
	URL_DOWNLOADSCRIPT,//文件下载脚本
	URL_LOCALRES,
	URL_SYSFILE,
	URL_CACHE,//缓存路径
	URL_PREVIEWSCRIPT,//文件预览脚本
    URL_OPENFILE,
    URL_SIGNATURE,//签章
    URL_SIGNPREVIEW,//预览
    URL_POPCONTEXTMENU//弹出上下文菜单
};
