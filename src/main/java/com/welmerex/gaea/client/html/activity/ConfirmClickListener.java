/*
 * Confirm button listener that passes the helper's target to LogicManager.handleConfirm when the
 * button is pressed.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.DialogInterface;

import com.welmerex.gaea.client.core.logic.LogicManager;

final class ConfirmClickListener
  implements DialogInterface.OnClickListener
{
  final AlertDialogHelper helper;
  
  ConfirmClickListener(AlertDialogHelper paramHelper)
  {
    this.helper = paramHelper;
  }
  
  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    LogicManager.handleConfirm(this.helper.target);
  }
}
