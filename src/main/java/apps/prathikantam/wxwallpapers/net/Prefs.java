/*
 * Wraps the app's private SharedPreferences file with typed getters and setters. The constructor
 * reads Main.context, so that must be set before any Prefs is made.
 */
package apps.prathikantam.wxwallpapers.net;

import android.content.Context;
import android.content.SharedPreferences;

import apps.prathikantam.wxwallpapers.Main;

public class Prefs {
    private SharedPreferences preferences;

    public Prefs() {
        preferences = Main.context.getSharedPreferences("WX_Sanketa",Context.MODE_PRIVATE);
    }

    public String getString(String key){

        // A missing key gives the text "Default"; getBoolean gives false instead and getInt the
        // caller's default.
        return preferences.getString(key, "Default");
    }

    public void putInt(String key, int t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, t);
        // apply updates memory at once and writes to disk in the background, so nothing is
        // returned.
        editor.apply();
    }

    public void putString(String key, String t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, t);
        editor.apply();
    }

    public void putBoolean(String key, boolean t) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, t);
        editor.apply();
    }

    public Integer getInt(String key, int v) {
        return preferences.getInt(key, v);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
