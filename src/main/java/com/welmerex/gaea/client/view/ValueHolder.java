/*
 * Mutable box for one object, null until a caller assigns value.
 */
package com.welmerex.gaea.client.view;

public class ValueHolder {

    public Object value = null;

    public ValueHolder() {

    }

}
