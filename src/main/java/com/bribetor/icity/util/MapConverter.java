/*
 * Wraps a caller-supplied map with string keys and reads its values back as typed objects, mostly
 * by parsing each value's toString() text. The map is held by reference. Writes through
 * setParameter or setParameters reach whoever else holds the map, and their writes are seen here.
 */
package com.bribetor.icity.util;

import java.util.List;
import java.util.Map;

public class MapConverter<T> {
    /**
     * Must be a non-null map before any getter or setter runs, because every method except getData
     * and setData dereferences it directly.
     */
    private Map<String, T> data = null;

    public MapConverter(Map<String, T> data) {
        this.data = data;
    }

    public void setParameter(String key, T value) {
        this.data.put(key, value);
    }

    public void setParameters(Map<String, T> parameters) {
        this.data.putAll(parameters);
    }

    /**
     * 获取参数
     *
     * @param key
     * @return Object
     */
    public Object getParameter(String key) {
        return this.data.get(key);
    }

    /**
     * 获取参数，不存在或为null时返回默认值
     *
     * @param key
     * @param defaultValue
     * @return Object
     */
    public Object getParameter(String key, Object defaultValue) {
        // A key that is present but mapped to null also yields defaultValue; for example, {a=null}
        // with default 5 returns 5.
        return this.data.containsKey(key) && this.data.get(key) != null ? this.data.get(key) : defaultValue;
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Integer
     */
    public Integer getInteger(String key) {
        Object o = this.getParameter(key);
        // Parses text, so Integer 42 and the String "42" both give 42, while "4.5" or "abc" throws
        // NumberFormatException. A missing key or a null value returns null.
        return o == null ? null : Integer.parseInt(o.toString());
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Long
     */
    public Long getLong(String key) {
        Object o = this.getParameter(key);
        return o == null ? null : Long.parseLong(o.toString());
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Float
     */
    public Float getFloat(String key) {
        Object o = this.getParameter(key);
        return o == null ? null : Float.parseFloat(o.toString());
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Double
     */
    public Double getDouble(String key) {
        Object o = this.getParameter(key);
        return o == null ? null : Double.parseDouble(o.toString());
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Byte
     */
    public Byte getByte(String key) {
        Object o = this.getParameter(key);
        // The byte range is -128 to 127, so a stored "300" throws NumberFormatException here.
        return o == null ? null : Byte.parseByte(o.toString());
    }

    public String getString(String key) {
        Object o = this.getParameter(key);
        return o == null ? null : o.toString();
    }

    /**
     * 获取指定类型参数，转型不成功会抛出转型异常
     *
     * @param key
     * @return Map
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getMap(String key) {
        // Only casts: a value that is not a Map throws ClassCastException, and the key and value
        // types inside it are not checked.
        return (Map<String, String>) ((Object) ((this.getParameter(key) == null) ? null : ((Map<?, ?>) this
                .getParameter(key))));
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, String>> getList(String key) {
        return (List<Map<String, String>>) ((Object) ((this.getParameter(key) == null) ? null : ((List<?>) this
                .getParameter(key))));
    }

    public Map<String, T> getData() {
        return this.data;
    }

    public void setData(Map<String, T> data) {
        this.data = data;
    }
}
