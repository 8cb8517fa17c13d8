// Stand-in for the unserved Ason (com.afollestad:ason): only the members this app calls, over org.json.
package com.afollestad.ason;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Ason {

    final JSONObject json;

    public Ason() {
        json = new JSONObject();
    }

    public Ason(String text) {
        try {
            json = text == null || text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON object: " + text, e);
        }
    }

    public Ason(JSONObject json) {
        this.json = json;
    }

    /** One value is stored as it is; several (Kotlin `*array`) become a JSON array. */
    @SafeVarargs
    public final <T> Ason put(String key, T... values) {
        Object value;
        if (values == null) {
            value = JSONObject.NULL;
        } else if (values.length == 1) {
            value = wrap(values[0]);
        } else {
            JSONArray array = new JSONArray();
            for (T v : values) array.put(wrap(v));
            value = array;
        }
        try {
            // The key is stored as one literal name in this stub, unlike Ason, which reads dots in
            // a key as a path and puts the value into nested objects, creating them as needed.
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The value as read: objects as Ason, arrays as AsonArray, JSON null or a missing key as null. */
    public <T> T get(String key) {
        // The key is looked up as one literal name, so a dotted key reads nothing nested here,
        // unlike Ason, which follows the dots as a path through nested objects.
        return (T) unwrap(json.opt(key));
    }

    /** The value converted to the default's type; the default when missing, null or not convertible. */
    public <T> T get(String key, T defaultValue) {
        // The key is looked up literally here as well; Ason would follow a dotted key into nested
        // objects.
        Object raw = json.opt(key);
        if (raw == null || raw == JSONObject.NULL) return defaultValue;
        if (defaultValue == null) return (T) unwrap(raw);
        try {
            return (T) convert(raw, defaultValue.getClass());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public String getString(String key) {
        return (String) convert(json.opt(key), String.class);
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public int getInt(String key) {
        return get(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return get(key, defaultValue);
    }

    public long getLong(String key) {
        return get(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return get(key, defaultValue);
    }

    public double getDouble(String key) {
        return get(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        return get(key, defaultValue);
    }

    public boolean getBool(String key) {
        return get(key, false);
    }

    public boolean getBool(String key, boolean defaultValue) {
        return get(key, defaultValue);
    }

    /** An array value comes back as an Ason whose text is the array's (the HTTP helpers read lists so). */
    public Ason getJsonObject(String key) {
        final Object raw = json.opt(key);
        if (!(raw instanceof JSONArray)) return (Ason) convert(raw, Ason.class);
        return new Ason() {
            @Override
            public String toString() {
                return raw.toString();
            }
        };
    }

    /** Without a type argument (Kotlin) the elements are taken as Ason objects. */
    public AsonArray<Ason> getJsonArray(String key) {
        return getJsonArray((CharSequence) key);
    }

    public <T> AsonArray<T> getJsonArray(CharSequence key) {
        Object raw = json.opt(key.toString());
        if (raw == null || raw == JSONObject.NULL) return null;
        return (AsonArray<T>) convert(raw, AsonArray.class);
    }

    public int size() {
        return json.length();
    }

    public JSONObject toStockJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    // ---------------------------------------------------------------- (de)serializing

    public static <T> T deserialize(Ason ason, Class<T> cls) {
        return ason == null ? null : (T) convert(ason.json, cls);
    }

    public static <T> List<T> deserializeList(AsonArray<Ason> array, Class<T> cls) {
        return deserializeList((Object) array, cls);
    }

    /** Also takes JSON text and arrays of other or unknown element type (Kotlin AsonArray<Any>, AsonArray<*>). */
    public static <T> List<T> deserializeList(Object items, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (items instanceof String) items = new AsonArray<Ason>((String) items);
        if (items == null) return list;
        for (Object item : (Iterable<?>) items) list.add((T) convert(wrap(item), cls));
        return list;
    }

    public static Ason serialize(Object bean) {
        if (bean == null) return null;
        Object wrapped = wrap(bean);
        if (wrapped instanceof JSONObject) return new Ason((JSONObject) wrapped);
        throw new IllegalArgumentException("Not an object: " + bean.getClass());
    }

    // ---------------------------------------------------------------- conversions

    /** Java value to what org.json stores. */
    static Object wrap(Object v) {
        if (v == null) return JSONObject.NULL;
        if (v instanceof Ason) return ((Ason) v).json;
        if (v instanceof AsonArray) return ((AsonArray) v).array;
        if (v instanceof JSONObject || v instanceof JSONArray || v instanceof String
                || v instanceof Number || v instanceof Boolean || v == JSONObject.NULL) return v;
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Collection || v.getClass().isArray()) {
            JSONArray array = new JSONArray();
            if (v instanceof Collection) {
                for (Object o : (Collection) v) array.put(wrap(o));
            } else {
                for (int i = 0; i < Array.getLength(v); i++) array.put(wrap(Array.get(v, i)));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        try {
            if (v instanceof Map) {
                for (Map.Entry e : ((Map<?, ?>) v).entrySet()) object.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                return object;
            }
            for (Field f : fields(v.getClass())) {
                Object value = f.get(v);
                if (value != null) object.put(f.getName(), wrap(value));
            }
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** org.json value to what callers read. */
    static Object unwrap(Object raw) {
        if (raw == null || raw == JSONObject.NULL) return null;
        if (raw instanceof JSONObject) return new Ason((JSONObject) raw);
        if (raw instanceof JSONArray) return new AsonArray<>((JSONArray) raw);
        return raw;
    }

    /** org.json value to the given type; throws when it can't be. */
    static Object convert(Object raw, Type type) {
        if (raw == null || raw == JSONObject.NULL) return null;
        Class<?> cls = rawClass(type);
        if (cls == Object.class) return unwrap(raw);
        if (cls == String.class || cls == CharSequence.class) return raw.toString();
        if (cls == Integer.class || cls == int.class) return number(raw).intValue();
        if (cls == Long.class || cls == long.class) return number(raw).longValue();
        if (cls == Double.class || cls == double.class) return number(raw).doubleValue();
        if (cls == Float.class || cls == float.class) return number(raw).floatValue();
        if (cls == Short.class || cls == short.class) return number(raw).shortValue();
        if (cls == Number.class) return number(raw);
        if (cls == Boolean.class || cls == boolean.class) {
            if (raw instanceof Boolean) return raw;
            if (raw instanceof Number) return ((Number) raw).doubleValue() != 0;
            String s = raw.toString().trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
            if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
            throw new IllegalArgumentException("Not a boolean: " + s);
        }
        if (raw instanceof String && !cls.isInstance(raw)) raw = parse((String) raw);
        if (cls == JSONObject.class || cls == JSONArray.class) return cls.cast(raw);
        if (cls == Ason.class) return new Ason((JSONObject) raw);
        if (cls == AsonArray.class) return new AsonArray<>((JSONArray) raw);
        if (cls.isArray() || Collection.class.isAssignableFrom(cls)) {
            JSONArray array = (JSONArray) raw;
            Type element = cls.isArray() ? cls.getComponentType()
                    : type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0]
                    : Object.class;
            if (type instanceof GenericArrayType) element = ((GenericArrayType) type).getGenericComponentType();
            Object[] items = new Object[array.length()];
            for (int i = 0; i < items.length; i++) items[i] = convert(array.opt(i), element);
            if (cls.isArray()) {
                Object out = Array.newInstance(cls.getComponentType(), items.length);
                for (int i = 0; i < items.length; i++) if (items[i] != null) Array.set(out, i, items[i]);
                return out;
            }
            List<Object> list = new ArrayList<>();
            for (Object o : items) list.add(o);
            return list;
        }
        Object unwrapped = unwrap(raw);
        if (cls.isInstance(unwrapped)) return unwrapped;
        return bean((JSONObject) raw, cls);
    }

    private static Object bean(JSONObject source, Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Field f : fields(cls)) {
                Object raw = source.opt(f.getName());
                if (raw == null || raw == JSONObject.NULL) continue;
                try {
                    f.set(bean, convert(raw, f.getGenericType()));
                } catch (RuntimeException ignored) {
                    // a value of another shape than the field: the field keeps its default
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot build " + cls.getName(), e);
        }
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof GenericArrayType)
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        return Object.class;
    }

    private static Number number(Object raw) {
        if (raw instanceof Number) return (Number) raw;
        if (raw instanceof Boolean) return (Boolean) raw ? 1 : 0;
        String s = raw.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return Double.parseDouble(s);
        }
    }

    private static Object parse(String text) {
        try {
            String t = text.trim();
            if (t.startsWith("{")) return new JSONObject(t);
            if (t.startsWith("[")) return new JSONArray(t);
        } catch (JSONException ignored) {
            // not JSON text: reported below
        }
        throw new IllegalArgumentException("Not JSON: " + text);
    }
}
