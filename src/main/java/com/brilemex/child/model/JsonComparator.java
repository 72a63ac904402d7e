/*
 * Orders JSONArrays by the date string stored under the given key in each array's first object,
 * compared as plain strings.
 */
package com.brilemex.child.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;

/**
 * 按日期排序 JSONArray 列表：比较每个 JSONArray 第一个对象中 key 对应的日期值。
 */
public class JsonComparator implements Comparator<JSONArray> {

    private String mKey;

    public JsonComparator(String key) {
        mKey = key;
    }

    @Override
    public int compare(JSONArray lhs, JSONArray rhs) {
        return dateOf(lhs).compareTo(dateOf(rhs));
    }

    /**
     * A null array, an array with no object at index 0, or a missing key yields "", which sorts
     * before any non-empty date.
     */
    private String dateOf(JSONArray array) {
        JSONObject first = array == null ? null : array.optJSONObject(0);
        return first == null ? "" : first.optString(mKey, "");
    }
}
