/*
 * Static helpers sharing one Gson instance. json2List parses a JSONArray element by element.
 * castList and castMap copy an untyped object into a typed collection, failing on the first
 * element of the wrong class.
 */
package com.symetia.ceibaii.utils;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON arrays to typed lists (Gson), and checked casts of values read back from a Bundle.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Each element of the array is mapped to clazz by Gson.
     */
    public static <T> List<T> json2List(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is turned back into text and parsed again. A JSONObject.NULL element
            // becomes the text null, which Gson maps to a null entry.
            list.add(GSON.fromJson(String.valueOf(array.opt(i)), clazz));
        }
        return list;
    }

    /**
     * A list holding the elements of obj cast to clazz; empty when obj is not a list.
     */
    public static <T> List<T> castList(Object obj, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (obj instanceof List<?>) {
            for (Object o : (List<?>) obj) {
                // clazz.cast throws ClassCastException on the first mismatched element, so no
                // partly checked list is returned; null elements pass through as null.
                list.add(clazz.cast(o));
            }
        }
        return list;
    }

    /**
     * A map (in obj's order) holding the entries of obj cast to the key and value classes; empty
     * when obj is not a map.
     */
    public static <K, V> Map<K, V> castMap(Object obj, Class<K> keyClazz, Class<V> valueClazz) {
        Map<K, V> map = new LinkedHashMap<>();
        if (obj instanceof Map<?, ?>) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                // Each key and each value is checked the same way; null keys or values pass as
                // null.
                map.put(keyClazz.cast(entry.getKey()), valueClazz.cast(entry.getValue()));
            }
        }
        return map;
    }
}
