package com.welmerex.gaea.client.image;

/**
 * One call read from the system call log by CallLogs.
 */
public class CallLogEntry
{
    /**
     * 电话号码
     */
    public String number;

    /**
     * 联系人名称
     */
    public String name;

    /**
     * 开始时间
     */
    public String startDate;

    /**
     * 结束时间
     */
    public String endDate;

    /**
     * 通话类型
     */
    public String type;
}
