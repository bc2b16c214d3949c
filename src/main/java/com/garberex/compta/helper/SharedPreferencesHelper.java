package com.garberex.compta.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garberex.compta.MyApplication;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers over one preferences file private to this app. Every accessor reloads the handle
 * first, so mSharedPreferences is always set before it is read.
 */
public class SharedPreferencesHelper {
    private static final String PREFS_NAME = "MyPrefsFile";
    private static final String PICS_JSON = "pics_json";
    private static SharedPreferences mSharedPreferences;

    public static HashMap<String, String> getSavedPicturesMap() {

        Gson gson = new Gson();
        // Returns null when nothing has been saved, unlike getPicsJson, which has a non-null
        // default.
        String picsMapJson = getString(PICS_JSON,  null);
        if(picsMapJson != null) {
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a HashMap of
            // String to String.
            Type typeOfMap = new TypeToken<HashMap<String, String>>() {
            }.getType();
            return gson.fromJson(picsMapJson, typeOfMap);
        }
        return null;
    }

    public static void setPicsJson(Map<String, String> picturesNamesMap) {

        Gson gson = new Gson();
        // The whole map is written as one JSON value and replaces the previous one.
        String picsMapJson = gson.toJson(picturesNamesMap);

        setString(PICS_JSON, picsMapJson);
    }

    /**
     * Get Shared Preferences
     */

    private static void getMySharedPreferences(){
        Context ctx= MyApplication.getAppContext();
        mSharedPreferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Set Shared Preference Boolean
     * @param sPref key to store the value under
     * @param bValue value to store
     */
    private static void setBoolean(String sPref, boolean bValue) {

        getMySharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(sPref, bValue);
        // apply() writes to disk in the background, but later reads in this process see the new
        // value at once.
        editor.apply();
    }
    /**
     * Get Shared Preference Boolean
     * @param sPref key to get from shared preferences
     * @param bValue default boolean value if not already set
     * @return Boolean
     */
    private static boolean getBoolean(String sPref, boolean bValue) {
        getMySharedPreferences();
        return mSharedPreferences.getBoolean(sPref, bValue);

    }

    /**
     * Set Double, stored as the raw bits of a long
     * @param sPref key to store the value under
     * @param dValue value to store
     */
    private static void setDouble(String sPref, double dValue) {
        getMySharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Preferences have no double type, so the exact bit pattern is kept in a long. For
        // example, 1.0 is stored as 0x3FF0000000000000 and reads back unchanged.
        editor.putLong(sPref, Double.doubleToRawLongBits(dValue));
        editor.apply();
    }

    /**
     * Get Double
     * @param sPref key to get from shared preferences
     * @return Double, 0.0 if not set
     */
    private static double getDouble(String sPref) {
        getMySharedPreferences();

        if ( ! mSharedPreferences.contains(sPref))
            return 0.0;
        return Double.longBitsToDouble(mSharedPreferences.getLong(sPref, 0));

    }

    /**
     * Set Int
     * @param sPref key to store the value under
     * @param nValue value to store
     */
    private static void setInt(String sPref, int nValue) {
        getMySharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(sPref, nValue);
        editor.apply();
    }

    /**
     * Get Int
     * @param sPref key to get from shared preferences
     * @param nValue default value if not already set
     * @return Int
     */
    private static int getInt(String sPref, int nValue) {
        getMySharedPreferences();
        return mSharedPreferences.getInt(sPref, nValue);

    }

    /**
     * Set String
     * @param sPref key to store the value under
     * @param nValue value to store
     */
    private static void setString(String sPref, String nValue) {
        getMySharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(sPref, nValue);
        editor.apply();
    }

    /**
     * Get String
     * @param sPref key to get from shared preferences
     * @param nValue default value if not already set
     * @return String
     */
    private static String getString(String sPref, String nValue) {
        getMySharedPreferences();
        return mSharedPreferences.getString(sPref, nValue);
    }

    /**
     * Remove key
     * @param sPref key to remove
     */
    private static void removeKeyFromShared(String sPref) {
        getMySharedPreferences();
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(sPref);
        editor.apply();
    }

    /**
     * Returns the raw JSON text rather than a parsed map.
     */
    public static String getPicsJson() {
        return getString(PICS_JSON, "");
    }
}
