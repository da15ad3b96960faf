package com.welmerex.gaea.client.html.view;

/**
 * States of a pull-to-refresh gesture.
 */
public enum PullState {
	State_None,		// 默认状态
	State_Drag,		// 拖拽状态
	State_Release,	// 释放状态
	State_Refresh;	// 刷新状态
};
