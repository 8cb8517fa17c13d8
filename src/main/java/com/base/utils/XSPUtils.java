/*
 * Stores any object in one SharedPreferences file as a JSON envelope. "t" holds the runtime class
 * name and "v" the Gson tree. For a collection, "e" names the class of the first non-null element;
 * for a map, "k" and "e" name the classes from the first entry whose key and value are both
 * non-null. get rebuilds a Type from the envelope and lets Gson fill it, falling back to the
 * default on a missing key, a wrongly typed entry or any error. The nested ACache keeps JSON
 * objects and images as separate files under the cache directory.
 */
package com.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.base.XBase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 本地存储：任意值（基本类型、字符串、实体、List/Map）以 JSON 存入 SharedPreferences，
 * 连同它的类型（集合还有元素类型），取出时还原为存入时的类型；没有存过时返回默认值
 */
public class XSPUtils {

    private static final String NAME = "XSPUtils";
    private static final Gson gson = new Gson();
    /**
     * Created lazily by getaCache.
     */
    private static ACache aCache;

    private static SharedPreferences sp() {
        return XBase.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        // Storing null removes the key, so a later get returns its default.
        if (value == null) {
            delete(key);
            return;
        }
        try {
            JsonObject box = new JsonObject();
            box.addProperty("t", value.getClass().getName());
            if (value instanceof Collection) {
                // Only the first non-null element is recorded, so every element is read back as
                // that element's class.
                for (Object e : (Collection<?>) value) {
                    if (e != null) {
                        box.addProperty("e", e.getClass().getName());
                        break;
                    }
                }
            } else if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        box.addProperty("k", e.getKey().getClass().getName());
                        box.addProperty("e", e.getValue().getClass().getName());
                        break;
                    }
                }
            }
            box.add("v", gson.toJsonTree(value));
            // commit writes synchronously, so the value is on disk when put returns.
            sp().edit().putString(key, box.toString()).commit();
        } catch (Exception e) {
            Log.w(NAME, "put " + key + " failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        String raw;
        try {
            // A key holding a non-string value makes getString throw ClassCastException, which is
            // treated as not stored.
            raw = sp().getString(key, null);
        } catch (ClassCastException e) {
            return defaultValue;
        }
        if (raw == null) return defaultValue;
        try {
            JsonObject box = JsonParser.parseString(raw).getAsJsonObject();
            Type type = typeOf(box, defaultValue);
            Object value = gson.fromJson(box.get("v"), type);
            // A JSON null under "v" also yields the default.
            return value == null ? defaultValue : (T) value;
        } catch (Exception e) {
            Log.w(NAME, "get " + key + " failed", e);
            return defaultValue;
        }
    }

    public static void delete(String key) {
        sp().edit().remove(key).commit();
    }

    /** 文件缓存（接口数据、广告图） */
    public static ACache getaCache() {
        if (aCache == null) aCache = new ACache();
        return aCache;
    }

    private static Type typeOf(JsonObject box, Object defaultValue) throws ClassNotFoundException {
        Class<?> cls;
        try {
            // If the stored class cannot be found, the default value's class is used instead. With
            // a null default the exception reaches get, which returns that null default.
            cls = Class.forName(box.get("t").getAsString());
        } catch (ClassNotFoundException e) {
            if (defaultValue == null) throw e;
            cls = defaultValue.getClass();
        }
        boolean collection = Collection.class.isAssignableFrom(cls);
        boolean map = Map.class.isAssignableFrom(cls);
        // Collection or map classes with no public no-arg constructor, interfaces included, are
        // replaced: maps by LinkedHashMap, sets by HashSet and anything else by ArrayList. An
        // example is the list class from Arrays.asList.
        if ((collection || map) && !hasNoArgConstructor(cls)) {
            cls = map ? LinkedHashMap.class : Set.class.isAssignableFrom(cls) ? HashSet.class : ArrayList.class;
        }
        // Example: an ArrayList whose first element was a User becomes the Type ArrayList<User>.
        // An empty list has no "e", so it comes back as a raw ArrayList with generic JSON values.
        if (collection && box.has("e")) {
            return TypeToken.getParameterized(cls, Class.forName(box.get("e").getAsString())).getType();
        }
        if (map && box.has("k") && box.has("e")) {
            return TypeToken.getParameterized(cls, Class.forName(box.get("k").getAsString()),
                    Class.forName(box.get("e").getAsString())).getType();
        }
        return cls;
    }

    private static boolean hasNoArgConstructor(Class<?> cls) {
        try {
            // getConstructor only finds public constructors.
            cls.getConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** 以文件保存在 cacheDir/ACache 下的缓存 */
    public static class ACache {

        private File file(String key) {
            // The folder is created on demand, since the system may clear the cache directory.
            File dir = new File(XBase.getContext().getCacheDir(), "ACache");
            if (!dir.exists()) dir.mkdirs();
            try {
                // URL-encoding turns keys containing slashes or other characters into one flat
                // file name.
                return new File(dir, URLEncoder.encode(key, "UTF-8"));
            } catch (Exception e) {
                // Fallback name used only if encoding throws.
                return new File(dir, String.valueOf(key.hashCode()));
            }
        }

        public void put(String key, JSONObject value) {
            try {
                Files.write(file(key).toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Log.w(NAME, "cache " + key + " failed", e);
            }
        }

        public JSONObject getAsJSONObject(String key) {
            File f = file(key);
            // A missing file, or content that cannot be read or parsed, gives null.
            if (!f.exists()) return null;
            try {
                return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return null;
            }
        }

        public void put(String key, Drawable value) {
            Bitmap bitmap;
            if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
                bitmap = ((BitmapDrawable) value).getBitmap();
            } else {
                // Drawables with no backing bitmap are drawn onto a new ARGB_8888 bitmap at their
                // intrinsic size. A size of -1 or 0 is raised to 1 pixel.
                bitmap = Bitmap.createBitmap(Math.max(1, value.getIntrinsicWidth()),
                        Math.max(1, value.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                value.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                value.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream(file(key))) {
                // PNG ignores the quality argument, so the image is stored without loss.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                Log.w(NAME, "cache " + key + " failed", e);
            }
        }

        public Drawable getAsDrawable(String key) {
            File f = file(key);
            if (!f.exists()) return null;
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            // A file that fails to decode gives null rather than an empty drawable.
            return bitmap == null ? null : new BitmapDrawable(XBase.getContext().getResources(), bitmap);
        }
    }
}
