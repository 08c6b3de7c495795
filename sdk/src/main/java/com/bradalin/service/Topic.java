/*
 * Topic is a value object naming a notification channel by sub-domain, type and JSON key, with
 * equality and hashing over all three and sub-domain allowed to be null. Types beginning with the
 * reserved prefix are for internal use, and customTopic rejects them before building a topic.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Objects;

/**
 * Topic identifies a notification channel by sub-domain, type and key
 *
 */
public class Topic {

    private static final String PREFIX = "zc-";
    public static final String PROPERTY = PREFIX + "property";
    public static final String STATUS = PREFIX + "status";
    static final String WARNING = PREFIX + "warning";
    public static final String CLASS = PREFIX + "class";

    /**
     * Transient, so Gson serialization leaves it out, yet equals and hashCode still compare it.
     */
    public final transient String subDomain;
    private final String type;
    private final JsonElement key;

    Topic(String subDomain, String type, JsonElement key) {
        this.subDomain = subDomain;
        this.type = type;
        this.key = key;
    }

    Topic(String subDomain, String type, String key) {
        // The string key becomes a JSON primitive, so it equals a topic built from the same
        // JsonElement.
        this(subDomain, type, new Gson().toJsonTree(key));
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Topic topic = (Topic) o;

        if (!Objects.equals(subDomain, topic.subDomain)) return false;
        // Type and key must be non-null, or this throws NullPointerException.
        if (!type.equals(topic.type)) return false;
        return key.equals(topic.key);

    }

    @Override
    public int hashCode() {
        int result = subDomain != null ? subDomain.hashCode() : 0;
        result = 31 * result + type.hashCode();
        result = 31 * result + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key=" + key +
                '}';
    }

    public static Topic customTopic(String subDomain, String type, String key) {
        if (isPreserved(type)) {
            throw new IllegalArgumentException("Type \"" + type + "\" preserved for internal use");
        }
        return new Topic(subDomain, type, key);
    }

    public static boolean isPreserved(String type) {
        // Lower-casing first makes "ZC-Status" count as reserved too.
        return type.toLowerCase().startsWith(PREFIX);
    }
}
