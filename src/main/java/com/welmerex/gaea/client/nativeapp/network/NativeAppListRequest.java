/*
 * BaseEvent of type 112 carrying request code 100 plus JSON params and a URL, which start empty.
 */
package com.welmerex.gaea.client.nativeapp.network;

import com.welmerex.gaea.client.core.event.BaseEvent;

import org.json.JSONObject;

public class NativeAppListRequest extends BaseEvent
{
  public int code = 100;
  public JSONObject params = new JSONObject();
  public String url = "";

  public NativeAppListRequest()
  {
    super(112);
  }
}
