/*
 * Holds a name-area setting: a name, a display mode (hidden by default) and four text style flags,
 * all false by default.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.core.event.ReportType;

public class NameAreaConfig {
    public String name="";
    public ReportType mode=ReportType.RT_NAMEAREA_HIDDEN;
    public boolean bold=false;
    public boolean italic=false;
    public boolean underline=false;
    public boolean strike=false;
}
