/*
 * BaseEvent of type 114 carrying request code 102 plus JSON params, a title and a URL, which start
 * empty.
 */
package com.welmerex.gaea.client.nativeapp.network;

import com.welmerex.gaea.client.core.event.BaseEvent;

import org.json.JSONObject;

public class NativeAppInfoRequest extends BaseEvent
{
  public int code = 102;
  public JSONObject params = new JSONObject();
  public String title = "";
  public String url = "";

  public NativeAppInfoRequest()
  {
    super(114);
  }
}
