/*
 * Camera shutter callback with an empty onShutter, so nothing runs when the shutter fires.
 */
package com.welmerex.gaea.client.html.activity;

import android.hardware.Camera;

public final class SilentShutterCallback
  implements Camera.ShutterCallback
{
  final CustCameraActivity activity;
  
  public SilentShutterCallback(CustCameraActivity paramCustCameraActivity)
  {
    this.activity = paramCustCameraActivity;
  }
  
  public void onShutter() {}
}
