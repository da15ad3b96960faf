package com.welmerex.gaea.client.html.view;

/**
 * A thin bridge that hands each local-storage call to the view element unchanged.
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
	public String get(String key) {
		return htmlView.getViewElement().onText(key);
	}

	/**
	 * 获取本地存储的数组数据。
	 * 
	 * @param key
	 *            键名。
	 * @return 本地存储的数组数据。
	 */
	public String getArray(String key) {
		return htmlView.getViewElement().getArray(key);
	}

	/**
	 * 销毁本地存储数据。
	 * 
	 * @param key
	 *            键名。
	 */
	public boolean remove(String key) {
		return htmlView.getViewElement().remove(key);
	}

	/**
	 * 删除本地存储的数组数据。
	 * 
	 * @param key
	 *            键名。
	 */
	public boolean removeArray(String key) {
		return htmlView.getViewElement().removeArray(key);
	}

	/**
	 * 设置本地存储数据。
	 * 
	 * @param key
	 *            键名。
	 * @param store
	 *            保存的数据。
	 */
	public boolean set(String key,String store) {
		return htmlView.getViewElement().set(key, store);
	}

	/**
	 * 设置本地数组存储数据。
	 * 
	 * @param key
	 *            键名。
	 * @param storeArray
	 *            保存的数据，String数组格式。
	 */
	public boolean setArray(String key,String[] storeArray) {
		return htmlView.getViewElement().setArray(key, storeArray);
	}
}
