/*
 * Dialog button listener that cancels the dialog; DialogInterface.cancel also triggers any cancel
 * listener set on it.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

final class CancelClickListener
  implements DialogInterface.OnClickListener
{
  final AlertDialogHelper helper;
  
  CancelClickListener(AlertDialogHelper paramHelper)
  {
    this.helper = paramHelper;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
