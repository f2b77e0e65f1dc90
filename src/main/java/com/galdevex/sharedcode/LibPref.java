/*
 * Keeps the EULA acceptance flag in the app's default shared preferences, behind a single lazily
 * created instance. The first getInstance call fixes which preferences are used; contexts passed
 * later are ignored.
 */
package com.galdevex.sharedcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LibPref {
    private static LibPref instance;
    public static LibPref getInstance(Context context) {
        if(instance==null) {
            instance = new LibPref(context);
        }
        return instance;
    }

    private final String EULAACK = "EULAACK";

    private SharedPreferences pref;

    private LibPref(Context context) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getEulaAccepted() {
        return pref.getBoolean(EULAACK, false);
    }

    /**
     * Returns the result of commit, which is true when the value was written to storage.
     */
    public boolean setEulaAccepted(boolean accepted) {
        return pref.edit().putBoolean(EULAACK, accepted).commit();
    }

}
