/*
 * Payload-free event whose event type is always fixed at 77.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 默认Event定义，不携带任何参数
 */
public class DefaultEvent extends BaseEvent {
    public DefaultEvent() {
        super(77);
    }
}
