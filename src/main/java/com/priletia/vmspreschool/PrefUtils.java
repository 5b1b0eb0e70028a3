/*
 * Stores and reads one string under SECRET_KEY in the default shared preferences. getInstance must
 * run first, because it fills the static myPrefs that both accessors use; later calls reuse it and
 * ignore their context.
 */
package com.priletia.vmspreschool;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static final PrefUtils prefUtils = new PrefUtils();
    public static SharedPreferences myPrefs = null;

    public static PrefUtils getInstance(Context context) {

        if (myPrefs == null) {
            myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefUtils;
    }

    public void saveSecretKey(String secretKey) {
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("SECRET_KEY", secretKey);
        editor.commit();
    }

    public String getSecretKey() {
        // Returns null when no key has been saved.
        return myPrefs.getString("SECRET_KEY", null);
    }
}
