/*
 * Levels that choose which timers a kill request clears, ranging from all timers down to a single
 * id.
 */
package com.welmerex.gaea.client.core.event;

public enum KillTimeLevel
{
    KILLTIMELEVEL_KILLALLTIME, // 杀除所有定时
    KILLTIMELEVEL_KILLALLNORMALTIME, // 杀除非网络定时器
    KILLTIMELEVEL_KILLALLSOCKETTIMEOUT, // 杀除网络模块超时定时器
    KILLTIMELEVEL_KILLTIMEBYIDONLY; // 只杀除对应id指定的定时器
}
