/*
 * Keeps one process-wide wrapper around the default SharedPreferences. Each put writes through the
 * single shared editor and commits synchronously, returning whether the write reached storage;
 * each get returns the caller's default when the key is absent.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class help do put/get in SharedPreferences
 */
public class PrefsHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static PrefsHelper instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PrefsHelper() {
    }

    private PrefsHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is kept and reused by every put, so each commit also writes any other pending
        // edits made on it.
        editor = prefs.edit();
    }

    /**
     * 获取prefs helper
     */
    public synchronized static PrefsHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; contexts passed on later calls are ignored.
            instance = new PrefsHelper(context);
        }
        return instance;
    }

    /**
     * 保存int值
     */
    public boolean putInt(String key, int value) {
        editor.putInt(key, value);
        // commit blocks until the write finishes and returns false if it failed.
        return editor.commit();
    }

    /**
     * 保存String值
     */
    public boolean putString(String key, String value) {
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 保存boolean值
     */
    public boolean putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获取int值
     */
    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    /**
     * 获取String值
     */
    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    /**
     * 获取boolean值
     */
    public boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

}
