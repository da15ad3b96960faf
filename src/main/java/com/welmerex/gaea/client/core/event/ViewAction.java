package com.welmerex.gaea.client.core.event;

/**
 * 页面栈与加载视图的显示状态。
 */
public enum ViewAction
{
    ShowNormal,
    ShowNcView,
    ShowDownLoadManager,
    showSetupApp,
    showRemoveApp,
    BGappSetup
}
