package com.welmerex.gaea.client.html.activity;

import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngineListener;

final class AppInstallEngineListener implements ExMobiEngineListener{
    /** 
     * the listener that started the installation 
     */
final ExmobiSetupAppClickListener owner;
	
	AppInstallEngineListener(ExmobiSetupAppClickListener eapc){
		owner = eapc;
	}

	/**
	 * 本ExMobiEngine在process过程中产生异常且中断时回调此方法
	 * @param appId 程序包ID
	 * @param mod 所执行操作对应的int值，install安装/upd升级/cancel撤销
	 */
	@Override
	public void onError(int appId, int mod) {
		//应用安装失败，请检测应用包	
		Toast.makeText(owner.activity.getApplicationContext(), "应用安装失败请检测应用包！", Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * 本ExMobiEngine的process过程成功结束时回调此方法
	 * @param appId 程序包ID
	 */
	@Override
	public void onSuccess(int appId) {
		// ready is set only on success and before the toast. onError leaves it unchanged.
		owner.activity.ready = true;
		Toast.makeText(owner.activity.getApplicationContext(), "应用安装成功！", Toast.LENGTH_SHORT).show();
	}
	
}
