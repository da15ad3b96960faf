/*
 * Animation styles, each with a fixed integer code from 0 to 6.
 */
package com.welmerex.gaea.client.html.activity;

public enum AnimationType
{
  slideright(0), 
  slideleft(1), 
  slideup(2), 
  slidedown(3), 
  fade(4), 
  zoom(5), 
  none(6);
  
  public final int code;
  
  private AnimationType(int paramInt)
  {
    this.code = paramInt;
  }
}
