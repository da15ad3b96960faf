/*
 * Receives the outcome of ExMobiEngine.removeApp, reaching the activity through the click listener
 * that created it. An error shows a failure toast and ignores both codes. Success clears ready, so
 * a later click toasts not installed, then shows a success toast.
 */
package com.welmerex.gaea.client.html.activity;

import android.widget.Toast;

import com.welmerex.gaea.export.ExMobiEngineListener;

final class ExmobiRemoveAppListener implements ExMobiEngineListener
{

	final ExmobiRemoveAppClickListener holder;

	ExmobiRemoveAppListener(ExmobiRemoveAppClickListener exmobiRemoveAppClickListener)
	{
		this.holder = exmobiRemoveAppClickListener;
	}

	public void onError(int i, int msgCode)
	{
		Toast.makeText(holder.activity.getApplicationContext(), "应用卸载失败请检测应用包！", Toast.LENGTH_SHORT).show();
	}

	public void onSuccess(int i)
	{
		holder.activity.ready = false;
		Toast.makeText(holder.activity.getApplicationContext(), "应用卸载成功！", Toast.LENGTH_SHORT).show();
	}

}
