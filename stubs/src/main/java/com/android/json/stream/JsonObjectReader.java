// Stand-in for com.android.json.stream.JsonObjectReader (outside library, not served anywhere): fills an object's
// fields from one JSON object read from a stream.
package com.android.json.stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class JsonObjectReader {
    private final InputStream in;
    private JsonObject object;

    public JsonObjectReader(InputStream in) {
        this.in = in;
    }

    /**
     * Sets each field of target (its superclasses' too) from the JSON key of the same name: numbers, strings and
     * booleans converted, nested objects built with their no-arg constructor, arrays from the component type.
     * Unknown keys and values of another shape are skipped. The stream is read once; later calls reuse it.
     */
    public void readObject(Object target) throws IOException {
        if (object == null) {
            try {
                object = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("not a JSON object", e);
            }
        }
        fill(target, object);
    }

    private static void fill(Object target, JsonObject json) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                JsonElement value = json.get(f.getName());
                if (value == null || Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                try {
                    Object v = convert(f.getType(), value);
                    if (v != null || !f.getType().isPrimitive()) {
                        f.setAccessible(true);
                        f.set(target, v);
                    }
                } catch (Exception e) {
                    // a value of another shape leaves the field as it was
                }
            }
        }
    }

    private static Object convert(Class<?> type, JsonElement v) throws Exception {
        if (v.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            return v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }
        if (type == int.class || type == Integer.class) {
            return v.getAsInt();
        }
        if (type == long.class || type == Long.class) {
            return v.getAsLong();
        }
        if (type == double.class || type == Double.class) {
            return v.getAsDouble();
        }
        if (type == float.class || type == Float.class) {
            return v.getAsFloat();
        }
        if (type == boolean.class || type == Boolean.class) {
            return v.getAsJsonPrimitive().isBoolean() ? v.getAsBoolean() : v.getAsInt() != 0;
        }
        if (type.isArray()) {
            JsonArray a = v.getAsJsonArray();
            Object array = Array.newInstance(type.getComponentType(), a.size());
            for (int i = 0; i < a.size(); i++) {
                Array.set(array, i, convert(type.getComponentType(), a.get(i)));
            }
            return array;
        }
        if (v.isJsonObject() && !Map.class.isAssignableFrom(type)) {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object nested = ctor.newInstance();
            fill(nested, v.getAsJsonObject());
            return nested;
        }
        throw new IllegalArgumentException();
    }
}
