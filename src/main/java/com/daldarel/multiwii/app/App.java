/*
 * Creates the process-wide state once at start-up and exposes it through getInstance: the saved
 * settings, helpers for speech, units, notifications and sounds, and a BLE link with the MSP
 * protocol built on it. onCreate sets the static instance first and then reads the settings. It
 * makes sure a device ID is stored, builds the helpers, calls Init and starts the background jobs
 * last. Connect opens the link with the current profile's address and baud rate. Link drivers
 * report state changes and messages back through appListener, which a screen installs with
 * setAppListener.
 */
package com.daldarel.multiwii.app;

import android.app.Application;

import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.Communication.Drivers.BLE_Driver;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.ezguiEvolution.FrequentJobsNew;
import com.daldarel.multiwii.ezguiEvolution.MSP_Cleanflight_new;
import com.daldarel.multiwii.helpers.Folders;
import com.daldarel.multiwii.helpers.Notifications;
import com.daldarel.multiwii.helpers.SoundManager;
import com.daldarel.multiwii.helpers.TTS;
import com.daldarel.multiwii.helpers.UnitsConverter;
import com.daldarel.multiwii.sec.Sec2;

import java.io.IOException;

/**
 * The application: settings, the link to the flight controller, the protocol and the background
 * jobs live here for every screen.
 */
public class App extends Application {
    private static App instance;

    public Settings settings;
    public Communication connection;
    public ProtocolMainClass mspProtocol;
    public ProtocolMainClass mspProtocolNew;
    public UnitsConverter unitsConverter;
    public TTS tts;
    public Notifications notifications;
    public SoundManager soundManager;
    public boolean isUnlocked = false;
    public boolean ADPMUnhideAdminOptions = false;
    public boolean SIMULATION_STARTED = false;
    public boolean ConfigHasBeenChanged_DisplayRestartInfo = false;
    /**
     * Communication.setState and sendMessageToUI_Toast call this only when it is not null, and the
     * last setAppListener call wins.
     */
    public AppListener appListener;

    public interface AppListener {
        void OnCommunicationStateChanged(Communication.CommunicationState newState);

        void OnMessageFromCommunicationDriver(String msg);
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code reached from the steps below can already call getInstance.
        instance = this;
        settings = Settings.ReadSettings(this);
        Folders.CreateFolders();
        // A device ID is saved only when none is stored yet; a failed write is printed and
        // start-up goes on.
        if (Sec2.ReadDeviceID() == null) {
            try {
                Sec2.SaveDeviceID();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        isUnlocked = Sec2.isUnlocked(this);
        tts = new TTS(this);
        unitsConverter = new UnitsConverter(UnitsConverter.Speed_Km_h, UnitsConverter.Distance_meters);
        notifications = new Notifications(this);
        soundManager = new SoundManager(this);
        Init();
        // Started after Init so the jobs find the link and the protocol already in place.
        new FrequentJobsNew(this).start();
    }

    /**
     * Builds the link and the protocol for the current profile.
     */
    public void Init() {
        connection = new BLE_Driver(this);
        mspProtocol = new MSP_Cleanflight_new(connection);
        // Both fields hold the same protocol object.
        mspProtocolNew = mspProtocol;
    }

    public void setAppListener(AppListener listener) {
        appListener = listener;
    }

    public void Connect() {
        Settings.Profile profile = settings.profiles.getCurrentProfile();
        connection.Enable();
        connection.Connect(profile.DeviceAddress, profile.BaudRate);
    }

    public void Say(String text) {
        // The profile is read on each call, so switching profiles or turning speech off takes
        // effect at once.
        if (settings.profiles.getCurrentProfile().TextToSpeech) tts.Speak(text);
    }
}
