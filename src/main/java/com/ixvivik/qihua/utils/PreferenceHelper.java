/*
 * Provides static read, write and remove helpers over the app's default SharedPreferences, plus
 * change-listener registration. Each call fetches the preferences again from the application
 * instance, so no state is held here. Writes use commit(), so they are synchronous.
 */
package com.ixvivik.qihua.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixvivik.qihua.QIhuaAPP;

public class PreferenceHelper {

    /**
     * Shared key names for values stored through these helpers.
     */
    public static final String CONTACTVERSION = "contact_version";
    public static final String FIRST_ENTER = "first_enter";
    public static final String VOICE_VOLUME = "VOICE_VOLUME";

    /**
     * Returns defaultValue when the key is absent.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        return p.getBoolean(key, defaultValue);
    }



    public static void putBoolean(String key, boolean value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        SharedPreferences.Editor editor = p.edit();
        editor.putBoolean(key, value);
        // commit() blocks until the value is written; calling this on the UI thread does disk I/O
        // there.
        editor.commit();
    }


    /**
     * Like the other getters, this returns the supplied default when the key is absent.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());

        return p.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(key, value);
        editor.commit();
    }


    public static long getLong(String key, long defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());

        return p.getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        SharedPreferences.Editor editor = p.edit();
        editor.putLong(key, value);
        editor.commit();
    }


    public static String getString(String key, String defaultValue) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());

        return p.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Deleting the key makes the getters fall back to their defaults.
     */
    public static void remove(String key) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());
        SharedPreferences.Editor editor = p.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Exceptions are only printed, so the caller gets no sign that registration failed. The
     * listener is called for changes made through any of the put/remove helpers here, since they
     * share the same default preferences.
     */
    public static void registerOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());

            p.registerOnSharedPreferenceChangeListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Pass the same listener instance that was registered; any exception is only printed.
     */
    public static void unregisterOnPrefChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(QIhuaAPP.getInstance());

            p.unregisterOnSharedPreferenceChangeListener(listener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
