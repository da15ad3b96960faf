/*
 * Mutable holder tied to a ConnectManager3: an int type plus four JS value slots, for an ajax
 * call, a form submit, a download and ajax value info. The constructor sets type to 0 and every
 * slot to null.
 */
package com.welmerex.gaea.client.core.conn;

import com.welmerex.gaea.client.html.js.AjaxValueInfo;
import com.welmerex.gaea.client.html.js.JSDirectAjaxValue;
import com.welmerex.gaea.client.html.js.JSDirectDownloadValue;
import com.welmerex.gaea.client.html.js.JSDirectFormSubmitValue;

class RequestState {
	final ConnectManager3 owner;

    public RequestState(ConnectManager3 owner) {
        this.owner = owner;
        this.type = 0;
        this.ajaxValue = null;
        this.downloadValue = null;
        this.formSubmitValue = null;
        this.ajaxValueInfo = null;
    }

    public int type;

    public JSDirectAjaxValue ajaxValue;

    public JSDirectFormSubmitValue formSubmitValue;

    public JSDirectDownloadValue downloadValue;

    public AjaxValueInfo ajaxValueInfo;


}
