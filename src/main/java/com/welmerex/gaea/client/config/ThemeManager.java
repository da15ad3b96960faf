/*
 * Singleton that holds shared theme colors, scaled default sizes and a mapping from font size to
 * text-size index. The first construction fills a persisted table through ActivityHelper under
 * keys "font_<size>" for sizes 1 to 200. A "font_" marker key is checked so the table is built
 * only when the marker is absent. getFontIndex reads that table and falls back to the same search
 * run on demand. obtainFontSpec returns cached TextSize objects, so equal padding and size share
 * one instance.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.graphics.Color;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.image.AppUtils;
import com.welmerex.gaea.client.common.ActivityHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeManager
{
    /**
     * Created on the first getInstance call, with no synchronization.
     */
    public static ThemeManager instance = null;

    private HashMap fontCache;

    private ArrayList sizeCache;

    public static final int colorLightGray = Color.rgb(0xee, 0xee, 0xee);

    public static final int colorGray = Color.rgb(0xdd, 0xdd, 0xdd);

    public static final int colorDarkGray = Color.rgb(0x33, 0x33, 0x33);

    public static final int colorMidGray = Color.rgb(0x66, 0x66, 0x66);

    public static final int colorSlate = Color.rgb(0x77, 0x77, 0x77);

    public static final int colorSilver = Color.rgb(0xaa, 0xaa, 0xaa);

    public static final int colorPaleGray = Color.rgb(230, 230, 230);

    public static final int colorWhite = Color.rgb(255, 255, 255);

    public static final int colorBorder = Color.rgb(221, 221, 221);

    public static final int colorOrange = Color.rgb(255, 136, 0);

    public static final int colorCharcoal = Color.rgb(59, 59, 59);

    public static final int colorOffWhite = Color.rgb(243, 243, 243);

    public static final int colorAccent = Color.rgb(255, 136, 0);

    public static final int colorFaint = Color.rgb(250, 250, 250);

    public static final int colorSteel = Color.rgb(87, 87, 87);

    public static final int colorSmoke = Color.rgb(247, 247, 247);

    public static final int colorText = Color.rgb(51, 51, 51);

    public static final int colorBlue = Color.rgb(51, 181, 229);

    public static final int colorSand = Color.rgb(215, 215, 215);

    public static final int colorDimGray = Color.rgb(133, 133, 133);

    public static final int colorInactive = colorPaleGray;

    public static final int colorPlaceholder = colorPaleGray;
    
    /**
     * Scaled by AppUtils once, when the class loads.
     */
    public static int defaultWidth = AppUtils.scaleSize(190);

    /**
     * Default corner radius of a dialog panel, also scaled once when the class loads.
     */
    public static int PANEL_RADIUS = AppUtils.dp(4);

    public ThemeManager()
    {
        if (fontCache == null)
        {
            fontCache = new HashMap();
        }

        if (sizeCache == null)
        {
            sizeCache = new ArrayList();
        }

        initFontSizes();
    }

    public static ThemeManager getInstance()
    {
        if (instance == null)
        {
            instance = new ThemeManager();
        }
        return instance;
    }

    /**
     * The key is lowercased before lookup, so it must be non-null; a null context falls back to
     * the application context.
     */
    public static String localizeText(String paramString, Context context)
    {
        if (context == null)
        {
            context = GaeaMain.getAppContext();
        }
        return AppUtils.getLocalizedString(paramString.toLowerCase(), context);
    }

    /**
     * Searches i from 1 to 199 for the first size whose AppUtils.getTextHeight result is at most
     * sp(fontSize) while size i+1's result exceeds it. If sp gives 30 and sizes 25 and 26 measure
     * 29 and 31, the result is 25. If no pair brackets the target, the scaled value itself is
     * returned.
     */
    private int computeFontIndex(int fontSize)
    {
        int tempSize = AppUtils.sp(fontSize);
        int beginSize = 1;
        int endSize = 200;

        for (int i = beginSize; i < endSize; i++)
        {
            TextSize spec1 = new TextSize(8, i);
            TextSize spec2 = new TextSize(8, i + 1);

            int h1 = AppUtils.getTextHeight(spec1);
            int h2 = AppUtils.getTextHeight(spec2);

            if (tempSize >= h1 && tempSize < h2)
            {
                return i;
            }
        }

        return tempSize;
    }

    /**
     * Runs the same search for every size from 1 to 200 and stores each match. The marker is
     * written before the loop, so a table left partial is not rebuilt later. Sizes with no match
     * get no key, and getFontIndex recomputes those each time.
     */
    private void initFontSizes()
    {
        String fontsize = ActivityHelper
                .getString(GaeaMain.getAppContext(), "font_", "");
        if (fontsize == null || fontsize.length() <= 0)
        {
            ActivityHelper.put(GaeaMain.getAppContext(), "font_", "font-size");

            int beginSize = 1;
            int endSize = 200;
            for (int fontSize = beginSize; fontSize <= endSize; fontSize++)
            {
                int tempSize = AppUtils.sp(fontSize);
                
                int i = 1;
                endSize = 200;

                for (i = beginSize; i < endSize; i++)
                {
                    TextSize spec1 = new TextSize(8, i);
                    TextSize spec2 = new TextSize(8, i + 1);

                    int h1 = AppUtils.getTextHeight(spec1);
                    int h2 = AppUtils.getTextHeight(spec2);

                    if (tempSize >= h1 && tempSize < h2)
                    {
                        String key = "font_" + fontSize;
                        ActivityHelper.put(GaeaMain.getAppContext(), key, i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * A missing value or a stored -1 counts as absent and triggers computeFontIndex; any other
     * stored value is cast to Integer.
     */
    public int getFontIndex(int fontSize)
    {
        int value = -1;
        String key = "font_" + fontSize;
        
        Object objValue = ActivityHelper.get(GaeaMain.getAppContext(), key, -1);
        if (objValue != null && (Integer)objValue != -1)
        {
            value = (Integer) objValue;
        }
        
        
        if (value == -1)
            value = computeFontIndex(fontSize);

        return value;
    }

    
    /**
     * Searches the cache in order and adds a new spec on a miss; the cache only grows. Returned
     * objects are shared and mutable, so changing one affects every caller with the same padding
     * and size.
     */
    public TextSize obtainFontSpec(int padding, int textSize)
    {
        TextSize spec = null;

        int numSpecs = sizeCache.size();

        for (int n = 0; n < numSpecs; n++)
        {
            spec = (TextSize) sizeCache.get(n);
            if (spec.padding == padding && spec.textSize == textSize)
                return spec;
        }

        spec = new TextSize(padding, textSize);

        sizeCache.add(spec);

        return spec;
    }
}
