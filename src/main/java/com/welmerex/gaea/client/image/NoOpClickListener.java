package com.welmerex.gaea.client.image;

import android.view.View;

/**
 * Attached where a click must be consumed but needs no action.
 */
final class NoOpClickListener
    implements android.view.View.OnClickListener
{
	// 不处理单击事件
    public void onClick(View view)
    {
    }
}
