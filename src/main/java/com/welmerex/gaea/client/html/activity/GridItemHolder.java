/*
 * View holder kept as a grid cell's tag, with its normal and clicked background ids.
 */
package com.welmerex.gaea.client.html.activity;

import android.widget.ImageView;

public class GridItemHolder
{
  public ImageView imageView;
  public boolean selected = false;
  public int normalResId;
  public int clickResId;
}
