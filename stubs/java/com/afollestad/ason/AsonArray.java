// Stand-in for the unserved Ason (com.afollestad:ason) JSON arrays: only the members this app calls, over org.json.
package com.afollestad.ason;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Elements read back as Ason (objects), AsonArray (arrays) or plain values. */
@SuppressWarnings("unchecked")
public class AsonArray<T> implements Iterable<T> {

    final JSONArray array;

    public AsonArray() {
        array = new JSONArray();
    }

    public AsonArray(String text) {
        try {
            array = text == null || text.trim().isEmpty() ? new JSONArray() : new JSONArray(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON array: " + text, e);
        }
    }

    AsonArray(JSONArray array) {
        this.array = array;
    }

    @SafeVarargs
    public final AsonArray<T> add(T... values) {
        if (values == null) {
            array.put(Ason.wrap(null));
        } else {
            for (T v : values) array.put(Ason.wrap(v));
        }
        return this;
    }

    public T get(int index) {
        return (T) Ason.unwrap(array.opt(index));
    }

    public Ason getJsonObject(int index) {
        return (Ason) Ason.convert(array.opt(index), Ason.class);
    }

    public int size() {
        return array.length();
    }

    public List<T> toList() {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(get(i));
        return list;
    }

    @Override
    public Iterator<T> iterator() {
        return toList().iterator();
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
