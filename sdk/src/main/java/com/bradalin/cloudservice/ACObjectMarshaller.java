/*
 * Converts ACObject trees to and from UTF-8 JSON bytes. marshal lets Gson write each ACObject as
 * the map from getObjects, and unmarshal parses the text and copies it back through fill and
 * toValue, which recurse into nested objects and arrays.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application/x-zc-object body of requests, replies and push frames: an ACObject as JSON.
 */
public class ACObjectMarshaller {
    /**
     * Registered for the type hierarchy, so subclasses and ACObjects nested in the map are written
     * the same way, as plain JSON objects.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(ACObject.class, (JsonSerializer<ACObject>) (src, type, context) -> context.serialize(src.getObjects()))
            .create();

    public static byte[] marshal(ACObject object) {
        return gson.toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    public static void unmarshal(ACObject into, byte[] data) throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
            // Only a top-level JSON object is accepted; an array or a bare value becomes an
            // IOException.
            if (!element.isJsonObject()) {
                throw new IOException("not an object");
            }
            fill(into, element.getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            // Gson's parse and type errors are wrapped so that callers catch a single IOException.
            throw new IOException(e);
        }
    }

    private static ACObject fill(ACObject into, JsonObject json) {
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Keys are put into the given object, so keys it already holds stay unless the JSON
            // overwrites them; a JSON null is put as null.
            into.put(entry.getKey(), toValue(entry.getValue()));
        }
        return into;
    }

    private static Object toValue(JsonElement element) {
        if (element.isJsonObject()) {
            return fill(new ACObject(), element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toValue(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            // Whole numbers come back as Long, others as Double.
            BigDecimal number = primitive.getAsBigDecimal();
            // For example, 3.0 strips to scale 0 and gives Long 3, 1E+3 has scale -3 and gives
            // Long 1000, and 2.5 gives Double 2.5.
            return number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        return primitive.getAsString();
    }
}
