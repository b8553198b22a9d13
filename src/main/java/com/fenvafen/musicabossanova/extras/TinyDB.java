/*
 * Wraps the default SharedPreferences with typed getters and setters. Every put goes through
 * apply, which updates the in-memory values at once, so a following get already sees the new value
 * while the disk write happens later. Lists of objects go to and from JSON strings through Gson.
 */
package com.fenvafen.musicabossanova.extras;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Typed access to the app's default SharedPreferences. Lists of objects are kept as JSON.
 */
public class TinyDB {

    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns an empty list when the key is absent.
     */
    public <T> ArrayList<T> getListObject(String key, Class<T> type) {
        // TypeToken.getParameterized builds the type ArrayList of type, so elements come back as
        // that class rather than as maps; Gson may return null, hence the fallback below.
        ArrayList<T> list = new Gson().fromJson(getString(key), TypeToken.getParameterized(ArrayList.class, type).getType());
        return list == null ? new ArrayList<T>() : list;
    }

    public void putListObject(String key, ArrayList<?> list) {
        putString(key, new Gson().toJson(list));
    }
}
