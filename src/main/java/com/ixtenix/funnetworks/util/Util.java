package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Util {

    /**
     * The company backend: SharedPreferences "O7SDK", key "backendUrl".
     */
    private static final String BACKEND_URL_DEFAULT = "https://o7.backend.example";

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Resolves path (e.g. "grid") against the backend URL setting; an absolute URL stays as it is.
     */
    public static String getBackendUrl(Context context, String path) throws MalformedURLException {
        String backendUrl = context.getSharedPreferences("O7SDK", Context.MODE_PRIVATE)
                .getString("backendUrl", BACKEND_URL_DEFAULT);
        return new URL(new URL(backendUrl + "/"), path).toString();
    }

    /**
     * Returns the contents of the named file in the app's files folder, or null when there is none.
     */
    public static String retrieveData(Context context, String name) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = new FileInputStream(file);
        try {
            return streamToString(in);
        } finally {
            in.close();
        }
    }

    /**
     * Writes data to the named file in the app's files folder; null deletes the file.
     */
    public static void saveData(Context context, String name, String data) throws IOException {
        File file = new File(context.getFilesDir(), name);
        if (data == null) {
            file.delete();
            return;
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    /**
     * Reads the stream to its end as UTF-8; a null stream gives "".
     */
    public static String streamToString(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Makes a type from JSON: its public fields are filled by name (nested objects, arrays of
     * objects or strings, numbers, booleans); fields that the JSON lacks keep their defaults.
     */
    public static <T> T JSONStringToObj(String json, Class<T> type) throws Exception {
        return fill(new JSONObject(json), type);
    }

    private static <T> T fill(JSONObject json, Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T obj = constructor.newInstance();
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            field.set(obj, toValue(json.get(field.getName()), field.getType()));
        }
        return obj;
    }

    private static Object toValue(Object json, Class<?> type) throws Exception {
        if (type.isArray()) {
            JSONArray array = (JSONArray) json;
            Object values = Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(values, i, toValue(array.get(i), type.getComponentType()));
            }
            return values;
        }
        if (type == String.class) {
            return String.valueOf(json);
        }
        if (type == boolean.class || type == Boolean.class) {
            return json;
        }
        if (type == int.class || type == Integer.class) {
            return ((Number) json).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) json).longValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) json).floatValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) json).doubleValue();
        }
        return fill((JSONObject) json, type);
    }
}
