// Stand-in for Firebase Realtime Database's DataSnapshot: a node of the local JSON tree. Values are a HashMap, an
// ArrayList (JSON arrays and objects keyed "0".."n-1"), a String, Long, Double or Boolean, or null when missing.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the library's DataSnapshot, this stub offers no exists(), child(), getChildrenCount() or
 * typed getValue(Class); callers get only the key, the plain getValue() result and the children.
 */
public class DataSnapshot {
    private final String key;
    private final Object raw;
    private final String orderByChild;

    DataSnapshot(String key, Object raw, String orderByChild) {
        this.key = key;
        this.raw = raw;
        this.orderByChild = orderByChild;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        if (!exists(raw)) {
            return null;
        }
        if (!(raw instanceof JSONObject) && !(raw instanceof JSONArray)) {
            return scalar(raw);
        }
        List<DataSnapshot> children = children();
        if (raw instanceof JSONArray && orderByChild == null) {
            JSONArray array = (JSONArray) raw;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new DataSnapshot(String.valueOf(i), array.opt(i), null).getValue());
            }
            return list;
        }
        if (raw instanceof JSONArray || isIndexed(children)) {
            ArrayList<Object> list = new ArrayList<>();
            for (DataSnapshot child : children) {
                list.add(child.getValue());
            }
            return list;
        }
        // An ordered node keeps its order; LinkedHashMap is still a HashMap.
        HashMap<String, Object> map = orderByChild == null ? new HashMap<String, Object>()
                : new LinkedHashMap<String, Object>();
        for (DataSnapshot child : children) {
            map.put(child.key, child.getValue());
        }
        return map;
    }

    /** The children that hold a value, by key or, for an ordered query, by the ordering child's value. */
    public Iterable<DataSnapshot> getChildren() {
        return children();
    }

    private List<DataSnapshot> children() {
        List<DataSnapshot> list = new ArrayList<>();
        if (raw instanceof JSONObject) {
            JSONObject object = (JSONObject) raw;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String childKey = keys.next();
                Object value = object.opt(childKey);
                if (exists(value)) {
                    list.add(new DataSnapshot(childKey, value, null));
                }
            }
        } else if (raw instanceof JSONArray) {
            JSONArray array = (JSONArray) raw;
            for (int i = 0; i < array.length(); i++) {
                if (exists(array.opt(i))) {
                    list.add(new DataSnapshot(String.valueOf(i), array.opt(i), null));
                }
            }
        }
        Collections.sort(list, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                return compareKeys(a.key, b.key);
            }
        });
        if (orderByChild != null) {
            final List<String> orderPath = Arrays.asList(orderByChild.split("/"));
            // A stable sort: equal values stay in key order.
            Collections.sort(list, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    return compareValues(Query.nodeAt(a.raw, orderPath), Query.nodeAt(b.raw, orderPath));
                }
            });
        }
        return list;
    }

    private static boolean exists(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return false;
        }
        if (value instanceof JSONObject || value instanceof JSONArray) {
            return !new DataSnapshot(null, value, null).children().isEmpty();
        }
        return true;
    }

    private static Object scalar(Object value) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private static boolean isIndexed(List<DataSnapshot> children) {
        Set<String> keys = new HashSet<>();
        for (DataSnapshot child : children) {
            keys.add(child.key);
        }
        for (int i = 0; i < children.size(); i++) {
            if (!keys.contains(String.valueOf(i))) {
                return false;
            }
        }
        return true;
    }

    static boolean isIndex(String key) {
        // Keys of up to nine digits without a leading zero count as numbers here, so a ten-digit
        // key such as 1000000000 sorts as text, while the library sorts every key that parses as a
        // 32-bit integer numerically.
        return key.matches("0|[1-9][0-9]{0,8}");
    }

    /** Keys as Firebase orders them: whole-number keys first, numerically, then the others as text. */
    private static int compareKeys(String a, String b) {
        boolean aIndex = isIndex(a);
        boolean bIndex = isIndex(b);
        if (aIndex && bIndex) {
            return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
        }
        if (aIndex != bIndex) {
            return aIndex ? -1 : 1;
        }
        return a.compareTo(b);
    }

    /** Child values as Firebase orders them: missing, false, true, numbers, text, then objects. */
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (!exists(value)) {
            return 0;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
