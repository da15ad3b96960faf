/*
 * A form control that shows a location string centred in its box and posts it under its name when
 * the form is submitted. The constructor builds the font from the stylesheet, then reads the name,
 * initial value and group key from attributes. acceptHeaders rewrites value into localized
 * longitude and latitude labels followed by lonOffset and latOffset, and onDraw shows that text
 * from then on. Touch messages are consumed without any action.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.GlobalConfig;
import com.welmerex.gaea.client.config.HeaderMap;
import com.welmerex.gaea.client.config.Painter;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.config.TextSize;
import com.welmerex.gaea.client.config.ThemeManager;
import com.welmerex.gaea.client.core.event.CanvasMessage;
import com.welmerex.gaea.client.core.event.CanvasUpdateMessage;
import com.welmerex.gaea.client.core.event.SettingsHolder;
import com.welmerex.gaea.client.html.dom.AttributeMap;
import com.welmerex.gaea.client.html.dom.HtmlElement;
import com.welmerex.gaea.client.image.AppUtils;

public class GpsView extends ViewElement {
  private double latOffset;
  private double lonOffset;
  private TextSize textSize;

  public GpsView(HtmlElement element) {
    super(element);
    this.flags |= 1;
    this.textSize = ThemeManager.instance.obtainFontSpec(this.styleSheet.getFontStyle(),
        this.styleSheet.getFontSize(
            AppUtils.scaledFontSize(1.0, this.isFormMode()), this.isFormMode()));
    this.initAttributes();
  }

  private void initAttributes() {
    AttributeMap attribs = this.getAttrs();
    this.name = attribs.getString(200, "");
    // The value defaults to "0,0" until acceptHeaders replaces it.
    this.value = attribs.getString(201, "0,0");
    this.groupKey = attribs.getString(228, "");
  }

  @Override
  public int resolveIntValue(int type, Context context) {
    int size = 0;
    // Type 0 gives the screen width, type 1 a scaled height of 120, and any other type 0.
    switch (type) {
      case 0:
        size = GlobalConfig.getInstance().getScreenWidth();
        break;
      case 1:
        size = AppUtils.scaleSize(120);
    }

    return size;
  }

  @Override
  public void onDraw(Painter painter, Rect2 rect, Context context, SettingsHolder settings) {
    if (value != null && value.length() > 0) {
      painter.drawText(value, this.styleSheet.getTextColor(Colors.DEFAULT, false), rect, 50, 50,
          this.textSize, -1);
    }
  }

  @Override
  public boolean acceptHeaders(HeaderMap postArgs) {
    this.value = ThemeManager.localizeText("exmobi_gpsview_longitude",
        GaeaMain.getAppContext())
        + this.lonOffset
        + ThemeManager.localizeText("exmobi_gpsview_latitude",
            GaeaMain.getAppContext()) + this.latOffset;
    // The value is posted only under a non-empty name, but it is rewritten either way.
    if (this.name != null && this.name.length() > 0) {
      postArgs.put(name, value);
    }
    return true;
  }

  @Override
  public boolean onCanvasUpdate(CanvasUpdateMessage msg) {
    return true;
  }

  @Override
  public void release() {
  }

  @Override
  public boolean onCanvas(CanvasMessage msg) {
    return true;
  }
}
