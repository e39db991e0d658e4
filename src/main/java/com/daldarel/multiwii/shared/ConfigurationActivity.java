/*
 * Builds an editable settings screen for a flight controller and moves its values over MSP in both
 * directions. onCreate fills a ParametersView with items and keeps the key that addViewItem
 * returns for each one in a P_ field; every later step finds its item again by that key. On start,
 * EZSend_MSP_GET_Requests queues read requests. EZMSPFrameReceived parses each reply into the
 * shared app.mspProtocol state, and EZMSPExecuted_ copies that state into view items. On save,
 * EZSend_MSP_SET_Requests_after_SaveSettings builds write frames from the view and from cached
 * reply values, ends with messages 250 and 68, and handling 68 schedules a fresh read three
 * seconds later.
 */
package com.daldarel.multiwii.shared;

import android.os.Bundle;
import android.util.Log;

import com.daldarel.multiwii.app.FabricLogger;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivityNG1;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.helpers.ParametersView.ParametersView;
import com.daldarel.multiwii.helpers.ParametersView.ParametersViewItem;
import com.daldarel.multiwii.helpers.ParametersView.ValuesListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each override in this class calls its super method first and then adds its own work, so the base
 * class always runs its part of every hook before this screen's part.
 */
public class ConfigurationActivity extends EZGUIActivityNG1 {
    /**
     * Each P_ field holds the key string that getParametersView().addViewItem returned in
     * onCreate, and findViewItem takes that key back. The fields stay null until onCreate has run,
     * so any code that looks items up depends on onCreate having finished first.
     */
    private String P_MIXER;
    private String P_RECEIVER_MODE;
    private String P_BOARD_ALIGNMENT_ROLL;
    private String P_BOARD_ALIGNMENT_PITCH;
    private String P_BOARD_ALIGNMENT_YAW;
    private String P_GYRO_ALIGNMENT;
    private String P_ACCEL_ALIGNMENT;
    private String P_MAG_ALIGNMENT;
    private String P_ACC_TRIM_ROLL;
    private String P_ACC_TRIM_PITCH;
    private String P_SERIAL_RECEIVER_PROVIDER;
    private String P_RSSI_ADC;
    private String P_ENABLE_GYRO_32KHZ_SAMPLING_MODE;
    private String P_GYRO_UPDATE_FREQ;
    private String P_PID_LOOP_FREQUENCY;
    private String P_ENABLE_ACCEL;
    private String P_ENABLE_BARO;
    private String P_ENABLE_MAG;
    private String P_ESC_PROTOCOL;
    private String P_MOTOR_PWM_SEPARETED;
    private String P_MOTOR_PWM_FREQUENCY;
    private String P_MOTOR_STOP;
    private String P_AUTO_DISARM_DELAY;
    private String P_KILL_SWITCH;
    private String P_MOTOR_IDLE_THROTTLE_VALUE;
    private String P_MINIMUM_THROTTLE;
    private String P_MAXIMUM_THROTTLE;
    private String P_MINIMUM_COMMAND;
    private String P_VBAT;
    private String P_MIN_CELL_VOLTAGE;
    private String P_MAX_CELL_VOLTAGE;
    private String P_WARN_CELL_VOLTAGE;
    private String P_CURRENT_METER;
    private String P_CRAFT_NAME;
    private String P_CAMERA_ANGLE;
    private String P_GPS;
    private String P_3D;
    private String P_INFLIGHT_ACC_CAL;
    private String P_SERVO_TILT;
    private String P_SOFTSERIAL;
    private String P_SONAR;
    private String P_TELEMETRY;
    private String P_LED_STRIP;
    private String P_DISPLAY;
    private String P_BLACKBOX;
    private String P_CHANNEL_FORWARDING;
    private String P_TRANSPONDER;
    private String P_AIRMODE;
    private String P_SDCARD;
    private String P_OSD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown unconditionally every time the activity is created, before any firmware check
        // runs.
        Functions.ShowStylizedAlertDialog(this, "May contain bugs", "This is completely new part of the app and very little testing has been done. If you find an bug please report to support@configurator.example", "OK", null);
        // Both firmware families are registered with the same four numeric bounds, and these calls
        // come before the isFirmwareSupported checks below.
        addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.BetaFlight, 1, 31, 1, 36));
        addSupportedFirmware(new SupportedFirmware(FC_Info.SupportedFirmwares.CleanFlight, 1, 31, 1, 36));
        // NotSupported shows the API major.minor read from app.mspProtocol.info.FCInfo and also
        // logs an event with the identifier, firmware version and API version. Unknown, handled
        // next, only shows a dialog and logs nothing.
        if (isFirmwareSupported() == firmwareSupportedStatus.NotSupported) {
            Functions.ShowStylizedAlertDialog(this, "Firmware may be not supported", "Your flight controller firmware may be not supported by this configurator\nMSP API:" + String.valueOf(app.mspProtocol.info.FCInfo.getAPI_VERSION_MAJOR()) + "." + String.valueOf(app.mspProtocol.info.FCInfo.getAPI_VERSION_MINOR()), "OK", null);
            FabricLogger.logEvent("Unsupported firmware - configurationActivity", "firmware", app.mspProtocol.info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER() + " " + app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString() + " API:" + app.mspProtocol.info.FCInfo.getAPI_VersionToString());
        }
        if (isFirmwareSupported() == firmwareSupportedStatus.Unknown) {
            Functions.ShowStylizedAlertDialog(this, "Firmware unknown", "Flight controller version is unknown.", "OK", null);
        }
        // Both header strings are set to empty before any item is added.
        getParametersView().setTitle("");
        getParametersView().setDescription("");

        // Each Mixer pairs a display name with the ID that goes to and comes from the controller,
        // a display position, and two more strings. Only name, ID and position are read in this
        // class; for example, Quad X has ID 3 and position 0.
        List<Mixer> mixers = new ArrayList<>();
        mixers.add(new Mixer("Tricopter", 1, 3, "tricopter", "tri"));
        mixers.add(new Mixer("Quad +", 2, 2, "quad_x", "quad_p"));
        mixers.add(new Mixer("Quad X", 3, 0, "quad_x", "quad_x"));
        mixers.add(new Mixer("Bicopter", 4, 16, "custom", "bicopter"));
        mixers.add(new Mixer("Gimbal", 5, 4, "custom", "custom"));
        mixers.add(new Mixer("Y6", 6, 20, "y6", "y6"));
        mixers.add(new Mixer("Hex +", 7, 5, "hex_plus", "hex_p"));
        mixers.add(new Mixer("Flying Wing", 8, 10, "custom", "flying_wing"));
        mixers.add(new Mixer("Y4", 9, 19, "y4", "y4"));
        mixers.add(new Mixer("Hex X", 10, 6, "hex_x", "hex_x"));
        mixers.add(new Mixer("Octo X8", 11, 21, "custom", "octo_x8"));
        mixers.add(new Mixer("Octo Flat +", 12, 8, "custom", "octo_flat_p"));
        mixers.add(new Mixer("Octo Flat X", 13, 9, "custom", "octo_flat_x"));
        mixers.add(new Mixer("Airplane", 14, 11, "custom", "airplane"));
        mixers.add(new Mixer("Heli 120", 15, 12, "custom", "custom"));
        mixers.add(new Mixer("Heli 90", 16, 13, "custom", "custom"));
        mixers.add(new Mixer("V-tail Quad", 17, 17, "quad_vtail", "vtail_quad"));
        mixers.add(new Mixer("Hex H", 18, 7, "custom", "custom"));
        mixers.add(new Mixer("PPM to SERVO", 19, 22, "custom", "custom"));
        mixers.add(new Mixer("Dualcopter", 20, 15, "custom", "custom"));
        mixers.add(new Mixer("Singlecopter", 21, 14, "custom", "custom"));
        mixers.add(new Mixer("A-tail Quad", 22, 18, "quad_atail", "atail_quad"));
        mixers.add(new Mixer("Custom", 23, 23, "custom", "custom"));
        mixers.add(new Mixer("Custom Airplane", 24, 24, "custom", "custom"));
        mixers.add(new Mixer("Custom Tricopter", 25, 25, "custom", "custom"));
        mixers.add(new Mixer("Quad X 1234", 26, 1, "quad_x", "quad_x_1234"));
        // Sorting changes only the order of rows in the spinner, because the spinner value stays
        // the ID. After sorting, Quad X (pos 0, ID 3) comes first, then Quad X 1234 (pos 1, ID
        // 26), then Quad + (pos 2, ID 2).
        Collections.sort(mixers, new Comparator<Mixer>() {

            @Override
            public int compare(Mixer a, Mixer b) {
                // Plain subtraction is enough here because the positions used are the ints 0 to
                // 25, each once, so the difference can't overflow.
                return a.getPos() - b.getPos();
            }
        });
        List<ValuesListView> mixersList = new ArrayList<>();
        for (Mixer item : mixers
             ) {
            // Each row maps the mixer name to its ID, so the selected value is the ID that frame
            // 43 sends and that reply 42 restores.
            mixersList.add(new ValuesListView(item.getName(), item.getID()));
        }
        // The last constructor argument carries a heading text only on the first item of each run;
        // the items that follow it in the same run pass null.
        P_MIXER = getParametersView().addViewItem(new ParametersViewItem("P_MIXER", ParametersViewItem.Type.Spinner, "Mixer", "", mixersList, -1,"Mixer"));

        // The three alignment values are integer degrees. Frame 39 writes them as 16-bit values in
        // roll, pitch, yaw order, the same order reply 38 is read in.
        P_BOARD_ALIGNMENT_ROLL = getParametersView().addViewItem(new ParametersViewItem("A_ROLL", ParametersViewItem.Type.Integer, "Roll degrees", "", 0, "Board Alignment"));
        P_BOARD_ALIGNMENT_PITCH = getParametersView().addViewItem(new ParametersViewItem("A_PITCH", ParametersViewItem.Type.Integer, "Pitch degrees", "", 0, null));
        P_BOARD_ALIGNMENT_YAW = getParametersView().addViewItem(new ParametersViewItem("A_YAW", ParametersViewItem.Type.Integer, "Yaw degrees", "", 0, null));

        // One list instance backs all three sensor alignment spinners. Its values 0 to 8 are the
        // single bytes that reply 126 gives and frame 220 sends, one byte per sensor.
        List<ValuesListView> sensorAlignment = new ArrayList<>();
        sensorAlignment.add(new ValuesListView("Default", 0));
        sensorAlignment.add(new ValuesListView("CW 0°", 1));
        sensorAlignment.add(new ValuesListView("CW 90°", 2));
        sensorAlignment.add(new ValuesListView("CW 180°", 3));
        sensorAlignment.add(new ValuesListView("CW 270°", 4));
        sensorAlignment.add(new ValuesListView("CW 0° flip", 5));
        sensorAlignment.add(new ValuesListView("CW 90° flip", 6));
        sensorAlignment.add(new ValuesListView("CW 180° flip", 7));
        sensorAlignment.add(new ValuesListView("CW 270° flip", 8));

        P_GYRO_ALIGNMENT = getParametersView().addViewItem(new ParametersViewItem("P_GYRO_ALIGNMENT", ParametersViewItem.Type.Spinner, "Gyro alignment", "", sensorAlignment, -1,"Sensors Alignment"));
        P_ACCEL_ALIGNMENT = getParametersView().addViewItem(new ParametersViewItem("P_ACCEL_ALIGNMENT", ParametersViewItem.Type.Spinner, "Accel alignment", "", sensorAlignment, -1, null));
        P_MAG_ALIGNMENT = getParametersView().addViewItem(new ParametersViewItem("P_MAG_ALIGNMENT", ParametersViewItem.Type.Spinner, "Mag alignment", "", sensorAlignment, -1, null));

        // The trim items are filled from app.mspProtocol.imu when 240 is handled, and they are
        // sent back in frame 239.
        P_ACC_TRIM_ROLL = getParametersView().addViewItem(new ParametersViewItem("P_ACC_TRIM_ROLL", ParametersViewItem.Type.Integer, "Accelerometer Roll trim", "", 0,"Accelerometer trim"));
        P_ACC_TRIM_PITCH = getParametersView().addViewItem(new ParametersViewItem("P_ACC_TRIM_PITCH", ParametersViewItem.Type.Integer, "Accelerometer PItch trim", "", 0, null));

        // The receiver mode has no wire value of its own. On read it is derived from feature bits
        // 0, 3, 13 and 14, which give spinner values 0 to 3, and on save it is turned back into
        // those same bits.
        List<ValuesListView> reciverModeList=new ArrayList<>();
            reciverModeList.add(new ValuesListView("PPM RX input",0));
            reciverModeList.add(new ValuesListView("Serial based receiver (SPEKSAT, SBUS, SUMD)",1));
            reciverModeList.add(new ValuesListView("PWM RX input (one wire per channel)",2));
            reciverModeList.add(new ValuesListView("MSP RX input (control via MSP port)",3));
        P_RECEIVER_MODE = getParametersView().addViewItem(new ParametersViewItem("P_RECEIVER_MODE", ParametersViewItem.Type.Spinner, "Receiver mode", "", reciverModeList, -1,"Receiver"));
        // The selected value is the first byte of frame 45 and is set from
        // rxConfig_serialrx_provider. The listener hides this item unless receiver mode 1 is
        // selected.
        List<ValuesListView> serialReceiverProviderList=new ArrayList<>();
        serialReceiverProviderList.add(new ValuesListView("SPEKTRUM1024",0));
        serialReceiverProviderList.add(new ValuesListView("SPEKTRUM2048",1));
        serialReceiverProviderList.add(new ValuesListView("SBUS",2));
        serialReceiverProviderList.add(new ValuesListView("SUMD",3));
        serialReceiverProviderList.add(new ValuesListView("SUMH",4));
        serialReceiverProviderList.add(new ValuesListView("XBUS_MODE_B",5));
        serialReceiverProviderList.add(new ValuesListView("XBUS_MODE_B_RJ01",6));
        serialReceiverProviderList.add(new ValuesListView("IBUS",7));
        serialReceiverProviderList.add(new ValuesListView("JETIEXBUS",8));
        serialReceiverProviderList.add(new ValuesListView("CRSF",9));
        serialReceiverProviderList.add(new ValuesListView("SRXL",10));
        P_SERIAL_RECEIVER_PROVIDER = getParametersView().addViewItem(new ParametersViewItem("P_SERIAL_RECEIVER_PROVIDER", ParametersViewItem.Type.Spinner, "Serial Receiver Provider", "", serialReceiverProviderList, -1, null));

        // The analog RSSI switch mirrors feature bit 15.
        P_RSSI_ADC= getParametersView().addViewItem(new ParametersViewItem("P_RSSI_ADC", ParametersViewItem.Type.Switch, "Analog RSSI input", "", false, null));
        // Turning this switch on makes the listener rebuild both frequency spinners on a base of
        // 32 instead of 8.
        P_ENABLE_GYRO_32KHZ_SAMPLING_MODE = getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_GYRO_32KHZ_SAMPLING_MODE", ParametersViewItem.Type.Switch, "Enable gyro 32kHz sampling mode", "Make sure your FC is able to operate at these speeds! Check CPU and cycletime stability. Changing this may require PID re-tuning. TIP: Disable Accelerometer and other sensors to gain more performance.", false,"System configuration"));
        // The gyro options are 8 divided by denominators 1 to 32; for example, value 3 shows 2.67
        // kHz. The value sent and read back is the denominator, not the frequency.
        List<ValuesListView> GyroUpdateFrequency=generateUpdateFrequencyItems(8);
        P_GYRO_UPDATE_FREQ=getParametersView().addViewItem(new ParametersViewItem("P_GYRO_UPDATE_FREQ", ParametersViewItem.Type.Spinner, "Gyro update frequency", "", GyroUpdateFrequency, -1, null));
        // This first PID list is built from 8 divided by whatever the gyro spinner has selected
        // right after that spinner was added. The listener rebuilds the list whenever any item
        // changes.
        List<ValuesListView> PIDFrequency=generatePIDFrequencyItems(8/getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue());
        P_PID_LOOP_FREQUENCY=getParametersView().addViewItem(new ParametersViewItem("P_PID_LOOP_FREQUENCY", ParametersViewItem.Type.Spinner, "PID loop frequency", "", PIDFrequency, -1, null));
        // These three switches are turned on by a hardware value of 0 in the cached config, and
        // frame 97 sends 1 for a switch that is off, the inverse of that read.
        P_ENABLE_ACCEL=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_ACCEL", ParametersViewItem.Type.Switch, "Enable Accelerometer", "", false, null));
        P_ENABLE_BARO=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_BARO", ParametersViewItem.Type.Switch, "Enable Barometer", "", false, null));
        P_ENABLE_MAG=getParametersView().addViewItem(new ParametersViewItem("P_ENABLE_MAG", ParametersViewItem.Type.Switch, "Enable Magnetometer", "", false, null));

        // The order of these labels fixes the protocol number that the spinner holds. The listener
        // treats values above 4 (DSHOT150 onward) differently from values 0 to 4.
        List<ValuesListView> ESCProtocol=new ArrayList<>();
        ESCProtocol.add(new ValuesListView("PWM",0));
        ESCProtocol.add(new ValuesListView("ONESHOT125",1));
        ESCProtocol.add(new ValuesListView("ONESHOT42",2));
        ESCProtocol.add(new ValuesListView("MULTISHOT",3));
        ESCProtocol.add(new ValuesListView("BRUSHED",4));
        ESCProtocol.add(new ValuesListView("DSHOT150",5));
        ESCProtocol.add(new ValuesListView("DSHOT300",6));
        ESCProtocol.add(new ValuesListView("DSHOT600",7));
        ESCProtocol.add(new ValuesListView("DSHOT1200",8));
        ESCProtocol.add(new ValuesListView("PROSHOT1000",9));
        P_ESC_PROTOCOL=getParametersView().addViewItem(new ParametersViewItem("P_ESC_PROTOCOL", ParametersViewItem.Type.Spinner, "ESC protocol", "", ESCProtocol, -1,"ESC/Motor Features"));
        // Sent as use_unsyncedPwm, 1 when on and 0 when off, in frame 91.
        P_MOTOR_PWM_SEPARETED=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_PWM_SEPARETED", ParametersViewItem.Type.Switch, "Motor PWM speed separated from PID speed", "", false, null));
        // Holds the 16-bit motor_pwm_rate from reply 90 and is written back to the same slot of
        // frame 91.
        P_MOTOR_PWM_FREQUENCY=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_PWM_FREQUENCY", ParametersViewItem.Type.Integer, "Motor PWM frequency", "", 0, null));
        // Motor Stop mirrors feature bit 4 and decides whether the auto disarm delay item is
        // shown.
        P_MOTOR_STOP=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_STOP", ParametersViewItem.Type.Switch, "Motor Stop", "", false, null));
        // Read from auto_disarm_delay and sent as the first byte of frame 62.
        P_AUTO_DISARM_DELAY=getParametersView().addViewItem(new ParametersViewItem("P_AUTO_DISARM_DELAY", ParametersViewItem.Type.Integer, "Disarm motors after set delay [seconds](Requires MOTOR STOP feature)", "", 0, null));
        P_KILL_SWITCH=getParametersView().addViewItem(new ParametersViewItem("P_KILL_SWITCH", ParametersViewItem.Type.Switch, "Disarm motors regardless throttle value (When arming via AUX channel)", "", false, null));
        // The wire value is in hundredths, so a raw 550 shows as 5.5 and 5.5 is sent back as 550.
        P_MOTOR_IDLE_THROTTLE_VALUE=getParametersView().addViewItem(new ParametersViewItem("P_MOTOR_IDLE_THROTTLE_VALUE", ParametersViewItem.Type.Float, "Motor idle throttle value [percent]", "", 0, null));
        // Minimum and maximum throttle and minimum command are filled by reply 114 or reply 131,
        // chosen by API version, and are sent in frame 207 or frame 222 by the same rule.
        P_MINIMUM_THROTTLE=getParametersView().addViewItem(new ParametersViewItem("P_MINIMUM_THROTTLE", ParametersViewItem.Type.Integer, "Minimum throttle (Lowest ESC value when armed)", "", 0, null));
        P_MAXIMUM_THROTTLE=getParametersView().addViewItem(new ParametersViewItem("P_MAXIMUM_THROTTLE", ParametersViewItem.Type.Integer, "Maximum throttle (Highest ESC value when armed)", "", 0, null));
        P_MINIMUM_COMMAND=getParametersView().addViewItem(new ParametersViewItem("P_MINIMUM_COMMAND", ParametersViewItem.Type.Integer, "Minimum command (ESC value when disarmed)", "", 0, null));
        // VBAT mirrors feature bit 1 and decides whether the three cell voltage items are shown.
        P_VBAT=getParametersView().addViewItem(new ParametersViewItem("P_VBAT", ParametersViewItem.Type.Switch, "VBAT Battery voltage monitoring", "", false,"Battery voltage"));
        // Cell voltages are shown in volts and carried in tenths on the wire, so 3.5 goes out as
        // 35. The (int) cast truncates rather than rounds, so 3.55 also goes out as 35.
        P_MIN_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_MIN_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Minimum cell voltage", "", 0, null));
        P_MAX_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_MAX_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Maximum cell voltage", "", 0, null));
        P_WARN_CELL_VOLTAGE=getParametersView().addViewItem(new ParametersViewItem("P_WARN_CELL_VOLTAGE", ParametersViewItem.Type.Float, "Warning cell voltage", "", 0, null));
        // The current meter switch mirrors feature bit 11.
        P_CURRENT_METER=getParametersView().addViewItem(new ParametersViewItem("P_CURRENT_METER", ParametersViewItem.Type.Switch, "CURRENT_METER Battery current monitoring", "", false,"Current sensor"));

        // Starts as an empty string and is replaced by the name decoded from reply 10.
        P_CRAFT_NAME=getParametersView().addViewItem(new ParametersViewItem("P_CRAFT_NAME", ParametersViewItem.Type.String, "Craft name", "", "","Misc"));
        // Carried as the last byte of both reply 44 and frame 45.
        P_CAMERA_ANGLE=getParametersView().addViewItem(new ParametersViewItem("P_CAMERA_ANGLE", ParametersViewItem.Type.Integer, "FPV camera angle [degrees]", "", 0, null));
        // Each switch from here down to OSD mirrors one feature bit: GPS 7, 3D 12,
        // INFLIGHT_ACC_CAL 2, SERVO_TILT 5, SOFTSERIAL 6, SONAR 9, TELEMETRY 10, LED_STRIP 16,
        // DISPLAY 17, BLACKBOX 19, CHANNEL_FORWARDING 20, TRANSPONDER 21, AIRMODE 22, SDCARD 23,
        // OSD 18.
        P_GPS=getParametersView().addViewItem(new ParametersViewItem("P_GPS", ParametersViewItem.Type.Switch, "GPS", "", false,"Other features"));
        P_3D=getParametersView().addViewItem(new ParametersViewItem("P_3D", ParametersViewItem.Type.Switch, "3D", "",false, null));
        P_INFLIGHT_ACC_CAL=getParametersView().addViewItem(new ParametersViewItem("P_INFLIGHT_ACC_CAL", ParametersViewItem.Type.Switch, "INFLIGHT_ACC_CAL", "", false, null));
        P_SERVO_TILT=getParametersView().addViewItem(new ParametersViewItem("P_SERVO_TILT", ParametersViewItem.Type.Switch, "SERVO_TILT", "", false, null));
        P_SOFTSERIAL=getParametersView().addViewItem(new ParametersViewItem("P_SOFTSERIAL", ParametersViewItem.Type.Switch, "SOFTSERIAL", "", false, null));
        P_SONAR=getParametersView().addViewItem(new ParametersViewItem("P_SONAR", ParametersViewItem.Type.Switch, "SONAR", "", false, null));
        P_TELEMETRY=getParametersView().addViewItem(new ParametersViewItem("P_TELEMETRY", ParametersViewItem.Type.Switch, "TELEMETRY", "", false, null));
        P_LED_STRIP=getParametersView().addViewItem(new ParametersViewItem("P_LED_STRIP", ParametersViewItem.Type.Switch, "LED_STRIP", "", false, null));
        P_DISPLAY=getParametersView().addViewItem(new ParametersViewItem("P_DISPLAY", ParametersViewItem.Type.Switch, "DISPLAY", "", false, null));
        P_BLACKBOX=getParametersView().addViewItem(new ParametersViewItem("P_BLACKBOX", ParametersViewItem.Type.Switch, "BLACKBOX", "", false, null));
        P_CHANNEL_FORWARDING=getParametersView().addViewItem(new ParametersViewItem("P_CHANNEL_FORWARDING", ParametersViewItem.Type.Switch, "CHANNEL_FORWARDING", "", false, null));
        P_TRANSPONDER=getParametersView().addViewItem(new ParametersViewItem("P_TRANSPONDER", ParametersViewItem.Type.Switch, "TRANSPONDER", "", false, null));
        P_AIRMODE=getParametersView().addViewItem(new ParametersViewItem("P_AIRMODE", ParametersViewItem.Type.Switch, "AIRMODE", "", false, null));
        P_SDCARD=getParametersView().addViewItem(new ParametersViewItem("P_SDCARD", ParametersViewItem.Type.Switch, "SDCARD", "", false, null));
        P_OSD=getParametersView().addViewItem(new ParametersViewItem("P_OSD", ParametersViewItem.Type.Switch, "OSD", "", false, null));

        // The listener ignores the ID it receives. Any change re-runs every list rebuild and
        // visibility rule below in one pass.
        getParametersView().setParametersViewListener(new ParametersView.ParametersViewListener() {
            @Override
            public void ItemValueChanged(String ID) {
                // The gyro list is replaced with one built on base 32 or 8, chosen by the 32 kHz
                // switch. It has to be rebuilt before the PID list, because the PID base is read
                // from the gyro selection.
                getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getValuesSpinner().clear();
                getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).setValuesSpinner(generateUpdateFrequencyItems(getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?32:8));
                getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).getValuesSpinner().clear();
                // The PID options use the gyro frequency as their base. With 32 kHz on and gyro
                // value 4, the base is 32 / 4 = 8, so PID value 3 shows 2.67 kHz.
                getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).setValuesSpinner(generatePIDFrequencyItems((getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?32f:8f)/getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue()));

                // The serial provider item appears only for receiver mode 1.
                getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).setHidden(getParametersView().findViewItem(P_RECEIVER_MODE).getSelectedSpinnerValue()!=1);
                getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setHidden(!getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).getValueSwitch());
                getParametersView().findViewItem(P_AUTO_DISARM_DELAY).setHidden(!getParametersView().findViewItem(P_MOTOR_STOP).getValueSwitch());

                // Protocol values 5 to 9 hide the separated-PWM item, the throttle items and
                // minimum command, and show the idle throttle percentage instead. Values 0 to 4 do
                // the opposite.
                getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()>4);
                // The motor PWM frequency item stays hidden as well while separated PWM is off.
                getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()>4 || !getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).getValueSwitch());
                getParametersView().findViewItem(P_MINIMUM_THROTTLE).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()>4);
                getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()>4);
                getParametersView().findViewItem(P_MINIMUM_COMMAND).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()>4);
                getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).setHidden(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue()<5);

                // The three cell voltage items are shown only while VBAT is on.
                getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
                getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
                getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setHidden(!getParametersView().findViewItem(P_VBAT).getValueSwitch());
            }

            // Button and short-click events need no handling on this screen.
            @Override
            public void OnButtonClicked(String ID) {

            }

            @Override
            public void OnItemShortClick(String ID) {

            }
        });
    }

    /**
     * Returns 16 entries with denominators 1 to 16 over the given base. For example, base 8 gives
     * 8.0, 4.0, 2.67 and so on down to 0.5 kHz.
     */
    private List<ValuesListView> generatePIDFrequencyItems(float freq) {
        List<ValuesListView> items=new ArrayList<>();
        for(int i = 1; i<=16; i++) {
            items.add(addDenomOption(i, freq));
        }
        return items;
    }

    private ValuesListView addDenomOption(int denomValue,float freq) {
        // Rounds to two decimals by scaling by 100, rounding to a whole number and dividing back.
        // For 8 / 3 = 2.6667, times 100 is 266.67, which rounds to 267 and gives 2.67. The label
        // comes from String.valueOf on that float, so a whole value reads as 8.0.
        float frequency =(float)Math.round(((freq/denomValue))*100)/100f;
        return new ValuesListView(String.valueOf(frequency)+" kHz",denomValue);
    }

    /**
     * Returns 32 entries with denominators 1 to 32. With base 32, value 1 shows 32.0 kHz and value
     * 32 shows 1.0 kHz; with base 8, value 32 shows 0.25 kHz.
     */
    private List<ValuesListView> generateUpdateFrequencyItems(int baseFreq) {
        List<ValuesListView> items=new ArrayList<>();
        for(int i = 1; i<=32; i++) {
            items.add(addDenomOption(i, baseFreq));
        }
        return items;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reads are queued again on every start, so the replies overwrite the cached values
        // and the view each time the screen returns.
        EZSend_MSP_GET_Requests();
    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();
        app.mspProtocol.SendOneMSPRequestWithoutPayload(42, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(38, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(126, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(44, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(36, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(90, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(96, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(61, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // A controller of either firmware family with API 1.33 or newer gets 131 instead of 114.
        // Both replies fill the throttle values, but only 114 also carries cell voltages and the
        // other fields that frame 207 echoes back.
        if (FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33)||FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
            app.mspProtocol.SendOneMSPRequestWithoutPayload(131, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        else
            app.mspProtocol.SendOneMSPRequestWithoutPayload(114, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(240, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // 32 is requested only on the newer API, where cell voltages don't arrive through 114.
        if (FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33)||FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
            app.mspProtocol.SendOneMSPRequestWithoutPayload(32, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        // 10 carries the craft name as raw bytes and is queued last.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(10,MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }

    @Override
    public void EZMSPFrameReceived(MSPDecode.MSPFrame frame) {
        super.EZMSPFrameReceived(frame);
        switch (frame.getMessage_ID()) {
            case 10:
                // The whole payload is the name, and new String(byte[]) decodes it with the
                // platform default charset. An empty payload gives an empty string.
                byte[] tmp=new byte[frame.payload.size()];
                for(int pos=0;pos<tmp.length;pos++){
                    tmp[pos]=(byte)frame.payload.read8();
                }
                app.mspProtocol.cleanflightConfig.craftName=new String(tmp);
                break;
            case 90:
                // Fields are read in the same order frame 91 writes them: two denominators, the
                // unsynced PWM flag, the protocol, the 16-bit rate, the 16-bit idle offset, the 32
                // kHz flag and the inversion value.
                app.mspProtocol.cleanflightConfig.gyro_sync_denom=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.pid_process_denom=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.use_unsyncedPwm=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.motor_pwm_protocol =(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.motor_pwm_rate=(int)frame.payload.read16();
                app.mspProtocol.cleanflightConfig.digitalIdleOffsetValue=(int)frame.payload.read16();
                app.mspProtocol.cleanflightConfig.gyro_use_32khz=(int)frame.payload.read8();
                // motorPwmInversion has no view item; it is kept only so it can be echoed back in
                // frame 91.
                app.mspProtocol.cleanflightConfig.motorPwmInversion=(int)frame.payload.read8();
                break;
            case 61:
                // The delay and the kill switch flag are single bytes, in the same layout that
                // frame 62 sends.
                app.mspProtocol.cleanflightConfig.auto_disarm_delay=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.disarm_kill_switch=(int)frame.payload.read8();
                break;
            case 126:
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_gyro_align=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_acc_align=(int)frame.payload.read8();
                app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_mag_align=(int)frame.payload.read8();
                break;
            case 32:
                // Cell voltages arrive in tenths of a volt. Capacity and the two meter sources
                // have no view items and are held only to fill frame 33.
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryCapacity=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.voltageMeterSource=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.currentMeterSource=frame.payload.read8();
                break;
            case 38:
                // The three board alignment angles are 16-bit values, and EZMSPExecuted_ puts them
                // into the view with setValueInteger.
                app.mspProtocol.cleanflightConfig.BoardAlignmentRoll=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.BoardAlignmentPitch=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.BoardAlignmentYaw=frame.payload.read16();
                break;
            case 114:
                // This is the older-API layout. The bare read8 calls drop bytes that frame 207
                // later sends back as zeros. Midrc, failsafe throttle, GPS provider, SBAS mode,
                // RSSI channel and declination are cached only so that frame 207 can echo them.
                app.mspProtocol.cleanflightConfig.rxConfig_midrc=frame.payload.read16();
                app.mspProtocol.radio.minthrottle=frame.payload.read16();
                app.mspProtocol.radio.maxthrottle=frame.payload.read16();
                app.mspProtocol.radio.mincommand=frame.payload.read16();
                app.mspProtocol.radio.failsafe_throttle=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.gpsConfig_provider=frame.payload.read8();
                frame.payload.read8();
                app.mspProtocol.cleanflightConfig.gpsConfig_sbasMode=frame.payload.read8();
                frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_rssi_channel=frame.payload.read8();
                frame.payload.read8();
                // Declination is carried in tenths, so a raw 35 becomes 3.5, and frame 207 sends
                // 3.5 * 10 = 35 back.
                app.mspProtocol.gps.mag_decliniation=frame.payload.read16()/10f;
                frame.payload.read8();
                // These lines write the same cell voltage fields that reply 32 fills. On the older
                // API, 32 is never requested, so this reply is their only source.
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage=frame.payload.read8();
                break;
            case 42:
                // The mixer byte is the ID from the Mixer table, not a row position in the sorted
                // list.
                app.mspProtocol.cleanflightConfig.Mixer=(int)frame.payload.read8();
                Log.d("aaa", "EZMSPFrameReceived: mixer "+String.valueOf(app.mspProtocol.cleanflightConfig.Mixer));
                break;
            case 131:
                // The newer layout carries only the three throttle values; the other fields that
                // 114 sets keep whatever they held before.
                app.mspProtocol.radio.minthrottle=frame.payload.read16();
                app.mspProtocol.radio.maxthrottle=frame.payload.read16();
                app.mspProtocol.radio.mincommand=frame.payload.read16();
                break;
            case 44:
                // Apart from the provider and the camera angle, every value here exists only to be
                // echoed unchanged in frame 45, whose layout follows this read order.
                app.mspProtocol.cleanflightConfig.rxConfig_serialrx_provider=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_maxcheck=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_midrc=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_mincheck=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_spektrum_sat_bind=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rx_min_usec=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.rx_max_usec=frame.payload.read16();
                app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolationInterval=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_airModeActivateThreshold=frame.payload.read16();

                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_protocol=frame.payload.read8();
                // The 32-bit ID is written back with add32 at the same position in frame 45.
                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_id=frame.payload.read32();
                app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_rf_channel_count=frame.payload.read8();
                app.mspProtocol.cleanflightConfig.rxConfig_fpvCamAngleDegrees=frame.payload.read8();
                break;
        }
    }

    @Override
    public void EZMSPExecuted_(int Message_ID) {
        super.EZMSPExecuted_(Message_ID);
        switch (Message_ID) {
            case 10:
                // Shows the name that case 10 of EZMSPFrameReceived stored on the shared config.
                getParametersView().findViewItem(P_CRAFT_NAME).setValue(app.mspProtocol.cleanflightConfig.craftName);
                break;
            case 90:
                // The spinners get denominators, not frequencies, so the row selected is the one
                // whose value equals the denominator.
                getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.gyro_sync_denom);
                getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.pid_process_denom);
                getParametersView().findViewItem(P_ESC_PROTOCOL).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.motor_pwm_protocol);
                // Each of these switches is on only when its byte is exactly 1; any other byte
                // shows it as off.
                getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).setValue(app.mspProtocol.cleanflightConfig.gyro_use_32khz==1);
                getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).setValue(app.mspProtocol.cleanflightConfig.use_unsyncedPwm==1);
                getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).setValue(app.mspProtocol.cleanflightConfig.motor_pwm_rate);
                // The raw idle offset is divided by 100, so 550 shows as 5.5.
                getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).setValue(app.mspProtocol.cleanflightConfig.digitalIdleOffsetValue /100f);
                break;
            case 61:
                getParametersView().findViewItem(P_AUTO_DISARM_DELAY).setValue(app.mspProtocol.cleanflightConfig.auto_disarm_delay);
                // The kill switch shows as on only when the byte is exactly 1.
                getParametersView().findViewItem(P_KILL_SWITCH).setValue(app.mspProtocol.cleanflightConfig.disarm_kill_switch==1);
                break;
            case 32:
                // in tenths of a volt, as in the reply to 114
                getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage/10f);
                getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage/10f);
                getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage/10f);
                break;
            case 68:
                // read everything again once the board is back
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EZSend_MSP_GET_Requests();
                    }
                }, 3000);
                break;
            // Reply 96 is not parsed in this class; this case only reads acc_hardware,
            // baro_hardware and mag_hardware from the shared config.
            case 96:
                getParametersView().findViewItem(P_ENABLE_ACCEL).setValue(app.mspProtocol.cleanflightConfig.acc_hardware==0);
                getParametersView().findViewItem(P_ENABLE_BARO).setValue(app.mspProtocol.cleanflightConfig.baro_hardware==0);
                getParametersView().findViewItem(P_ENABLE_MAG).setValue(app.mspProtocol.cleanflightConfig.mag_hardware==0);
                break;
            case 114:
                getParametersView().findViewItem(P_MINIMUM_THROTTLE).setValue(app.mspProtocol.radio.minthrottle);
                getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setValue(app.mspProtocol.radio.maxthrottle);
                getParametersView().findViewItem(P_MINIMUM_COMMAND).setValue(app.mspProtocol.radio.mincommand);
                getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmincellvoltage/10f);
                getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatmaxcellvoltage/10f);
                getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).setValue(app.mspProtocol.cleanflightConfig.batteryConfig_vbatwarningcellvoltage/10f);
                break;
            case 131:
                // The newer reply updates only the three throttle values, so the cell voltages
                // come from case 32 instead.
                getParametersView().findViewItem(P_MINIMUM_THROTTLE).setValue(app.mspProtocol.radio.minthrottle);
                getParametersView().findViewItem(P_MAXIMUM_THROTTLE).setValue(app.mspProtocol.radio.maxthrottle);
                getParametersView().findViewItem(P_MINIMUM_COMMAND).setValue(app.mspProtocol.radio.mincommand);
                break;
            case 44:
                // The provider selects the row whose value matches the cached byte, and the camera
                // angle fills its integer item.
                getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.rxConfig_serialrx_provider);
                getParametersView().findViewItem(P_CAMERA_ANGLE).setValue(app.mspProtocol.cleanflightConfig.rxConfig_fpvCamAngleDegrees);
                break;
            case 42:
                // Selects the row whose value is the mixer ID, whatever place that row has in the
                // display order.
                getParametersView().findViewItem(P_MIXER).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.Mixer);
                break;
            case 38:
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_ROLL).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentRoll);
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_PITCH).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentPitch);
                getParametersView().findViewItem(P_BOARD_ALIGNMENT_YAW).setValueInteger(app.mspProtocol.cleanflightConfig.BoardAlignmentYaw);
                break;
            case 126:
                // Each alignment byte selects a row with values 0 to 8 from the shared list.
                getParametersView().findViewItem(P_GYRO_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_gyro_align);
                getParametersView().findViewItem(P_ACCEL_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_acc_align);
                getParametersView().findViewItem(P_MAG_ALIGNMENT).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.sensorAlignmentConfig_mag_align);
                break;
            case 240:
                getParametersView().findViewItem(P_ACC_TRIM_ROLL).setValue(app.mspProtocol.imu.AccTrimRoll);
                getParametersView().findViewItem(P_ACC_TRIM_PITCH).setValue(app.mspProtocol.imu.AccTrimPitch);
                // SetSwipeLayout(false) is tied to handling 240 only; other IDs leave the swipe
                // layout as it is.
                SetSwipeLayout(false);
                break;
            case 36:
                // The getFeature calls are wrapped so that one that throws only prints a stack
                // trace. The items after the failing call keep their earlier values.
                try {
                    // Receiver mode comes from four feature bits, checked in the order 0, 3, 13,
                    // 14. If more than one bit is set, the last one checked wins; if none is set,
                    // the spinner keeps its earlier selection.
                    if (app.mspProtocol.cleanflightConfig.getFeature(0).State)
                        getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(0);
                    if (app.mspProtocol.cleanflightConfig.getFeature(3).State)
                        getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(1);
                    if (app.mspProtocol.cleanflightConfig.getFeature(13).State)
                        getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(2);
                    if (app.mspProtocol.cleanflightConfig.getFeature(14).State)
                        getParametersView().findViewItem(P_RECEIVER_MODE).setSelectedSpinnerValue(3);
                    getParametersView().findViewItem(P_MOTOR_STOP).setValue(app.mspProtocol.cleanflightConfig.getFeature(4).State);
                    getParametersView().findViewItem(P_RSSI_ADC).setValue(app.mspProtocol.cleanflightConfig.getFeature(15).State);
                    getParametersView().findViewItem(P_CURRENT_METER).setValue(app.mspProtocol.cleanflightConfig.getFeature(11).State);
                    getParametersView().findViewItem(P_VBAT).setValue(app.mspProtocol.cleanflightConfig.getFeature(1).State);
                    getParametersView().findViewItem(P_GPS).setValue(app.mspProtocol.cleanflightConfig.getFeature(7).State);
                    getParametersView().findViewItem(P_3D).setValue(app.mspProtocol.cleanflightConfig.getFeature(12).State);
                    getParametersView().findViewItem(P_INFLIGHT_ACC_CAL).setValue(app.mspProtocol.cleanflightConfig.getFeature(2).State);
                    getParametersView().findViewItem(P_SERVO_TILT).setValue(app.mspProtocol.cleanflightConfig.getFeature(5).State);
                    getParametersView().findViewItem(P_SOFTSERIAL).setValue(app.mspProtocol.cleanflightConfig.getFeature(6).State);
                    getParametersView().findViewItem(P_SONAR).setValue(app.mspProtocol.cleanflightConfig.getFeature(9).State);
                    getParametersView().findViewItem(P_TELEMETRY).setValue(app.mspProtocol.cleanflightConfig.getFeature(10).State);
                    getParametersView().findViewItem(P_LED_STRIP).setValue(app.mspProtocol.cleanflightConfig.getFeature(16).State);
                    getParametersView().findViewItem(P_DISPLAY).setValue(app.mspProtocol.cleanflightConfig.getFeature(17).State);
                    getParametersView().findViewItem(P_BLACKBOX).setValue(app.mspProtocol.cleanflightConfig.getFeature(19).State);
                    getParametersView().findViewItem(P_CHANNEL_FORWARDING).setValue(app.mspProtocol.cleanflightConfig.getFeature(20).State);
                    getParametersView().findViewItem(P_TRANSPONDER).setValue(app.mspProtocol.cleanflightConfig.getFeature(21).State);
                    getParametersView().findViewItem(P_AIRMODE).setValue(app.mspProtocol.cleanflightConfig.getFeature(22).State);
                    getParametersView().findViewItem(P_SDCARD).setValue(app.mspProtocol.cleanflightConfig.getFeature(23).State);
                    getParametersView().findViewItem(P_OSD).setValue(app.mspProtocol.cleanflightConfig.getFeature(18).State);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Runs for every ID, so the view is refreshed even after an ID that changed nothing.
        getParametersView().notifyDataSetChanged();
    }

    /**
     * Holds one mixer entry. Model and image are stored and have accessors, but only name, ID and
     * position are read in this class.
     */
    private class Mixer{
        private String name;
        private int ID;

        public Mixer(String name, int ID, int pos, String model, String image) {
            this.name = name;
            this.ID = ID;
            this.pos = pos;
            this.model = model;
            this.image = image;
        }

        private int pos;
        private String model;
        private String image;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }
    }

    /**
     * Holds five int settings for one voltage sensor, with accessors and a text form.
     */
    private class VoltageSensor{
        private int sensorID;
        private int typeOfTheSensor;
        private int vbatScale;
        private int vbatresdivval;
        private int vbatresdivmultiplier;

        public int getVbatresdivmultiplier() {
            return vbatresdivmultiplier;
        }

        public void setVbatresdivmultiplier(int vbatresdivmultiplier) {
            this.vbatresdivmultiplier = vbatresdivmultiplier;
        }

        private final int vbatresdivmiltiplier;

        public VoltageSensor(int sensorID, int typeOfTheSensor, int vbatScale, int vbatresdivval, int vbatresdivmultiplier) {
            this.sensorID = sensorID;
            this.typeOfTheSensor = typeOfTheSensor;
            this.vbatScale = vbatScale;
            this.vbatresdivval = vbatresdivval;
            this.vbatresdivmiltiplier = vbatresdivmultiplier;
        }

        public int getSensorID() {
            return sensorID;
        }

        public void setSensorID(int sensorID) {
            this.sensorID = sensorID;
        }

        public int getTypeOfTheSensor() {
            return typeOfTheSensor;
        }

        public void setTypeOfTheSensor(int typeOfTheSensor) {
            this.typeOfTheSensor = typeOfTheSensor;
        }

        public int getVbatScale() {
            return vbatScale;
        }

        public void setVbatScale(int vbatScale) {
            this.vbatScale = vbatScale;
        }

        public int getVbatresdivval() {
            return vbatresdivval;
        }

        public void setVbatresdivval(int vbatresdivval) {
            this.vbatresdivval = vbatresdivval;
        }

        @Override
        public String toString() {

            // Builds one line with id, type, scale, divider value and multiplier, each after its
            // own label.
            return " id:"+String.valueOf(getSensorID())+"  type:"+String.valueOf(getTypeOfTheSensor())+"  vbat scale:"+String.valueOf(getVbatScale())+"  resdivval:"+
                    String.valueOf(getVbatresdivval())+"  miltiplier:"+String.valueOf(getVbatresdivmultiplier())+" ";
        }
    }

    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        super.EZSend_MSP_SET_Requests_after_SaveSettings();
        Payload pld = new Payload();
        // Frame 43 carries the mixer ID as one byte.
        pld.add8(getParametersView().findViewItem(P_MIXER).getSelectedSpinnerValue());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(43, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        // The same Payload object is cleared before each new frame is filled.
        pld.clear();
        pld.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_ROLL).getValueInteger());
        pld.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_PITCH).getValueInteger());
        pld.add16(getParametersView().findViewItem(P_BOARD_ALIGNMENT_YAW).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(39, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        pld.add8(getParametersView().findViewItem(P_GYRO_ALIGNMENT).getSelectedSpinnerValue());
        pld.add8(getParametersView().findViewItem(P_ACCEL_ALIGNMENT).getSelectedSpinnerValue());
        pld.add8(getParametersView().findViewItem(P_MAG_ALIGNMENT).getSelectedSpinnerValue());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(220, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        // Frame 45 writes its fields in the exact order reply 44 read them. Only the provider
        // (first byte) and the camera angle (last byte) come from the view.
        pld.add8(getParametersView().findViewItem(P_SERIAL_RECEIVER_PROVIDER).getSelectedSpinnerValue());
        pld.add16(app.mspProtocol.cleanflightConfig.rxConfig_maxcheck);
        pld.add16(app.mspProtocol.cleanflightConfig.rxConfig_midrc);
        pld.add16(app.mspProtocol.cleanflightConfig.rxConfig_mincheck);
        pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_spektrum_sat_bind);
        pld.add16(app.mspProtocol.cleanflightConfig.rx_min_usec);
        pld.add16(app.mspProtocol.cleanflightConfig.rx_max_usec);
        pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolation);
        pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_rcInterpolationInterval);
        pld.add16(app.mspProtocol.cleanflightConfig.rxConfig_airModeActivateThreshold);

        pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_protocol);
        pld.add32(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_id);
        pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_rx_spi_rf_channel_count);
        pld.add8(getParametersView().findViewItem(P_CAMERA_ANGLE).getValueInteger());

        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(45, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        try {
            // Receiver modes 0 to 3 set exactly one of feature bits 0, 3, 13 and 14 to true and
            // the other three to false. For any other value, the four bits are left as they were
            // read.
            switch (getParametersView().findViewItem(P_RECEIVER_MODE).getSelectedSpinnerValue()) {
                case 0:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 1:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 2:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = true;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = false;
                    break;
                case 3:
                    app.mspProtocol.cleanflightConfig.getFeature(0).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(3).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(13).State = false;
                    app.mspProtocol.cleanflightConfig.getFeature(14).State = true;
                    break;
            }
            // Each remaining switch writes back to the same feature bit that its read used, before
            // the mask is built from all the features.
            app.mspProtocol.cleanflightConfig.getFeature(15).State = getParametersView().findViewItem(P_RSSI_ADC).getValueSwitch();


            app.mspProtocol.cleanflightConfig.getFeature(4).State = getParametersView().findViewItem(P_MOTOR_STOP).getValueSwitch();

            app.mspProtocol.cleanflightConfig.getFeature(1).State = getParametersView().findViewItem(P_VBAT).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(11).State = getParametersView().findViewItem(P_CURRENT_METER).getValueSwitch();

            app.mspProtocol.cleanflightConfig.getFeature(7).State = getParametersView().findViewItem(P_GPS).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(12).State = getParametersView().findViewItem(P_3D).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(2).State = getParametersView().findViewItem(P_INFLIGHT_ACC_CAL).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(5).State = getParametersView().findViewItem(P_SERVO_TILT).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(6).State = getParametersView().findViewItem(P_SOFTSERIAL).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(9).State = getParametersView().findViewItem(P_SONAR).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(10).State = getParametersView().findViewItem(P_TELEMETRY).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(16).State = getParametersView().findViewItem(P_LED_STRIP).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(17).State = getParametersView().findViewItem(P_DISPLAY).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(19).State = getParametersView().findViewItem(P_BLACKBOX).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(20).State = getParametersView().findViewItem(P_CHANNEL_FORWARDING).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(21).State = getParametersView().findViewItem(P_TRANSPONDER).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(22).State = getParametersView().findViewItem(P_AIRMODE).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(23).State = getParametersView().findViewItem(P_SDCARD).getValueSwitch();
            app.mspProtocol.cleanflightConfig.getFeature(18).State = getParametersView().findViewItem(P_OSD).getValueSwitch();
            pld.clear();
            // The mask goes out little-endian in four bytes, so a mask of 0x00402005 is sent as
            // 0x05, 0x20, 0x40, 0x00.
            long mask=app.mspProtocol.cleanflightConfig.GenerateFeaturesMask();
            pld.add8((char) (mask & 0xFF));
            pld.add8((char) ((mask >> 8) & 0xFF));
            pld.add8((char) ((mask >> 16) & 0xFF));
            pld.add8((char) ((mask >> 24) & 0xFF));
            // Frame 37 is queued only if nothing in the try block threw. Otherwise no feature
            // frame goes out, and saving continues with frame 91.
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(37, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pld.clear();
        pld.add8(getParametersView().findViewItem(P_GYRO_UPDATE_FREQ).getSelectedSpinnerValue());
        pld.add8(getParametersView().findViewItem(P_PID_LOOP_FREQUENCY).getSelectedSpinnerValue());
        pld.add8(getParametersView().findViewItem(P_MOTOR_PWM_SEPARETED).getValueSwitch()?1:0);
        pld.add8(getParametersView().findViewItem(P_ESC_PROTOCOL).getSelectedSpinnerValue());
        pld.add16(getParametersView().findViewItem(P_MOTOR_PWM_FREQUENCY).getValueInteger());

        // The idle percentage is multiplied by 100 and cast to int, so 5.5 becomes 550; the cast
        // truncates rather than rounds.
        pld.add16((int)(getParametersView().findViewItem(P_MOTOR_IDLE_THROTTLE_VALUE).getValueFloat()*100f));
        pld.add8(getParametersView().findViewItem(P_ENABLE_GYRO_32KHZ_SAMPLING_MODE).getValueSwitch()?1:0);
        pld.add8(app.mspProtocol.cleanflightConfig.motorPwmInversion);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(91, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        pld.add8(!getParametersView().findViewItem(P_ENABLE_ACCEL).getValueSwitch()?1:0);
        pld.add8(!getParametersView().findViewItem(P_ENABLE_BARO).getValueSwitch()?1:0);
        pld.add8(!getParametersView().findViewItem(P_ENABLE_MAG).getValueSwitch()?1:0);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(97, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        pld.add8(getParametersView().findViewItem(P_AUTO_DISARM_DELAY).getValueInteger());
        pld.add8(getParametersView().findViewItem(P_KILL_SWITCH).getValueSwitch()?1:0);
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(62, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        // On the newer API, frame 222 carries only the three throttle values. On the older API,
        // frame 207 rebuilds the whole layout of reply 114, using the throttle and cell voltage
        // values from the view and the cached values for the rest.
        if (FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33)||FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33)) {
            pld.clear();
            pld.add16(getParametersView().findViewItem(P_MINIMUM_THROTTLE).getValueInteger());
            pld.add16(getParametersView().findViewItem(P_MAXIMUM_THROTTLE).getValueInteger());
            pld.add16(getParametersView().findViewItem(P_MINIMUM_COMMAND).getValueInteger());
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(222, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }else {
            pld.clear();
            pld.add16(app.mspProtocol.cleanflightConfig.rxConfig_midrc);
            pld.add16(getParametersView().findViewItem(P_MINIMUM_THROTTLE).getValueInteger());
            pld.add16(getParametersView().findViewItem(P_MAXIMUM_THROTTLE).getValueInteger());
            pld.add16(getParametersView().findViewItem(P_MINIMUM_COMMAND).getValueInteger());
            pld.add16(app.mspProtocol.radio.failsafe_throttle);
            pld.add8(app.mspProtocol.cleanflightConfig.gpsConfig_provider);
            // Zero bytes fill the positions that reply 114's bare read8 calls dropped.
            pld.add8(0);
            pld.add8(app.mspProtocol.cleanflightConfig.gpsConfig_sbasMode);
            pld.add8(0);
            pld.add8(app.mspProtocol.cleanflightConfig.rxConfig_rssi_channel);
            pld.add8(0);

            pld.add16((int) (app.mspProtocol.gps.mag_decliniation*10));
            pld.add8(0);
            pld.add8((int)(getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).getValueFloat()*10f));
            pld.add8((int)(getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).getValueFloat()*10f));
            pld.add8((int)(getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).getValueFloat()*10f));

            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(207, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        }

        pld.clear();
        // Pitch trim is written before roll trim here, the reverse of the order the items have on
        // screen.
        pld.add16(getParametersView().findViewItem(P_ACC_TRIM_PITCH).getValueInteger());
        pld.add16(getParametersView().findViewItem(P_ACC_TRIM_ROLL).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(239, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        // Each char goes out through one add8 call, with no length byte or terminator added; an
        // empty name sends an empty payload.
        char[] bytes=getParametersView().findViewItem(P_CRAFT_NAME).getValueString().toCharArray();
        for(int pos=0;pos<bytes.length;pos++){
            pld.add8(bytes[pos]);
        }
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(11, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        pld.clear();
        // Built in the order reply 32 was read: three cell voltages in tenths, the 16-bit
        // capacity, then the two meter sources echoed from the cache.
        pld.add8((int) (getParametersView().findViewItem(P_MIN_CELL_VOLTAGE).getValueFloat() *10f));
        pld.add8((int) (getParametersView().findViewItem(P_MAX_CELL_VOLTAGE).getValueFloat() *10f));
        pld.add8((int) (getParametersView().findViewItem(P_WARN_CELL_VOLTAGE).getValueFloat() *10f));
        pld.add16(app.mspProtocol.cleanflightConfig.batteryCapacity);
        pld.add8(app.mspProtocol.cleanflightConfig.voltageMeterSource);
        pld.add8(app.mspProtocol.cleanflightConfig.currentMeterSource);
        // The battery config is read with 32 on the same API 1.33 or newer condition.
        if (FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.BetaFlight,1,33)||FirmwareEqualsAndAPIVersionGreaterEqualThan(FC_Info.SupportedFirmwares.CleanFlight,1,33))
            app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(33, pld, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));
        // 250 and 68 go out with no payload after every write frame. 68 is queued last, and
        // handling it in EZMSPExecuted_ schedules the delayed re-read.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(250, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

        app.mspProtocol.SendOneMSPRequestWithoutPayload(68, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
    }
}
