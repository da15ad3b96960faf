package com.welmerex.gaea.client.core.event;

/**
 * 客户端网络操作的阶段，加载视图按阶段显示进度。
 */
public enum ClientAction
{
    ConnectServer,
    SendData,
    RevcData,
    BGappDataRevc,
    SetupApp,
    upload,
    downloadClient,
    FormSubimt
}
