package com.welmerex.gaea.client.html.activity;

/**
 * The animation a page opens with (setting.xml openpagemanner); code is each style's index in
 * the list.
 */
public enum PageOpenManner
{
  slideleft(0),
  slideright(1),
  slideup(2),
  slidedown(3),
  fade(4),
  zoom(5);

  public final int code;

  private PageOpenManner(int paramInt)
  {
    this.code = paramInt;
  }
}
