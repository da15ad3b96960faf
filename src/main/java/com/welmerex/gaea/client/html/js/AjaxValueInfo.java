/*
 * Carries the settings and outcome of one ajax request. Going out are the URL, body, method (post
 * unless changed), headers, key/value and file data, and success and failure callbacks held either
 * as Rhino Function objects or as named strings. Coming back are mResponseText and mStatus, filled
 * after a successful request.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.HtmlView;
import com.welmerex.gaea.client.html.view.BlockView2;

import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

public class AjaxValueInfo {

    // 请求地址
	public String mUrl = "";

	// 提交的数据
	public String mData = "";

	// 发送方法：get/post
	public String mMethod = "post";

	// 判断是否显示正在加载的动画
	public boolean isShowProcess = false;

	// 成功方法
	public Function mSuccessFunction = null;

	// 失败方法
	public Function mFailFunction = null;

	// 成功方法
	public String mDirectSuccessFunction = "";

	// 失败方法
	public String mDirectFailFunction = "";

	// 文件下载路径
	public String mDirectDownloadPath = "";

	/**
	 * Kept apart from mPage and reached only through getPage and setPage.
	 */
	private BlockView2 page;
	
	// 所在页面
	public HtmlPage mPage = null;

	// 存储请求成功后返回的数据
	public byte[] mResponseText = null;

	// 存储请求成功后返回的http code
	public int mStatus = -1;

	// ajax连接超时时间
	public int timeout_ = 45;

	// 请求头
	public HashMap mRequestHeader = new HashMap();

	private HtmlView htmlView;
	
	public AjaxValueInfo() {
		
	}


	// 传递key-value数据
	public HashMap mKeyData = new HashMap();
	// 传递key-array数据
	public HashMap mKeyArrayData = new HashMap();
	// 传递文件资源
	public ArrayList directSubmitDatas_ = new ArrayList();

	public HtmlView getHtmlView() {
		return htmlView;
	}

	public void setHtmlView(HtmlView view) {
		this.htmlView = view;
	}

	public BlockView2 getPage() {
		return page;
	}

	public void setPage(BlockView2 page) {
		this.page = page;
	}

}
