/*
 * Stores one boolean, whether the user subscribes, in a private preferences file named session;
 * reads return false until a value has been written.
 */
package com.games.fiveinarow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the subscriber flag in the app's shared preferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "session";
    private static final String KEY_SUBSCRIPTION = "subscription";

    private final SharedPreferences mPreferences;

    public SessionManager(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getSubscription() {
        return mPreferences.getBoolean(KEY_SUBSCRIPTION, false);
    }

    public void setSubscription(boolean subscription) {
        // apply writes to disk in the background, but later reads through the same preferences see
        // the new value at once.
        mPreferences.edit().putBoolean(KEY_SUBSCRIPTION, subscription).apply();
    }
}
