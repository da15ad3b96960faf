package com.welmerex.gaea.client.core.event;

/**
 * 图表各部分的显示方式。
 */
public enum ReportType
{
    RT_CURVENODES_NULL,
    RT_NAMEAREA_HIDDEN,
    RT_PROPAREA_HIDDEN,
    RT_XSTYLE_LABEL
}
