package com.welmerex.gaea.client.nativeapp;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaMain;

/**
 * Posted by AppManager once a store answer is loaded. The home lists (no category) refresh the
 * store screen in front; a category's apps open the category screen from the store screen, or
 * refresh the category screen already in front.
 */
final class StoreLoadedRunnable implements Runnable
{
    final String category;

    StoreLoadedRunnable(String category)
    {
        this.category = category;
    }

    public void run()
    {
        Activity top = GaeaMain.getTopActivity();
        if (category == null)
        {
            if (top instanceof NativeAppMarkActivity)
            {
                ((NativeAppMarkActivity) top).refreshApps();
            }
        }
        else if (top instanceof NativeCategoryDetailActivity)
        {
            ((NativeCategoryDetailActivity) top).refreshList();
        }
        else if (top instanceof NativeAppMarkActivity)
        {
            Intent intent = new Intent(top, NativeCategoryDetailActivity.class);
            intent.putExtra(NativeCategoryDetailActivity.EXTRA_TITLE, category);
            top.startActivity(intent);
        }
    }
}
