package com.drabeza.wp.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.drabeza.wp.FreeZone;

import java.lang.reflect.Type;

/**
 * Values of any type, kept as Gson JSON in the "FREEZONE" SharedPreferences file.
 */
public class LocalCache {

    private static final LocalCache INSTANCE = new LocalCache();

    private final Gson gson = new Gson();

    private LocalCache() {
    }

    public static LocalCache get() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return FreeZone.getInstance().getSharedPreferences(PreferenceKey.APP_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }

    public <T> T peekField(String key, Class<T> clazz, T defaultValue) {
        return peekField(key, (Type) clazz, defaultValue);
    }

    public <T> T peekField(String key, Type type, T defaultValue) {
        String json = preferences().getString(key, null);
        return json == null ? defaultValue : gson.<T>fromJson(json, type);
    }

    public void updateField(String key, Object value) {
        preferences().edit().putString(key, gson.toJson(value)).commit();
    }

    public void remove(String key) {
        preferences().edit().remove(key).commit();
    }
}
