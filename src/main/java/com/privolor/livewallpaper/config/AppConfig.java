/*
 * Holds the server config, a premium package name under the JSON key "a", and converts it to and
 * from a JSON string cached in default shared preferences under "config_response". Parsing never
 * throws: empty or bad JSON gives a config with a null premiumPackage, which isLoaded reports as
 * not loaded.
 */
package com.privolor.livewallpaper.config;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("a")
    public String premiumPackage = null;

    /*
     * Parses the response JSON and populates the appropriate members from the parsed JSON<br/>
     */
    public static AppConfig fromJson(String json) {
        Gson gson = new GsonBuilder().create();
        AppConfig config = new AppConfig();
        try {
            // Gson returns null for empty input, as when nothing is cached yet, so a fresh
            // instance is put back in place.
            config = gson.fromJson(json, AppConfig.class);
            if (config == null) {
                config = new AppConfig();
            }
        } catch (Exception ex) {
            // On a parse exception the blank instance made above is returned.
            ex.printStackTrace();
        }

        return config;
    }

    public static AppConfig loadFromPrefs(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString("config_response", "");
        return fromJson(json);
    }

    public boolean isLoaded() {
        return (premiumPackage != null);
    }


    /**
     * Returns true even if serialization fails; the write itself happens asynchronously through
     * apply().
     */
    public boolean saveToPrefs(Context context) {
        try {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(
                    "config_response", toJsonString()).apply();
        } catch (Exception ex) {
        }
        return true;
    }


    public String toJsonString() {
        Gson gson = new GsonBuilder().create();
        String json = "";
        try {
            json = gson.toJson(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJsonString();
    }

}
