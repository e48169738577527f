package com.games.fiveinarow.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.games.fiveinarow.R;

/**
 * The preferences that GameActivity reads at the start of a game, and the entry to the
 * subscription screen.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
