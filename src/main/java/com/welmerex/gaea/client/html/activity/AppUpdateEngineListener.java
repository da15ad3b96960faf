package com.welmerex.gaea.client.html.activity;

import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngineListener;

/**
 * Shows a toast for the outcome of an app update started by the owning click listener.
 */
final class AppUpdateEngineListener implements ExMobiEngineListener{
	
    /** 
     * the listener that started the update 
     */
	final ExmobiUpdateAppClickListener host;
	
	AppUpdateEngineListener(ExmobiUpdateAppClickListener topactivity){
		host = topactivity;
	}

	/**
	 * 本ExMobiEngine在process过程中产生异常且中断时回调此方法
	 * @param appId 程序包ID
	 * @param mod 所执行操作对应的int值，install安装/upd升级/cancel撤销
	 */
	@Override
	public void onError(int appId, int mod) {
		//应用更新失败
		Toast.makeText(host.activity.getApplicationContext(), "应用更新失败！", Toast.LENGTH_SHORT).show();	
	}

	/**
	 * 本ExMobiEngine的process过程成功结束时回调此方法
	 * @param appId 程序包ID
	 */
	@Override
	public void onSuccess(int appId) {		
		// The application context keeps the toast independent of the activity window.
		Toast.makeText(host.activity.getApplicationContext(), "应用更新成功！", Toast.LENGTH_SHORT).show();	
	}
}
