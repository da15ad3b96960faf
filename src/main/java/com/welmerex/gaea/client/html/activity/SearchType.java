/*
 * Lists the five map search modes described below; the constants carry no fields or behavior
 * beyond their names.
 */
package com.welmerex.gaea.client.html.activity;

public enum SearchType {
	/**
	 * 成功获取数据后，直接在地图中标识
	 */
	Search_Mark,
	/**
	 * 使用本地搜索，根据邮政编码等获取地址信息
	 */
	Search_GetAddrResult,
	/**
	 * 无数据，在本地查询后，向地图中添加新的标识
	 */
	Search_AddMarksByName,
	/**
	 * 使用地图服务器搜索，根据地址获取地址信息
	 */
	Search_GetGeoResult,
	/**
	 * 无数据，在服务器查询后，添加新的标识
	 */
	Search_AddGeoMarkByName
	
}
