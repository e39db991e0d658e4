/*
 * Lets the user set the current profile's BLE device address, by typing it or picking it from a
 * short scan, and whether Bluetooth is switched off on exit. onCreate fills the fields from the
 * profile. They are written back only in onPause, which also flags a restart notice when either
 * value changed.
 */
package com.daldarel.multiwii.app;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.Communication.Drivers.BLE;
import com.prireto.ezgui.inav.R;

/**
 * Edits the current profile's link: the BLE device address, typed or picked from a scan, and
 * whether Bluetooth is turned off on exit. Saved when the screen is left.
 */
public class ConnectionsSettingsActivity extends AppCompatActivity {
    static final int SCAN_TIME_MS = 3000;
    private EditText addressET;
    private CheckBox disableBTonExitCB;
    private BLE ble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections_settings);
        Settings.Profile profile = App.getInstance().settings.profiles.getCurrentProfile();
        addressET = (EditText) findViewById(R.id.editTextDeviceAddress);
        disableBTonExitCB = (CheckBox) findViewById(R.id.checkBoxDisableBTonExit);
        addressET.setText(profile.DeviceAddress);
        disableBTonExitCB.setChecked(profile.DisableBTonExit);
        findViewById(R.id.buttonScan).setOnClickListener(v -> scan());
    }

    private void scan() {
        ble = new BLE(this);
        ble.Initialize();
        // Each press builds and starts a fresh scanner. After SCAN_TIME_MS (3000 ms) the scan
        // stops and the found addresses are offered in a dialog, which has no items if none were
        // found.
        ble.startScan();
        new Handler().postDelayed(() -> {
            ble.stopScan();
            final String[] addresses = new String[ble.mDevices.size()];
            for (int i = 0; i < addresses.length; i++) addresses[i] = ble.mDevices.valueAt(i).getAddress();
            new AlertDialog.Builder(this).setTitle("BLE devices")
                    .setItems(addresses, (d, which) -> addressET.setText(addresses[which])).show();
        }, SCAN_TIME_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App app = App.getInstance();
        Settings.Profile profile = app.settings.profiles.getCurrentProfile();
        String address = addressET.getText().toString().trim();
        // The flag is set only on a real change; for example, a trimmed address equal to the
        // stored one with the box unchanged leaves it alone.
        if (!address.equals(profile.DeviceAddress) || disableBTonExitCB.isChecked() != profile.DisableBTonExit)
            app.ConfigHasBeenChanged_DisplayRestartInfo = true;
        profile.DeviceAddress = address;
        profile.DisableBTonExit = disableBTonExitCB.isChecked();
        // Written synchronously so the values are stored before the screen goes away.
        app.settings.SaveSettings(true);
    }
}
