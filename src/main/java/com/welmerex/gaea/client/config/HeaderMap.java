package com.welmerex.gaea.client.config;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Ordered list of name/value pairs: request and response headers, request parameters and form
 * values. A name may occur more than once (add); put replaces the first pair with that name.
 */
public class HeaderMap {
    private final ArrayList<StringPair> pairs = new ArrayList<StringPair>();

    public int size() {
        return pairs.size();
    }

    private int indexOf(String key) {
        for (int i = 0; i < pairs.size(); i++) {
            String k = pairs.get(i).key;
            if (k == null ? key == null : k.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value of the first pair with this name, or "" when there is none.
     */
    public String get(String key) {
        int i = indexOf(key);
        return i < 0 ? "" : pairs.get(i).value;
    }

    public boolean contains(String key) {
        return indexOf(key) >= 0;
    }

    /**
     * Sets the value of the first pair with this name, or appends a pair.
     */
    public void put(String key, String value) {
        int i = indexOf(key);
        if (i < 0) {
            pairs.add(new StringPair(key, value));
        } else {
            pairs.get(i).value = value;
        }
    }

    /**
     * Appends a pair, even when the name is already there.
     */
    public void add(String key, String value) {
        pairs.add(new StringPair(key, value));
    }

    /**
     * Removes every pair with this name.
     */
    public void remove(String key) {
        int i;
        while ((i = indexOf(key)) >= 0) {
            pairs.remove(i);
        }
    }

    public String keyAt(int index) {
        return pairs.get(index).key;
    }

    public String valueAt(int index) {
        return pairs.get(index).value;
    }

    /**
     * The pairs in order, as map entries; a name that occurs twice gives two entries.
     */
    public Set<Map.Entry<String, String>> entrySet() {
        final ArrayList<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
        for (int i = 0; i < pairs.size(); i++) {
            StringPair p = pairs.get(i);
            list.add(new AbstractMap.SimpleImmutableEntry<String, String>(p.key, p.value));
        }
        return new AbstractSet<Map.Entry<String, String>>() {
            @Override
            public Iterator<Map.Entry<String, String>> iterator() {
                return list.iterator();
            }

            @Override
            public int size() {
                return list.size();
            }
        };
    }
}
