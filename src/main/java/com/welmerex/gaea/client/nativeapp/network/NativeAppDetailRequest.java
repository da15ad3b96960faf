/*
 * BaseEvent of type 113 carrying request code 101 plus JSON params, a title and a URL, which start
 * empty.
 */
package com.welmerex.gaea.client.nativeapp.network;

import com.welmerex.gaea.client.core.event.BaseEvent;

import org.json.JSONObject;

public class NativeAppDetailRequest extends BaseEvent
{
  public int code = 101;
  public JSONObject params = new JSONObject();
  public String title = "";
  public String url = "";

  public NativeAppDetailRequest()
  {
    super(113);
  }
}
