/*
 * Exposes a static handle method taking a ScriptMessage; the class keeps no state.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.core.event.ScriptMessage;

/**
 *处理消息
 */

public class ActionHandler {
    public static void handle(ScriptMessage sm) {
    }
}
