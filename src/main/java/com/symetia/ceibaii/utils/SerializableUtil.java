/*
 * Round-trips objects through Java serialization and Base64 text so they can be kept as preference
 * strings. list2String and string2List are the same calls for lists, with the read side cast
 * unchecked to the caller's element type. Every failure on reading, including an unknown class or
 * malformed Base64, surfaces as IOException.
 */
package com.symetia.ceibaii.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Turns objects into Base64 text of their Java serialization and back, for the preferences. An
 * empty text (nothing stored yet) throws an IOException like any unreadable one.
 */
public class SerializableUtil {

    public static String obj2Str(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the object stream flushes its buffered data into bytes before the array is taken
        // below.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static Object str2Obj(String str) throws IOException {
        if (str == null || str.isEmpty()) {
            throw new IOException("nothing stored");
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (ClassNotFoundException | IllegalArgumentException e) {
            // Wrapping keeps IOException the single exception callers handle, whether the class is
            // missing or the Base64 is malformed.
            throw new IOException(e);
        }
    }

    public static String list2String(List<?> list) throws IOException {
        return obj2Str(list);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> string2List(String str) throws IOException {
        // The cast checks only that the result is a List; a wrong element type shows up later,
        // where an element is used.
        return (List<T>) str2Obj(str);
    }
}
