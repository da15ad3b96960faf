package com.welmerex.gaea.client.html.view;

import android.webkit.JavascriptInterface;

/**
 * A thin bridge that hands each local-storage call to the view's page unchanged.
 */
final class JsStorageBridge {
	final HtmlView	htmlView;

	JsStorageBridge(HtmlView v) {
		htmlView = v;
	}

	/**
	 * 获取本地存储数据。
	 * 
	 * @param key
	 *            键名。
	 * @return 本地存储数据。
	 */
	@JavascriptInterface
	public String get(String key) {
		return htmlView.getDocument().getGlobalVariable(key);
	}

	/**
	 * 获取本地存储的数组数据。
	 * 
	 * @param key
	 *            键名。
	 * @return 本地存储的数组数据。
	 */
	@JavascriptInterface
	public String getArray(String key) {
		return htmlView.getDocument().buildArrayLiteral(key);
	}

	/**
	 * 销毁本地存储数据。
	 * 
	 * @param key
	 *            键名。
	 */
	@JavascriptInterface
	public boolean remove(String key) {
		return htmlView.getDocument().removeGlobalVariable(key);
	}

	/**
	 * 删除本地存储的数组数据。
	 * 
	 * @param key
	 *            键名。
	 */
	@JavascriptInterface
	public boolean removeArray(String key) {
		return htmlView.getDocument().removeFunctionArgs(key);
	}

	/**
	 * 设置本地存储数据。
	 * 
	 * @param key
	 *            键名。
	 * @param store
	 *            保存的数据。
	 */
	@JavascriptInterface
	public boolean set(String key,String store) {
		return htmlView.getDocument().setGlobalVariable(key, store);
	}

	/**
	 * 设置本地数组存储数据。
	 * 
	 * @param key
	 *            键名。
	 * @param storeArray
	 *            保存的数据，String数组格式。
	 */
	@JavascriptInterface
	public boolean setArray(String key,String[] storeArray) {
		return htmlView.getDocument().setFunctionArgs(key, storeArray);
	}
}
