package com.bradalin.service;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * The content of a KLV device message: values under one-byte keys, kept in insertion order.
 */
public class ACKLVObject {
    private LinkedHashMap<Integer, Object> objects = new LinkedHashMap<>();

    public ACKLVObject put(int key, Object value) {
        objects.put(key, value);
        return this;
    }

    public <T> T get(int key) {
        return (T) objects.get(key);
    }

    public Set<Integer> getKeys() {
        return objects.keySet();
    }

    @Override
    public String toString() {
        return "ACKLVObject" + objects;
    }
}
