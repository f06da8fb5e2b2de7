/*
 * Stand-in for the platform's property-id registry, written from the plug-in's calls: every
 * property name gets one id for the life of the JVM. Name ids start far above the small numbers
 * that array bags use for their items (1..n), so the two never clash.
 */
package com.crystaldecisions.celib.properties;

import java.util.HashMap;
import java.util.Map;

public final class IDHelper {
    private static final int FIRST_NAME_ID = 1 << 20;
    private static final Map<String, Integer> IDS = new HashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    private IDHelper() {
    }

    public static synchronized Integer nameToID(String name) {
        Integer id = IDS.get(name);
        if (null == id) {
            id = FIRST_NAME_ID + IDS.size();
            IDS.put(name, id);
            NAMES.put(id, name);
        }
        return id;
    }

    /** The name registered for the id; an array item's id is its own decimal text. */
    public static synchronized String idToName(Integer id) {
        String name = NAMES.get(id);
        return null == name ? String.valueOf(id) : name;
    }
}
