/*
 * Plain holder pairing a text, an index that is -1 when unset, and an HtmlPage reference.
 */
package com.welmerex.gaea.client.config;

import com.welmerex.gaea.client.html.HtmlPage;

public class ElementInfo
{
    public String text = "";
    
    public int index = -1;
    
    public HtmlPage element = null;
}
