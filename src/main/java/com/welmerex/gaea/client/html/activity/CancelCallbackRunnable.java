/*
 * Runs the dialog's cancel action: with no JavaScript cancel callback the dialog is closed;
 * otherwise that function is called with no arguments and the dialog is left open here, with any
 * exception printed.
 */
package com.welmerex.gaea.client.html.activity;

final class CancelCallbackRunnable
  implements Runnable
{
  final ConfirmDialog owner;
  
  CancelCallbackRunnable(ConfirmDialog paramConfirmDialog)
  {
    this.owner = paramConfirmDialog;
  }
  
  public void run()
  {
    if(null == owner.callbackHolder || null == owner.callbackHolder.cancelCallBackFun_){
    	owner.closeDialog();
    }else{
    	try{
    		owner.callbackHolder.jsScript_.callJSFunction(owner.callbackHolder.cancelCallBackFun_, new Object[0]);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
  }
}
