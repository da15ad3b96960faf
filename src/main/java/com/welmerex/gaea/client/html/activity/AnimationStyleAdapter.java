/*
 * Grid adapter that shows six animation-style icons, taken from the enter sets when forward is
 * true and from the exit sets otherwise. Index i in all four icon arrays refers to the same style,
 * so the normal and clicked drawables of a cell stay paired. The cell at selectedPosition gets its
 * clicked drawable as background, the rest their normal one. When Android passes in a view for
 * reuse it is returned untouched; backgrounds and the holder are set only when a new view is
 * inflated.
 */
package com.welmerex.gaea.client.html.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;

public class AnimationStyleAdapter
  extends BaseAdapter
{
  Context context;
  LayoutInflater inflater;
  /**
   * -1 matches no position, since positions start at 0, so no cell shows its clicked drawable.
   */
  int selectedPosition = -1;
  boolean forward = true;
  
  /**
   * Always measures the first enter icon, whichever set the adapter shows.
   */
  public int getIconWidth()
  {
    return this.context.getResources().getDrawable(enterIcons[0].intValue()).getIntrinsicWidth();
  }
  
  public AnimationStyleAdapter(Context paramContext, boolean paramBoolean)
  {
    this.context = paramContext;
    this.forward = paramBoolean;
    this.inflater = LayoutInflater.from(this.context);
  }
  
  /**
   * Only views inflated after this call pick up the new selection.
   */
  public void setSelectedPosition(int paramInt)
  {
    this.selectedPosition = paramInt;
  }
  
  /**
   * Both sets hold six entries, so the count is 6 either way.
   */
  public int getCount()
  {
    if (this.forward) {
      return enterIcons.length;
    }
    return exitIcons.length;
  }
  
  /**
   * The item is the position itself, boxed; callers get no icon id from it.
   */
  public Object getItem(int paramInt)
  {
    return Integer.valueOf(paramInt);
  }
  
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  /**
   * Drawable ids are looked up by name through the application context from GaeaMain each time an
   * adapter is built.
   */
  Integer[] enterIcons = {
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideleft"),
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideright"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidetbottom"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidettop"),
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_fadein"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_zoomout")
  };
  /**
   * Exit entries mirror the enter ones at the same index, for example slideleft at enter 0 and
   * slideright at exit 0.
   */
  Integer[] exitIcons = {
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideright"),
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideleft"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidettop"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidetbottom"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_fadeout"),
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_zoomin")
  };
  
  Integer[] enterClickIcons = {
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideleft_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideright_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidebottom_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidetop_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_fadein_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_zoomout_click")
  };
  Integer[] exitClickIcons = {
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideright_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slideleft_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidetop_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_slidebottom_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_fadeout_click"), 
          AppUtils.getResourceId(GaeaMain.getAppContext(), "R.drawable.exmobi_icon_zoomin_click")
  };
  
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    View localView = paramView;
    if (paramView == null)
    {
      GridItemHolder holder = new GridItemHolder();
      localView = this.inflater.inflate(AppUtils.getResourceId(this.context, "R.layout.exmobi_gridview_item"), null);
      holder.imageView = ((ImageView)localView.findViewById(AppUtils.getResourceId(this.context, "R.id.exmobi_mImage")));
      holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Picks the clicked drawable only for the cell whose position equals selectedPosition.
      if (this.selectedPosition == paramInt) {
        holder.imageView.setBackgroundResource(this.forward ? enterClickIcons[paramInt].intValue() : exitClickIcons[paramInt].intValue());
      } else {
        holder.imageView.setBackgroundResource(this.forward ? enterIcons[paramInt].intValue() : exitIcons[paramInt].intValue());
      }
      // Both ids are kept in the holder stored as the view's tag, so whoever reads the tag can
      // switch between normal and clicked.
      holder.normalResId = (this.forward ? this.enterIcons[paramInt].intValue() : this.exitIcons[paramInt].intValue());
      holder.clickResId = (this.forward ? this.enterClickIcons[paramInt].intValue() : this.exitClickIcons[paramInt].intValue());
      localView.setTag(holder);
    }
    return localView;
  }
}
