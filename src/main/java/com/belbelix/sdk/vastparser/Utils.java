/*
 * Static helpers used while merging VAST data: appends to lists that tolerate nulls, merges of
 * maps whose values are lists, and conversion of an HH:MM:SS clock string to milliseconds.
 */
package com.belbelix.sdk.vastparser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Utils {

    /**
     * Skips null or empty strings, and does nothing when the list is null.
     */
    public static void appendToList(List<String> list, String string) {
        if (null != list && !TextUtils.isEmpty(string)) {
            list.add(string);
        }
    }

    public static <T> void appendToList(List<T> list, List<T> aList) {
        if(null != list && null != aList) {
            list.addAll(aList);
        }
    }

    /**
     * Merges in place: for each key of aMap, baseMap gets a new list holding its old entries
     * followed by aMap's. Keys found only in baseMap are untouched.
     */
    public static <K, V> void appendToMap(Map<K, List<V>> baseMap, Map<K, List<V>> aMap) {
        if(null != baseMap && null != aMap) {
            for(K k : aMap.keySet()) {
                List<V> list = new ArrayList<>();
                if (baseMap.containsKey(k)) {
                    list.addAll(baseMap.get(k));
                }
                if (aMap.containsKey(k)) {
                    list.addAll(aMap.get(k));
                }
                baseMap.put(k, list);
            }
        }
    }

    /**
     * Returns a new map only when both maps are non-null, with the lists concatenated a-then-b for
     * each key. If one map is null, the other map itself is returned, and two nulls give null.
     */
    public static <K, V> Map<K, List<V>> combineMap(Map<K, List<V>> aMap, Map<K, List<V>> bMap) {
        if (null != bMap) {
            if (null != aMap) {
                Set<K> keys = new HashSet<>(aMap.keySet());
                keys.addAll(bMap.keySet());
                Map<K, List<V>> result = new HashMap<>();
                for (K k : keys) {
                    List<V> list = new ArrayList<>();
                    if (aMap.containsKey(k)) {
                        list.addAll(aMap.get(k));
                    }
                    if (bMap.containsKey(k)) {
                        list.addAll(bMap.get(k));
                    }
                    result.put(k, list);
                }
                return result;
            } else {
                return bMap;
            }
        }
        return aMap;
    }

    /**
     * Splits on colons and dots, so "01:02:03.250" gives 250 + 3000 + 120000 + 3600000 = 3723250
     * ms. Fewer than three parts gives -1. A fourth part is read as a plain count of milliseconds,
     * and a non-numeric part throws NumberFormatException.
     */
    public static long convertDuration(String duration) {
        String[] components = duration.split("[:.]");
        if (components.length < 3) {
            return -1; // invalid duration
        }
        int hours = Integer.parseInt(components[0]);
        int minutes = Integer.parseInt(components[1]);
        int seconds = Integer.parseInt(components[2]);
        int millis = components.length == 4 ? Integer.parseInt(components[3]) : 0;
        return (millis) + (seconds * 1000) + (minutes * 60000) + (hours * 3600000);
    }
}
