/*
 * Click handler that shows or hides one row's operate line, first hiding the line last toggled on
 * another row, which the adapter keeps in the shared expandedOperateLayout field.
 */
package com.welmerex.gaea.client.nativeapp.adapter;

import android.view.View;

final class ToggleClickListener
  implements View.OnClickListener
{
  final LocalAppAdapter adapter;
  final ManagerRowHolder holder;

  ToggleClickListener(LocalAppAdapter paramLocalAppAdapter, ManagerRowHolder paramManagerRowHolder)
  {
    this.adapter = paramLocalAppAdapter;
    this.holder = paramManagerRowHolder;
  }

  public final void onClick(View paramView)
  {
    // collapse the row expanded before, then toggle this row's operate line
    if ((this.adapter.expandedOperateLayout != null) && (this.adapter.expandedOperateLayout != this.holder.operateLine) && (this.adapter.expandedOperateLayout.getVisibility() == View.VISIBLE))
      this.adapter.expandedOperateLayout.setVisibility(View.GONE);
    if (this.holder.operateLine.getVisibility() != View.VISIBLE)
      this.holder.operateLine.setVisibility(View.VISIBLE);
    else
      this.holder.operateLine.setVisibility(View.GONE);
    // Recorded even when this click hid the line; a later click on another row then finds it GONE
    // and leaves it alone.
    this.adapter.expandedOperateLayout = this.holder.operateLine;
  }
}
