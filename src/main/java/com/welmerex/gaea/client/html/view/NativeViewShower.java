/*
 * Runnable that makes a NativeComponentView's native view visible and focused and, when asked,
 * places it again in the page's primary screen at the view's menuOffset rectangle. It does nothing
 * for a page that is given but not active, and it logs and swallows failures.
 */
package com.welmerex.gaea.client.html.view;

import android.util.Log;
import android.view.View;

import com.welmerex.gaea.client.html.HtmlPage;

final class NativeViewShower
    implements Runnable
{

    @Override
    public void run()
    {
        if(val$page == null || val$page.isActive)
            try
            {
                // Only a visible request with an existing view is laid out again; otherwise the
                // view is just shown and focused.
                if(this$0.nativeView != null && val$visible)
                {
                    // Removing before adding keeps the view from being added twice and puts it
                    // last among the screen's children.
                    if(val$page != null)
                        val$page.primaryScreen.removeView(this$0.nativeView);
                    android.widget.AbsoluteLayout.LayoutParams lp = new android.widget.AbsoluteLayout.LayoutParams(this$0.menuOffset.width, this$0.menuOffset.height, this$0.menuOffset.x, this$0.menuOffset.y);
                    this$0.nativeView.setLayoutParams(lp);
                    this$0.nativeView.setVisibility(View.VISIBLE);
                    if(val$page != null)
                        val$page.primaryScreen.addView(this$0.nativeView);
                    this$0.nativeView.requestFocus();
                } else
                {
                    this$0.nativeView.setVisibility(View.VISIBLE);
                    this$0.nativeView.requestFocus();
                }
            }
            catch(Exception e)
            {
                Log.e(NativeComponentView.TAG, "show native fail", e);
                e.printStackTrace();
            }
    }

	final NativeComponentView this$0;
	final HtmlPage val$page;
	final boolean val$visible;

	NativeViewShower(NativeComponentView nativeComponentView, HtmlPage htmlPage, boolean z) {
		this$0 = nativeComponentView;
		val$page = htmlPage;
		val$visible = z;
	}
}
