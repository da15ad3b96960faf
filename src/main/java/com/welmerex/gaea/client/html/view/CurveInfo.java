package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

import com.welmerex.gaea.client.config.Colors;
import com.welmerex.gaea.client.config.Rect2;
import com.welmerex.gaea.client.core.event.ReportType;

/**
 * A curve's values, point coordinates, color and node type.
 */
public class CurveInfo {
    public String name = "";
    public double step = 0.0;
    public ReportType nodeType = ReportType.RT_CURVENODES_NULL;
    public int color = Colors.defaultColor;
    /**
     * Screen coordinates of each point, listed in the same order as values.
     */
    public ArrayList points = new ArrayList();// coordinations of points in the curve
    public ArrayList values = new ArrayList();// just the curve values
    /**
     * Area the curve occupies, filled in by whoever lays it out.
     */
    public Rect2 bounds = new Rect2();
}
