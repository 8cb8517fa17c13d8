package com.base.utils;

import com.afollestad.ason.Ason;
import com.afollestad.ason.AsonArray;

/**
 * 请求参数的 JSON 构建：getAson().put(k, v)...toString() / toAson()，getArray().add(ason).toString()
 * put 的值原样写入（null 写为 JSON null），不会抛出异常
 */
public class XAsonUtils {

    private final Ason ason = new Ason();

    public static XAsonUtils getAson() {
        return new XAsonUtils();
    }

    public static ArrayBuilder getArray() {
        return new ArrayBuilder();
    }

    public XAsonUtils put(String key, Object value) {
        ason.put(key, new Object[]{value});
        return this;
    }

    public Ason toAson() {
        return ason;
    }

    @Override
    public String toString() {
        return ason.toString();
    }

    public static class ArrayBuilder {

        private final AsonArray<Object> array = new AsonArray<>();

        public ArrayBuilder add(Object item) {
            array.add(item);
            return this;
        }

        public Object[] toArray() {
            return array.toList().toArray();
        }

        @Override
        public String toString() {
            return array.toString();
        }
    }
}
