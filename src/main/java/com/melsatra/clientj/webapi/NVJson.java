/*
 * Converts objects with public instance fields to org.json objects and back by reflection, and
 * moves JSON bodies over an HttpURLConnection. toJson and fromJson walk a class's public fields
 * and hand each value to toJsonValue or fromJsonValue, which recurse into nested objects and
 * lists. write and read handle the request and response bytes as UTF-8. No state is kept between
 * calls, so the methods need no call order.
 */
package com.melsatra.clientj.webapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the REST pojos (public fields of strings, numbers, booleans, enums, pojos and lists of them)
 * to JSON objects and back. Null fields are left out; absent keys leave the field as constructed.
 * Also writes a JSON request body and reads a response body for the app's HTTP clients.
 */
public class NVJson {

    public static void write(HttpURLConnection conn, JSONObject body) throws IOException {
        // Output must be enabled and the header set before getOutputStream, because opening the
        // body stream connects and fixes the request headers.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.toString().getBytes("UTF-8"));
        } finally {
            // Closing the stream ends the body; the caller reads the response code only
            // afterwards.
            out.close();
        }
    }

    /** The whole stream as UTF-8 text, "" for no stream. */
    public static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is appended.
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            // Decoding all bytes at once keeps intact a multi-byte character that falls across two
            // chunks.
            return bytes.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails, so callers need not close it.
            in.close();
        }
    }

    public static JSONObject toJson(Object pojo) throws JSONException {
        JSONObject json = new JSONObject();
        // getFields also yields inherited public fields; static ones are skipped so class
        // constants are never written as keys.
        for (Field field : pojo.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = get(field, pojo);
            // Null references are left out, but primitive fields are boxed and always present, so
            // an int field holding 0 is written as 0.
            if (value != null) {
                json.put(field.getName(), toJsonValue(value));
            }
        }
        return json;
    }

    public static <T> T fromJson(JSONObject json, Class<T> type) throws JSONException {
        try {
            // The class needs an accessible no-argument constructor; if it has none, the
            // reflection failure becomes the IllegalStateException below.
            T pojo = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getFields()) {
                // A missing key or a JSON null leaves the constructed value in place, such as 0
                // for an int or null for a reference.
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName()) && !json.isNull(field.getName())) {
                    field.set(pojo, fromJsonValue(json.get(field.getName()), field.getGenericType()));
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            // Unchecked, so it is not a JSONException and escapes handlers that catch only that.
            throw new IllegalStateException("not a REST pojo: " + type, e);
        }
    }

    private static Object toJsonValue(Object value) throws JSONException {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            // An enum is written by constant name, so WPA2 becomes "WPA2"; fromJsonValue reads it
            // back with Enum.valueOf, which needs the exact spelling.
            return ((Enum<?>) value).name();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Any other value is treated as a nested pojo and written through its own public fields.
        return toJson(value);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object fromJsonValue(Object value, Type type) throws JSONException {
        if (type instanceof ParameterizedType) {
            // Every parameterized field type is read as a list of its first type argument, and the
            // value must be a JSONArray or the cast fails.
            Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i), itemType));
            }
            return list;
        }
        Class<?> c = (Class<?>) type;
        if (c == String.class) {
            // toString accepts any JSON value, so a number 5 read into a String field becomes "5".
            return value.toString();
        }
        if (c == Long.class || c == long.class) {
            // Any JSON number is accepted; a fractional one truncates, so 2.7 becomes 2.
            return ((Number) value).longValue();
        }
        if (c == Integer.class || c == int.class) {
            return ((Number) value).intValue();
        }
        if (c == Boolean.class || c == boolean.class) {
            // The value must already be a JSON boolean; the string "true" fails this cast.
            return (Boolean) value;
        }
        if (c.isEnum()) {
            return Enum.valueOf((Class<Enum>) c, value.toString());
        }
        // Other types are read as nested objects by recursing into fromJson.
        return fromJson((JSONObject) value, c);
    }

    /**
     * Turns the checked reflection failure into an unchecked one so toJson's loop needs no try
     * block.
     */
    private static Object get(Field field, Object pojo) {
        try {
            return field.get(pojo);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
