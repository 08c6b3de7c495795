package com.bradalin.service;

import com.bradalin.cloudservice.ACObjectMarshaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The key/value object behind every request and reply. Values are strings, numbers, booleans,
 * byte arrays, lists and nested ACObjects.
 */
public class ACObject {
    private HashMap<String, Object> objects = new HashMap<>();

    public ACObject put(String key, Object value) {
        objects.put(key, value);
        return this;
    }

    /**
     * Appends a value to the list under key, making the list when there is none.
     */
    public ACObject add(String key, Object value) {
        List<Object> list = (List<Object>) objects.get(key);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(key, list);
        }
        list.add(value);
        return this;
    }

    public <T> T get(String key) {
        return (T) objects.get(key);
    }

    public void delete(String key) {
        objects.remove(key);
    }

    public Set<String> getKeys() {
        return objects.keySet();
    }

    public Map<String, Object> getObjects() {
        return objects;
    }

    public String getString(String key) {
        Object value = objects.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Numbers come as whatever type the sender used, and header fields as strings. A missing key
     * reads as 0.
     */
    public long getLong(String key) {
        Object value = objects.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : Long.parseLong(value.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public double getDouble(String key) {
        Object value = objects.get(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0 : Double.parseDouble(value.toString());
    }

    public boolean getBoolean(String key) {
        Object value = objects.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * A missing list reads as an empty one.
     */
    public <T> List<T> getList(String key) {
        List<T> list = (List<T>) objects.get(key);
        return list == null ? new ArrayList<T>() : list;
    }

    public ACObject getACObject(String key) {
        return (ACObject) objects.get(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ACObject && objects.equals(((ACObject) o).objects);
    }

    @Override
    public int hashCode() {
        return objects.hashCode();
    }

    @Override
    public String toString() {
        return new String(ACObjectMarshaller.marshal(this));
    }
}
