/*
 * Android settings screen that reads iNav navigation, return-to-home (RTH) and fixed-wing
 * parameters from the flight controller over MSP, shows them in an editable parameters view, and
 * writes them back on save. onCreate registers every item and keeps the key each one returns.
 * onStart sends the GET requests. EZMSPFrameReceived decodes replies 21 and 23 into the shared
 * app.mspProtocol.cleanflightConfig, and EZMSPExecuted_ copies config fields into the items.
 * Saving packs item values into frames 13, 22 and 24, then sends 250 and 68. Once 68 completes,
 * the screen re-reads everything after a delay, so the shown values come back from the controller.
 */
package com.prireto.ezgui.inav.nav2.main_screen;

import android.os.Bundle;

import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.helpers.EZGUIActivityNG1;
import com.daldarel.multiwii.helpers.ParametersView.ParametersViewItem;
import com.daldarel.multiwii.helpers.ParametersView.ValuesListView;
import com.prireto.ezgui.inav.R;

import java.util.ArrayList;
import java.util.List;

public class InavSettingsActivity extends EZGUIActivityNG1 {

    /**
     * Each P_ field holds the key that addViewItem returned for one item. Every later read or
     * write of that item looks it up again with findViewItem(key), so each field must be set in
     * onCreate before any MSP callback runs.
     */
    String P_FIRMWARE_INFO;

    /**
     * Items filled from the reply to request 12 and written back in frame 13.
     */
    String P_USER_CONTROL_MODE;
    String P_MAX_NAVIGATION_SPEED_CM_S;
    String P_MAX_CRUISE_SPEED_CM_S;
    String P_MAX_NAVIGATION_CLIMB_RATE_CM_S;
    String P_MAX_ALTHOLD_CLIMB_RATE_CM_S;
    String P_MULTIROTOR_MAX_BANKING_ANGLE_DEG;
    String P_USE_MID_THROTTLE_FOR_ALTHOLD;
    String P_HOVER_THROTTLE;

    /**
     * Items filled from the reply to request 21 and written back in frame 22, whose byte layout is
     * the same as the one read in EZMSPFrameReceived.
     */
    String P_RTH_ALTITUDE_MODE;
    String P_RTH_ALTITUDE_CM;
    String P_CLIMB_BEFORE;
    String P_CLIMB_REGARDLESS_OF_POSITIONS_SENSORS_HEALTH;
    String P_TAIL_FIRST;
    String P_LAND_AFTER_RTH;
    String P_LANDING_VERTICAL_SPEED_CM_S;
    String P_VERTICAL_LANDING_SPEED_SLOWDOWN_AT_ALTITUDE_CM;
    String P_MIN_VERTICAL_LANDING_SPEED_AT_ALTITUDE_CM;
    String P_MIN_RTH_DISTANCE_CM;
    String P_RTH_ABORT_THRESHOLD_CM;
    String P_EMERGENCY_LANDING_SPEED_CM_S;

    /**
     * Items filled from the reply to request 23 and written back in frame 24.
     */
    String P_CRUISE_THROTTLE;
    String P_MIN_THROTTLE;
    String P_MAX_THROTTLE;
    String P_MAX_BANK_ANGLE;
    String P_MAX_CLIMB_ANGLE;
    String P_MAX_DIVE_ANGLE;
    String P_PITCH_TO_THROTTLE;
    String P_LOITER_RADIUS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and description are cleared, so the screen shows only the items added below.
        getParametersView().setTitle("");
        getParametersView().setDescription("");


        // Read-only item that shows "N/A" until reply 3 arrives. Like the items at 68, 108 and
        // 157, it passes a section title string as its last argument, where the items after it
        // pass null.
        P_FIRMWARE_INFO = getParametersView().addViewItem(new ParametersViewItem("P_FIRMWARE_INFO",
                ParametersViewItem.Type.NotEditable,
                getString(R.string.firmware_version), "", "N/A", getString(R.string.flight_controller)));


        // The numbers 0 and 1 are the raw values that setSelectedSpinnerValue matches against
        // inav_user_control_mode_flags. getSelectedSpinnerValue hands them back to be sent as one
        // byte in frame 13. The labels are display text only.
        List<ValuesListView> controlModeList = new ArrayList<>();
        controlModeList.add(new ValuesListView(getString(R.string.attitude), 0));
        controlModeList.add(new ValuesListView(getString(R.string.cruise), 1));

