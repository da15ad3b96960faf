/*
 * Runnable that moves and resizes a NativeComponentView's native view to the captured bounds by
 * copying x, y, width and height into its layout parameters.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;

import com.welmerex.gaea.client.config.Rect2;

final class NativeViewMover
    implements Runnable
{

    @Override
    public void run()
    {
        try
        {
            if(this$0.nativeView != null)
            {
                // The cast needs AbsoluteLayout params; any failure here is logged and swallowed
                // by the catch below.
                android.widget.AbsoluteLayout.LayoutParams layoutParam = (android.widget.AbsoluteLayout.LayoutParams)this$0.nativeView.getLayoutParams();
                layoutParam.x = val$bounds.x;
                layoutParam.y = val$bounds.y;
                layoutParam.width = val$bounds.width;
                layoutParam.height = val$bounds.height;
                // Setting the params back is what makes the view lay out again.
                this$0.nativeView.setLayoutParams(layoutParam);
            }
        }
        catch(Exception e)
        {
            Log.e(NativeComponentView.TAG, "move native fail", e);
            e.printStackTrace();
        }
    }

	final NativeComponentView this$0;
	final Rect2 val$bounds;

	NativeViewMover(NativeComponentView nativeComponentView, Rect2 rect2) {
		this$0 = nativeComponentView;
		val$bounds = rect2;
	}
}
