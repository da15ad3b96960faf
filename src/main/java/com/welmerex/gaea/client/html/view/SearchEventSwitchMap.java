/*
 * Maps each SearchType ordinal to a case number from 1 to 5 for a switch; slots for other
 * constants stay 0.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.activity.SearchType;

class SearchEventSwitchMap {
    static final int[] SEARCH_TYPE_ORDINALS = new int[SearchType.values().length];

    static {
        // If a constant named here is missing from the enum loaded at run time, the
        // NoSuchFieldError is swallowed and its slot stays 0 instead of failing class setup.
        try {
            SEARCH_TYPE_ORDINALS[SearchType.Search_Mark.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SEARCH_TYPE_ORDINALS[SearchType.Search_GetAddrResult.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SEARCH_TYPE_ORDINALS[SearchType.Search_AddMarksByName.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SEARCH_TYPE_ORDINALS[SearchType.Search_GetGeoResult.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            SEARCH_TYPE_ORDINALS[SearchType.Search_AddGeoMarkByName.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