        P_USER_CONTROL_MODE = getParametersView().addViewItem(new ParametersViewItem("USER_CONTROL_MODE",
                ParametersViewItem.Type.Spinner,
                getString(R.string.user_control_mode), "", controlModeList, 0, getString(R.string.basic_navigation)));

        // Integer items start at 0 and keep that value until the matching reply fills them.
        P_MAX_NAVIGATION_SPEED_CM_S = getParametersView().addViewItem(new ParametersViewItem("MAX_NAVIGATION_SPEED_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_navigation_speed), "", 0, null));


        P_MAX_CRUISE_SPEED_CM_S = getParametersView().addViewItem(new ParametersViewItem("MAX_CRUISE_SPEED_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_cruise_speed), "", 0, null));


        P_MAX_NAVIGATION_CLIMB_RATE_CM_S = getParametersView().addViewItem(new ParametersViewItem("MAX_NAVIGATION_CLIMB_RATE_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_navigation_climb_rate), "", 0, null));

        P_MAX_ALTHOLD_CLIMB_RATE_CM_S = getParametersView().addViewItem(new ParametersViewItem("MAX_ALTHOLD_CLIMB_RATE_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_althold_climb_rate), "", 0, null));

        P_MULTIROTOR_MAX_BANKING_ANGLE_DEG = getParametersView().addViewItem(new ParametersViewItem("MULTIROTOR_MAX_BANKING_ANGLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.muitirotor_max_banking_angle), "", 0, null));

        // Switch items start off, and their on or off state is mapped to a 1 or 0 flag byte.
        P_USE_MID_THROTTLE_FOR_ALTHOLD = getParametersView().addViewItem(new ParametersViewItem("USE_MID_THROTTLE_FOR_ALTHOLD",
                ParametersViewItem.Type.Switch,
                getString(R.string.use_mid_throttle_for_althold), "", false, null));

        P_HOVER_THROTTLE = getParametersView().addViewItem(new ParametersViewItem("HOVER_THROTTLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.hover_throttle), "", 0, null));

        // The values 0 to 4 are what inav_rth_alt_control_mode is matched against and what is sent
        // back as one byte. The labels are fixed English text, not string resources.
        List<ValuesListView> altitudeModeList = new ArrayList<>();
        altitudeModeList.add(new ValuesListView("Current", 0));
        altitudeModeList.add(new ValuesListView("Extra", 1));
        altitudeModeList.add(new ValuesListView("Fixed", 2));
        altitudeModeList.add(new ValuesListView("Max", 3));
        altitudeModeList.add(new ValuesListView("At least", 4));
        // The initial selection argument here is -1, where the user control mode spinner passes 0.
        P_RTH_ALTITUDE_MODE = getParametersView().addViewItem(new ParametersViewItem("P_RTH_ALTITUDE_MODE",
                ParametersViewItem.Type.Spinner,
                getString(R.string.rth_altitude_mode), "", altitudeModeList, -1, getString(R.string.rth_and_landing_settings)));

        P_RTH_ALTITUDE_CM = getParametersView().addViewItem(new ParametersViewItem("P_RTH_ALTITUDE_CM",
                ParametersViewItem.Type.Integer,
                getString(R.string.rth_altitude), "", 0, null));

        P_CLIMB_BEFORE = getParametersView().addViewItem(new ParametersViewItem("P_CLIMB_BEFORE",
                ParametersViewItem.Type.Switch,
                getString(R.string.climb_before_rth), "", false, null));

        P_CLIMB_REGARDLESS_OF_POSITIONS_SENSORS_HEALTH = getParametersView().addViewItem(new ParametersViewItem("P_CLIMB_REGARDLESS_OF_POSITIONS_SENSORS_HEALTH",
                ParametersViewItem.Type.Switch,
                getString(R.string.climb_regardless_of_posiotion_sensors_health), "", false, null));

        P_TAIL_FIRST = getParametersView().addViewItem(new ParametersViewItem("P_TAIL_FIRST",
                ParametersViewItem.Type.Switch,
                getString(R.string.tail_first), "", false, null));

        P_LAND_AFTER_RTH = getParametersView().addViewItem(new ParametersViewItem("P_LAND_AFTER_RTH",
                ParametersViewItem.Type.Switch,
                getString(R.string.land_after_rth), "", false, null));

        P_LANDING_VERTICAL_SPEED_CM_S = getParametersView().addViewItem(new ParametersViewItem("P_LANDING_VERTICAL_SPEED_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.landing_vertical_speed), "", 0, null));

        P_MIN_VERTICAL_LANDING_SPEED_AT_ALTITUDE_CM = getParametersView().addViewItem(new ParametersViewItem("P_MIN_VERTICAL_LANDING_SPEED_AT_ALTITUDE_CM",
                ParametersViewItem.Type.Integer,
                getString(R.string.min_vertical_landing_speed_at_altitude), "", 0, null));

        // This item displays inav_land_slowdown_maxalt_cm, and the item before it displays
        // inav_land_slowdown_minalt_cm. In frame 22 the min value is written before this one.
        P_VERTICAL_LANDING_SPEED_SLOWDOWN_AT_ALTITUDE_CM = getParametersView().addViewItem(new ParametersViewItem("P_VERTICAL_LANDING_SPEED_SLOWDOWN_AT_ALTITUDE_CM",
                ParametersViewItem.Type.Integer,
                getString(R.string.vertical_landing_speed_slowdown_at_altitude), "", 0, null));

        P_MIN_RTH_DISTANCE_CM = getParametersView().addViewItem(new ParametersViewItem("P_MIN_RTH_DISTANCE_CM",
                ParametersViewItem.Type.Integer,
                getString(R.string.min_rth_distance), "", 0, null));

        P_RTH_ABORT_THRESHOLD_CM = getParametersView().addViewItem(new ParametersViewItem("P_RTH_ABORT_THRESHOLD_CM",
                ParametersViewItem.Type.Integer,
                getString(R.string.rth_aboard_threshold), "", 0, null));

        P_EMERGENCY_LANDING_SPEED_CM_S = getParametersView().addViewItem(new ParametersViewItem("P_EMERGENCY_LANDING_SPEED_CM_S",
                ParametersViewItem.Type.Integer,
                getString(R.string.emergency_landing_speed), "", 0, null));


        P_CRUISE_THROTTLE = getParametersView().addViewItem(new ParametersViewItem("P_CRUISE_THROTTLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.cruise_throttle), "", 0, getString(R.string.fixed_wing_setting)));

        P_MIN_THROTTLE = getParametersView().addViewItem(new ParametersViewItem("P_MIN_THROTTLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.min_throttle), "", 0, null));

        P_MAX_THROTTLE = getParametersView().addViewItem(new ParametersViewItem("P_MAX_THROTTLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_throttle), "", 0, null));

        P_MAX_BANK_ANGLE = getParametersView().addViewItem(new ParametersViewItem("P_MAX_BANK_ANGLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_bank_angle), "", 0, null));

        P_MAX_CLIMB_ANGLE = getParametersView().addViewItem(new ParametersViewItem("P_MAX_CLIMB_ANGLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_climb_angle), "", 0, null));

        P_MAX_DIVE_ANGLE = getParametersView().addViewItem(new ParametersViewItem("P_MAX_DIVE_ANGLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.max_dive_angle), "", 0, null));

        P_PITCH_TO_THROTTLE = getParametersView().addViewItem(new ParametersViewItem("P_PITCH_TO_THROTTLE",
                ParametersViewItem.Type.Integer,
                getString(R.string.pitch_to_throttle_ratio), "", 0, null));

        P_LOITER_RADIUS = getParametersView().addViewItem(new ParametersViewItem("P_LOITER_RADIUS",
                ParametersViewItem.Type.Integer,
                getString(R.string.loiter_radios), "", 0, null));

    }




    @Override
    protected void onStart() {
        super.onStart();
        // Requests are sent on every start, not only on creation, so the values are read again
        // whenever the screen returns to the foreground.
        EZSend_MSP_GET_Requests();


    }

    @Override
    public void EZSend_MSP_GET_Requests() {
        super.EZSend_MSP_GET_Requests();


        // Five requests are queued. The comments in EZMSPExecuted_ tie 12 to basic navigation, 3
        // to firmware version, 21 to RTH and landing, and 23 to fixed-wing settings. Request 2 has
        // no case in this class's EZMSPExecuted_ or EZMSPFrameReceived.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(12, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(2, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(3, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(21, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(23, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);


    }


    @Override
    public void EZMSPExecuted_(int packetType) {
        super.EZMSPExecuted_(packetType);
        // Each case copies already-decoded values from cleanflightConfig into the items. For 21
        // and 23, those values are stored by EZMSPFrameReceived in this class.
        switch (packetType) {

            // firmware version
            case 3:
                // The version text comes from app.mspProtocol.info.FCInfo and replaces the "N/A"
                // placeholder.
                getParametersView().findViewItem(P_FIRMWARE_INFO).setValue(app.mspProtocol.info.FCInfo.getFC_firmware_VersionToString());
                break;

            // basic navigation settings
            case 12:
                // The spinner is selected by matching the stored number against the values given
                // in controlModeList. For example, 1 selects the second entry.
                getParametersView().findViewItem(P_USER_CONTROL_MODE).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.inav_user_control_mode_flags);
                getParametersView().findViewItem(P_MAX_NAVIGATION_SPEED_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_max_auto_speed_cm_s);
                getParametersView().findViewItem(P_MAX_CRUISE_SPEED_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_max_manual_speed_cm_s);
                getParametersView().findViewItem(P_MAX_NAVIGATION_CLIMB_RATE_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_max_auto_climb_rate_cm_s);
                getParametersView().findViewItem(P_MAX_ALTHOLD_CLIMB_RATE_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_max_manual_climb_rate_cm_s);
                getParametersView().findViewItem(P_MULTIROTOR_MAX_BANKING_ANGLE_DEG).setValue(app.mspProtocol.cleanflightConfig.inav_max_bank_angle_deg);
                // A flag turns the switch on only when it equals exactly 1. Any other value, such
                // as 0 or 2, shows as off.
                getParametersView().findViewItem(P_USE_MID_THROTTLE_FOR_ALTHOLD).setValue(app.mspProtocol.cleanflightConfig.inav_use_thr_mid_for_althold_flags == 1);
                getParametersView().findViewItem(P_HOVER_THROTTLE).setValue(app.mspProtocol.cleanflightConfig.inav_hover_throttle);
                break;

            // RTH and landing settings
            case 21:
                getParametersView().findViewItem(P_RTH_ALTITUDE_MODE).setSelectedSpinnerValue(app.mspProtocol.cleanflightConfig.inav_rth_alt_control_mode);
                getParametersView().findViewItem(P_RTH_ALTITUDE_CM).setValue(app.mspProtocol.cleanflightConfig.inav_rth_altitude_cm);
                getParametersView().findViewItem(P_CLIMB_BEFORE).setValue(app.mspProtocol.cleanflightConfig.inav_rth_climb_first == 1);
                getParametersView().findViewItem(P_CLIMB_REGARDLESS_OF_POSITIONS_SENSORS_HEALTH).setValue(app.mspProtocol.cleanflightConfig.inav_rth_climb_ignore_emerg == 1);
                getParametersView().findViewItem(P_TAIL_FIRST).setValue(app.mspProtocol.cleanflightConfig.inav_rth_tail_first == 1);
                getParametersView().findViewItem(P_LAND_AFTER_RTH).setValue(app.mspProtocol.cleanflightConfig.inav_rth_allow_landing == 1);
                getParametersView().findViewItem(P_LANDING_VERTICAL_SPEED_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_land_descent_rate_cm_s);
                getParametersView().findViewItem(P_VERTICAL_LANDING_SPEED_SLOWDOWN_AT_ALTITUDE_CM).setValue(app.mspProtocol.cleanflightConfig.inav_land_slowdown_maxalt_cm);
                getParametersView().findViewItem(P_MIN_VERTICAL_LANDING_SPEED_AT_ALTITUDE_CM).setValue(app.mspProtocol.cleanflightConfig.inav_land_slowdown_minalt_cm);
                getParametersView().findViewItem(P_MIN_RTH_DISTANCE_CM).setValue(app.mspProtocol.cleanflightConfig.inav_min_rth_distance_cm);
                // Masking keeps the low 16 bits, so a stored -1 (all bits set) displays as 65535,
                // while a value already in 0..65535 is unchanged.
                getParametersView().findViewItem(P_RTH_ABORT_THRESHOLD_CM).setValue(app.mspProtocol.cleanflightConfig.inav_rth_abort_threshold_cm & 0xffff);
                getParametersView().findViewItem(P_EMERGENCY_LANDING_SPEED_CM_S).setValue(app.mspProtocol.cleanflightConfig.inav_emerg_descent_rate_cm_s);
                break;

            // fixed wing settings
            case 23:
                // Each value is copied from the config fields that EZMSPFrameReceived read from
                // reply 23.
                getParametersView().findViewItem(P_CRUISE_THROTTLE).setValue(app.mspProtocol.cleanflightConfig.inav_cruise_throttle_fix_wing);
                getParametersView().findViewItem(P_MIN_THROTTLE).setValue(app.mspProtocol.cleanflightConfig.inav_min_throttle_fix_wing);
                getParametersView().findViewItem(P_MAX_THROTTLE).setValue(app.mspProtocol.cleanflightConfig.inav_max_throttle_fix_wing);
                getParametersView().findViewItem(P_MAX_BANK_ANGLE).setValue(app.mspProtocol.cleanflightConfig.inav_max_bank_angle_fix_wing_deg);
                getParametersView().findViewItem(P_MAX_CLIMB_ANGLE).setValue(app.mspProtocol.cleanflightConfig.inav_max_climb_angle_fix_wing);
                getParametersView().findViewItem(P_MAX_DIVE_ANGLE).setValue(app.mspProtocol.cleanflightConfig.inav_max_dive_angle_fix_wing);
                getParametersView().findViewItem(P_PITCH_TO_THROTTLE).setValue(app.mspProtocol.cleanflightConfig.inav_pitch_to_throttle_fix_wing);
                getParametersView().findViewItem(P_LOITER_RADIUS).setValue(app.mspProtocol.cleanflightConfig.inav_loiter_radius_fix_wing);
                // Only this case calls notifyDataSetChanged and SetSwipeLayout(false). The redraw
                // and swipe-layout change therefore happen when the fixed-wing reply is executed,
                // the last of the five requests queued.
                getParametersView().notifyDataSetChanged();
                SetSwipeLayout(false);
                break;


            // re-read the settings a while after the last request of the save sequence
            case 68:
                // The Runnable is posted on mHandler with a 3000 ms delay. When it runs, it
                // re-sends all GET requests, which flows back through the cases above and
                // overwrites the items with what the controller now holds.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        EZSend_MSP_GET_Requests();

                    }
                }, 3000);
                break;


        }
    }


    @Override
    public void EZSend_MSP_SET_Requests_after_SaveSettings() {
        // The superclass part runs first, before the three settings frames are built.
        super.EZSend_MSP_SET_Requests_after_SaveSettings();


        // basic navigation settings
        Payload payload = new Payload();
        payload.add8(getParametersView().findViewItem(P_USER_CONTROL_MODE).getSelectedSpinnerValue());
        // Wire order is navigation speed, navigation climb rate, cruise speed, then althold climb
        // rate. This differs from the on-screen order, so reordering items in onCreate must not
        // change these lines.
        payload.add16(getParametersView().findViewItem(P_MAX_NAVIGATION_SPEED_CM_S).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MAX_NAVIGATION_CLIMB_RATE_CM_S).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MAX_CRUISE_SPEED_CM_S).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MAX_ALTHOLD_CLIMB_RATE_CM_S).getValueInteger());
        // The banking angle goes out in a single byte, unlike the speeds, which take two.
        payload.add8(getParametersView().findViewItem(P_MULTIROTOR_MAX_BANKING_ANGLE_DEG).getValueInteger());
        // A switch becomes 1 or 0, which mirrors the "== 1" test used when displaying the flag.
        payload.add8(getParametersView().findViewItem(P_USE_MID_THROTTLE_FOR_ALTHOLD).getValueSwitch() ? 1 : 0);
        payload.add16(getParametersView().findViewItem(P_HOVER_THROTTLE).getValueInteger());
        // All three settings frames use the same HIGHEST_SEND_NOW_AND_REPEAT priority as the GET
        // requests.
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(13, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));


        // RTH and landing settings
        payload.clear();
        // This order matches the reads for message 21 field by field: distance, four flags,
        // altitude mode, abort threshold, RTH altitude, descent rate, slowdown min altitude,
        // slowdown max altitude, emergency rate. That totals 7×2 + 5×1 = 19 bytes. Changing one
        // side without the other shifts every later field.
        payload.add16(getParametersView().findViewItem(P_MIN_RTH_DISTANCE_CM).getValueInteger());
        payload.add8(getParametersView().findViewItem(P_CLIMB_BEFORE).getValueSwitch() ? 1 : 0);
        payload.add8(getParametersView().findViewItem(P_CLIMB_REGARDLESS_OF_POSITIONS_SENSORS_HEALTH).getValueSwitch() ? 1 : 0);
        payload.add8(getParametersView().findViewItem(P_TAIL_FIRST).getValueSwitch() ? 1 : 0);
        payload.add8(getParametersView().findViewItem(P_LAND_AFTER_RTH).getValueSwitch() ? 1 : 0);
        // The altitude mode is sent as the selected spinner's value (0 to 4), not as its position
        // text.
        payload.add8(getParametersView().findViewItem(P_RTH_ALTITUDE_MODE).getSelectedSpinnerValue());
        payload.add16(getParametersView().findViewItem(P_RTH_ABORT_THRESHOLD_CM).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_RTH_ALTITUDE_CM).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_LANDING_VERTICAL_SPEED_CM_S).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MIN_VERTICAL_LANDING_SPEED_AT_ALTITUDE_CM).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_VERTICAL_LANDING_SPEED_SLOWDOWN_AT_ALTITUDE_CM).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_EMERGENCY_LANDING_SPEED_CM_S).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(22, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));

        // fixed wing settings
        payload.clear();
        // This order matches the reads for message 23: three 16-bit throttles, four 8-bit values
        // (bank, climb, dive, pitch-to-throttle), then the 16-bit loiter radius. That totals 3×2 +
        // 4×1 + 2 = 12 bytes.
        payload.add16(getParametersView().findViewItem(P_CRUISE_THROTTLE).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MIN_THROTTLE).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_MAX_THROTTLE).getValueInteger());
        payload.add8(getParametersView().findViewItem(P_MAX_BANK_ANGLE).getValueInteger());
        payload.add8(getParametersView().findViewItem(P_MAX_CLIMB_ANGLE).getValueInteger());
        payload.add8(getParametersView().findViewItem(P_MAX_DIVE_ANGLE).getValueInteger());
        payload.add8(getParametersView().findViewItem(P_PITCH_TO_THROTTLE).getValueInteger());
        payload.add16(getParametersView().findViewItem(P_LOITER_RADIUS).getValueInteger());
        app.mspProtocol.SendOneRequestWithPayload(new MSPDecode.MSPFrame(24, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT));


        // Both requests go out after the three settings frames and carry no payload. Completion of
        // 68 triggers the delayed re-read in EZMSPExecuted_.
        app.mspProtocol.SendOneMSPRequestWithoutPayload(250, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneMSPRequestWithoutPayload(68, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

    }

    @Override
    public void EZMSPFrameReceived(MSPDecode.MSPFrame frame) {
        // The superclass handler sees every frame first. Only IDs 21 and 23 get extra decoding
        // here.
        super.EZMSPFrameReceived(frame);
        // Each read8 or read16 call consumes the next bytes of the payload, so the statement order
        // within a case is the field order on the wire.
        switch (frame.getMessage_ID()) {
            case 21:
                app.mspProtocol.cleanflightConfig.inav_min_rth_distance_cm = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_rth_climb_first = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_rth_climb_ignore_emerg = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_rth_tail_first = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_rth_allow_landing = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_rth_alt_control_mode = frame.payload.read8();
                // The abort threshold is stored exactly as read16 returns it. The 0xffff mask is
                // applied only when it is displayed.
                app.mspProtocol.cleanflightConfig.inav_rth_abort_threshold_cm = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_rth_altitude_cm = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_land_descent_rate_cm_s = frame.payload.read16();
                // The min-altitude field comes before the max-altitude field in the reply, the
                // same order used when writing frame 22.
                app.mspProtocol.cleanflightConfig.inav_land_slowdown_minalt_cm = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_land_slowdown_maxalt_cm = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_emerg_descent_rate_cm_s = frame.payload.read16();
                break;

            case 23:
                app.mspProtocol.cleanflightConfig.inav_cruise_throttle_fix_wing = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_min_throttle_fix_wing = frame.payload.read16();
                app.mspProtocol.cleanflightConfig.inav_max_throttle_fix_wing = frame.payload.read16();
                // The four angle and ratio fields each occupy one byte, between the 16-bit
                // throttles and the 16-bit loiter radius.
                app.mspProtocol.cleanflightConfig.inav_max_bank_angle_fix_wing_deg = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_max_climb_angle_fix_wing = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_max_dive_angle_fix_wing = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_pitch_to_throttle_fix_wing = frame.payload.read8();
                app.mspProtocol.cleanflightConfig.inav_loiter_radius_fix_wing = frame.payload.read16();
                break;


            // Other message IDs, including replies 12 and 3, are not decoded in this method.
            default:
                break;
        }

    }
}
