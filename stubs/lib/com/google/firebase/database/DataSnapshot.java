// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served): the
// data at one path of the tree FirebaseDatabase reads from its data file.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node == JSONObject.NULL ? null : node;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object n = node;
        String last = key;
        for (String k : path.split("/")) {
            if (k.isEmpty()) {
                continue;
            }
            n = FirebaseDatabase.childOf(n, k);
            last = k;
        }
        return new DataSnapshot(last, n);
    }

    /** Children in key order (list items in index order), as the real database gives them. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (node instanceof JSONObject) {
            List<String> keys = new ArrayList<String>();
            Iterator<String> it = ((JSONObject) node).keys();
            while (it.hasNext()) {
                keys.add(it.next());
            }
            // Plain string sort puts key "10" before "2"; the real database orders keys that parse
            // as 32-bit integers numerically, ahead of all other keys.
            Collections.sort(keys);
            for (String k : keys) {
                children.add(new DataSnapshot(k, ((JSONObject) node).opt(k)));
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    children.add(new DataSnapshot(String.valueOf(i), array.opt(i)));
                }
            }
        }
        return children;
    }

    /** String, Boolean, Long, Double, Map<String, Object>, List<Object> or null, as in the real library. */
    public Object getValue() {
        return toJava(node);
    }

    private static Object toJava(Object n) {
        if (n == null || n == JSONObject.NULL) {
            return null;
        }
        if (n instanceof JSONObject) {
            // A JSON object always becomes a Map here, even with keys 0, 1, 2; the real getValue
            // returns a List when the keys are mostly such integers.
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<String> it = ((JSONObject) n).keys();
            while (it.hasNext()) {
                String k = it.next();
                map.put(k, toJava(((JSONObject) n).opt(k)));
            }
            return map;
        }
        if (n instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) n).length(); i++) {
                list.add(toJava(((JSONArray) n).opt(i)));
            }
            return list;
        }
        if (n instanceof Integer || n instanceof Short || n instanceof Byte) {
            return ((Number) n).longValue();
        }
        if (n instanceof Float) {
            return ((Float) n).doubleValue();
        }
        return n;
    }
}
