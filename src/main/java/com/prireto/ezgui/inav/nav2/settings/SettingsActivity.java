package com.prireto.ezgui.inav.nav2.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.prireto.ezgui.inav.R;

/**
 * The main screen's map and waypoint defaults, kept in the default SharedPreferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.nav2_settings);
    }
}
