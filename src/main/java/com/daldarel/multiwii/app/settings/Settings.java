/*
 * Holds app-wide options and the list of model profiles, stored as one JSON string under a single
 * key of the default SharedPreferences. ReadSettings builds the object from the JSON if present or
 * from defaults, attaches the context and repairs the profile list. SaveSettings writes the whole
 * object back and needs that context. Profiles keeps the list together with the index of the
 * current one.
 */
package com.daldarel.multiwii.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings and model profiles, kept as Gson JSON in the default SharedPreferences.
 */
public class Settings {
    private static final String KEY = "settings";

    public Profiles profiles = new Profiles();
    public int AppStartCounter = 0;
    public boolean AutoLoggingEnabled = false;
    public int ALARM_altitude_m = 0;
    public int ALARM_speed_ms = 0;
    public int ALARM_distance_m = 0;
    public String ConfigsURL = "";
    public String ElevationAPIURL = "https://maps.googleapis.com/maps/api/elevation/";
    public boolean AdvancedUser = false;

    /**
     * transient keeps the context out of the JSON. ReadSettings sets it, so an instance made
     * another way has no context to save with.
     */
    private transient Context context;

    public static Settings ReadSettings(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, null);
        Settings settings = json == null ? new Settings() : new Gson().fromJson(json, Settings.class);
        settings.context = context;
        // Called for its side effect: it guarantees at least one profile and a valid current
        // index.
        settings.profiles.getCurrentProfile();
        return settings;
    }

    /**
     * @param now true writes at once, false in the background
     */
    public void SaveSettings(boolean now) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, new Gson().toJson(this));
        // commit writes synchronously, while apply queues the write.
        if (now) editor.commit();
        else editor.apply();
    }

    public static class Profiles {
        public List<Profile> list = new ArrayList<>();
        public int current = 0;

        public Profile getCurrentProfile() {
            // An empty list gets a "Default" profile, and an index out of range falls back to 0;
            // for example, current 5 with two profiles returns the first.
            if (list.isEmpty()) list.add(new Profile("Default"));
            if (current < 0 || current >= list.size()) current = 0;
            return list.get(current);
        }

        public void createNewProfile(String name) {
            list.add(new Profile(name));
            // The new profile becomes current, but nothing is saved here.
            current = list.size() - 1;
        }
    }

    public static class Profile {
        public String ProfileName;
        /**
         * 0 and 7 are Bluetooth links.
         */
        public int CommunicationTypeMW = 7;
        public String DeviceAddress = "";
        public int BaudRate = 115200;
        public boolean DisableBTonExit = false;
        public int RefreshRate = 100;
        /**
         * milliseconds, 0 off
         */
        public int PeriodicSpeaking = 20000;
        public boolean TextToSpeech = true;
        public boolean SoundsOn = true;
        public boolean NoDataReceivedWarning = true;
        public float VoltageAlarm = 0;
        /**
         * 1230: INAV over MSP; FrequentJobsNew restarts the identification while it has no answer.
         */
        public int Protocol = 1230;

        public Profile(String name) {
            ProfileName = name;
        }
    }
}
