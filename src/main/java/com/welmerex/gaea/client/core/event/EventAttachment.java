package com.welmerex.gaea.client.core.event;

/**
 * 事件附带对象。
 */
public class EventAttachment
{
}
