/*
 * Orders AppConfig items by setupState.rank, highest first: ranks 3 and 1 give 1 - 3 = -2, so the
 * rank-3 item sorts ahead.
 */
package com.welmerex.gaea.client.common;

import com.welmerex.gaea.client.config.AppConfig;

import java.util.Comparator;

class ItemComparator implements Comparator
{
    public int compareItems(AppConfig one, AppConfig two)
    {
        return two.setupState.rank - one.setupState.rank;
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareItems((AppConfig) o1, (AppConfig) o2);
    }

    final AppRegistry manager;

    ItemComparator(AppRegistry registry)
    {
        manager = registry;
    }
}
