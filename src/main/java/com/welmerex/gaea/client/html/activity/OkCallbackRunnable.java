/*
 * Runs the dialog's OK action: with no JavaScript OK callback the current input value is
 * submitted; otherwise that function is called with no arguments, so the input value is not passed
 * to it.
 */
package com.welmerex.gaea.client.html.activity;

final class OkCallbackRunnable
  implements Runnable
{
  final ConfirmDialog owner;
  
  OkCallbackRunnable(ConfirmDialog paramConfirmDialog)
  {
    this.owner = paramConfirmDialog;
  }
  
  public void run()
  {
    if(null == owner.callbackHolder || null == owner.callbackHolder.okCallBackFun_){
    	owner.submit(owner.inputValue);
    }else{
    	try{
    		owner.callbackHolder.jsScript_.callJSFunction(owner.callbackHolder.okCallBackFun_, new Object[0]);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
  }
}
