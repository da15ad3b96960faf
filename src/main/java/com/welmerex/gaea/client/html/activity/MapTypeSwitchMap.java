package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.html.MapProvider;

class MapTypeSwitchMap {
    /**
     * Indexed by MapProvider ordinal: BaiduMap maps to 1 and GaoDeMap to 2. Every other slot stays 0.
     */
    static final int[] $SwitchMap$com$welmerex$gaea$client$html$MapType = new int[MapProvider.values().length];

    static {
        // Catching NoSuchFieldError leaves a slot at 0 when that constant is missing, instead of
        // failing class initialisation.
        try {
            $SwitchMap$com$welmerex$gaea$client$html$MapType[MapProvider.BaiduMap.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$welmerex$gaea$client$html$MapType[MapProvider.GaoDeMap.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
