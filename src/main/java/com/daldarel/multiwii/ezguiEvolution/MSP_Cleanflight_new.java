/*
 * Runs the MSP request and reply cycle with a flight controller: it decides which message IDs to
 * request on each polling tick and decodes each reply frame into the shared state objects
 * inherited from ProtocolMainClass (info, imu, gps, radio, battery, pidAux, cleanflightConfig and
 * others). prepareRequests builds three lists: one sent in full once after connecting, one sent in
 * full on every tick, and one that sends a single entry per tick in rotation. timer3 is the
 * rotation index, and -1 means the once list is still due. SendStandardRequests is the periodic
 * entry point. evaluateCommand handles each incoming frame, rebuilds the lists when the identifier
 * or the sensor mask changes, and then notifies MSP listeners.
 */
package com.daldarel.multiwii.ezguiEvolution;

import com.daldarel.multiwii.app.FabricLogger;
import com.daldarel.multiwii.core.Communication.Communication;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.FC.FC_Mode;
import com.daldarel.multiwii.core.FC.FC_Radio;
import com.daldarel.multiwii.core.FC.FC_UART;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.Functions;
import com.daldarel.multiwii.shared.Log;
import com.daldarel.multiwii.shared.nav.Waypoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MSP_Cleanflight_new extends ProtocolMainClass {
    /**
     * Sensor bitmask from the last status reply; it starts at 0, so the first reply with any
     * sensor bit set triggers a rebuild of the request lists.
     */
    private int info_old_sensorPresent;

    /**
     * -1 means the once list goes out on the next tick; 0 and up is the index of the
     * requestsPeriodicalList entry to send next. prepareRequests sets it to 0, so a rebuild also
     * ends the once phase.
     */
    private int timer3 = -1;

    /**
     * Message IDs sent without payload; only prepareRequests fills these lists, clearing and
     * refilling all three each time.
     */
    private List<Integer> requestsOnceList = new ArrayList<>();
    private List<Integer> requestsList = new ArrayList<>();
    private List<Integer> requestsPeriodicalList = new ArrayList<>();

    /**
     * IDs supplied through AddExtraCommands and sent in full on every tick outside the once phase;
     * the list is empty by default, so nothing extra goes out.
     */
    private List<Integer> extraCommands = new ArrayList<>();


    /**
     * With no mode names yet, init sizes ActiveFlightModes to zero, so the status decoders set no
     * mode flags until names arrive; prepareRequests then builds the lists from the firmware and
     * sensor state that info holds at construction.
     */
    public MSP_Cleanflight_new(Communication c) {
        Log.d("aaa", "MSP_Cleanflight_new: New Implementation");

        communication = c;
        pidAux.ModesNames = new String[0];
        init();
        prepareRequests();
    }

    /**
     * Keeps FlightModesCount and ActiveFlightModes in step with ModesNames; it must run whenever
     * ModesNames is replaced, because the status decoders loop over FlightModesCount and write
     * into ActiveFlightModes. The new array starts all false.
     */
    private void init() {
        pidAux.FlightModesCount = pidAux.ModesNames.length;

        pidAux.ActiveFlightModes = new boolean[pidAux.FlightModesCount];

    }

    /**
     * Built in the constructor, and again once the firmware is identified and whenever the
     * sensors reported change.
     */
    private void prepareRequests() {
        Log.d("EZ-GUI", "prepareRequests");
        // Clearing first means each rebuild yields fresh lists, so repeated calls after identifier
        // or sensor changes never duplicate IDs.
        requestsOnceList.clear();
        requestsList.clear();
        requestsPeriodicalList.clear();
        // requested once after connecting
        requestsOnceList.add(2);
        requestsOnceList.add(1);
        requestsOnceList.add(3);
        requestsOnceList.add(5);
        requestsOnceList.add(4);

        requestsOnceList.add(160);
        // The reply to 42 sets Mixer, which the rotation list below checks the next time the lists
        // are rebuilt.
        requestsOnceList.add(42);
        requestsOnceList.add(36);
        requestsOnceList.add(116);

        requestsOnceList.add(119);
        requestsOnceList.add(124);
        requestsOnceList.add(101);

        // requested on every cycle
        if (!FirmwareEquals(FC_Info.SupportedFirmwares.Inav) && !FirmwareEquals(FC_Info.SupportedFirmwares.BetaFlight)) {
            // Firmwares other than the Inav and BetaFlight entries poll status with 101; those two
            // get 150, whose reply has the same base fields plus firmware-specific tail bytes.
            // Reply 2 rebuilds the lists, so this choice is redone once the identifier is known.
            requestsList.add(101);
        } else {
            requestsList.add(150);
        }
        requestsList.add(108);
        // GPS and baro polling is added only for sensors in the last status mask, so these entries
        // appear after a status reply triggers a rebuild.
        if (info.Sensors.GPS)
            requestsList.add(106);
        if (info.Sensors.BARO)
            requestsList.add(109);


        // one of these is requested per cycle, in turn
        requestsPeriodicalList.add(110);
        // The request whose reply fills the servo array is left out when Mixer is 3, using
        // whatever Mixer value is known at rebuild time.
        if (cleanflightConfig.Mixer != 3)
            requestsPeriodicalList.add(103);
        requestsPeriodicalList.add(104);
        requestsPeriodicalList.add(105);
        if (info.Sensors.GPS) {
            requestsPeriodicalList.add(107);
        }
        // Restarting at index 0 keeps timer3 inside the new list, which can be shorter than
        // before: 5 entries with GPS, 4 without, or 3 when Mixer is also 3.
        timer3 = 0;
    }

    /**
     * Called once per polling tick. In the once phase only the once list is queued. Otherwise the
     * per-tick list, one rotating entry, the extra battery request for Inav and any extra commands
     * are queued. With a 4-entry rotation, timer3 runs 0, 1, 2, 3, 0, so each rotating ID is
     * requested every fourth tick.
     */
    @Override
    public void SendStandardRequests() {

        // While disconnected nothing is queued and timer3 does not move.
        if (communication.Connected) {

            // Until the protocol is detected as MSP, every tick stays in the once phase: the
            // increment below only lifts timer3 from -1 to 0, and this check puts it back.
            if (detectedProtocol != DetectedProtocol.MSP) {
                timer3 = -1;
            }

            if (timer3 == -1) {
                // The once list is queued at the priority meant for sending now and repeating,
                // ahead of routine polling at NORMAL.
                SendMultipleMSPWithoutPayload(requestsOnceList, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);

            } else {

                SendMultipleMSPWithoutPayload(requestsList, MSPDecode.MSPFrame.Priority.NORMAL);
                // timer3 is at least 0 and below the list size here, because prepareRequests
                // resets it to 0 and the wrap below keeps it in range.
                SendOneMSPRequestWithoutPayload(requestsPeriodicalList.get(timer3), MSPDecode.MSPFrame.Priority.NORMAL);


                if (FirmwareEquals(FC_Info.SupportedFirmwares.Inav)) {
                    // Inav also gets 8194 on every tick; its reply is decoded below into
                    // battery.percentage.
                    SendOneRequestWithPayload(new MSPDecode.MSPFrame(true, 8194, null, MSPDecode.MSPFrame.Priority.NORMAL));
                }
                if (extraCommands.size() > 0) {
                    SendMultipleMSPWithoutPayload(extraCommands, MSPDecode.MSPFrame.Priority.NORMAL);
                }
            }
            // The increment also ends the once phase: -1 becomes 0, so the next tick polls
            // normally if the protocol is MSP.
            timer3++;
            // Wraps back to the first entry after the last rotating entry has been sent.
            if (timer3 >= requestsPeriodicalList.size()) {
                timer3 = 0;
            }


        }
    }

    @Override
    public void ZeroConnection() {
        // Puts the next connected tick back into the once phase so all identification requests are
        // sent again.
        timer3 = -1;
        Log.d("EZ-GUI", "ZeroConnection");
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it change what each
     * tick sends; an empty list stops extra sends.
     */
    public void AddExtraCommands(List<Integer> commands) {
        extraCommands = commands;
    }

    /**
     * Decodes one reply by message ID, reading the payload in order with read8, read16 and read32.
     * The order of reads in each case is the field layout, so reordering lines assigns values to
     * the wrong fields. Several cases check the payload size first to tell longer and shorter
     * layouts apart. Every frame, handled or not, is then passed to MSPListenerFire.
     */
    @Override
    public void evaluateCommand(MSPDecode.MSPFrame frame) {
        // Makes reads start at the first payload byte even if this frame's payload was read
        // before.
        frame.payload.ResetReadIndex();
        switch (frame.getMessage_ID()) {

            case 1:

                info.FCInfo.setMSP_PROTOCOL_VERSION(frame.payload.read8());
                info.FCInfo.setAPI_VERSION_MAJOR(frame.payload.read8());
                info.FCInfo.setAPI_VERSION_MINOR(frame.payload.read8());
                break;
            case 2:
                String identifier = "";
                // Each payload byte becomes one character, so the identifier is exactly as long as
                // the payload.
                for (int i = 0; i < frame.payload.size(); i++) {

                    identifier += (char) frame.payload.read8();


                }
                info.FCInfo.setFLIGHT_CONTROLLER_IDENTIFIER(identifier);
                // Firmware checks in prepareRequests depend on the identifier, so the lists are
                // rebuilt here; this also resets the rotation to 0.
                prepareRequests();

                break;

            case 3:
                info.FCInfo.setFC_VERSION_MAJOR(frame.payload.read8());
                info.FCInfo.setFC_VERSION_MINOR(frame.payload.read8());
                info.FCInfo.setFC_VERSION_PATCH_LEVEL(frame.payload.read8());

                break;
            case 5:
                String buildDate = "";
                // Build date, build time and revision are fixed-width strings read back to back,
                // with widths taken from FC_Info constants.
                for (int i = 0; i < FC_Info.BUILD_DATE_LENGTH; i++) {
                    buildDate += (char) frame.payload.read8();
                }
                info.FCInfo.setBUILD_DATE(buildDate);
                String buildTime = "";
                for (int i = 0; i < FC_Info.BUILD_TIME_LENGTH; i++) {
                    buildTime += (char) frame.payload.read8();
                }
                info.FCInfo.setBUILD_TIME(buildTime);
                String gitRevision = "";
                for (int i = 0; i < FC_Info.GIT_SHORT_REVISION_LENGTH; i++) {
                    gitRevision += (char) frame.payload.read8();
                }
                info.FCInfo.setGIT_SHORT_REVISION(gitRevision);
                break;

            case 4:
                String boardIdentifier = "";
                for (int i = 0; i < FC_Info.BOARD_IDENTIFIER_LENGTH; i++) {
                    boardIdentifier += (char) frame.payload.read8();
                }
                info.FCInfo.setBOARD_IDENTIFIER(boardIdentifier);
                info.FCInfo.setBOARD_HARDWARE_REVISION(frame.payload.read16());
                // The board type byte is read only when the payload extends past the identifier
                // and the 2-byte hardware revision.
                if (frame.payload.size() > FC_Info.BOARD_IDENTIFIER_LENGTH + 2) {
                    info.FCInfo.boardType_FCorOSD = frame.payload.read8();
                }
                break;

            case 12:
                cleanflightConfig.inav_user_control_mode_flags = frame.payload.read8();
                cleanflightConfig.inav_max_auto_speed_cm_s = frame.payload.read16();
                cleanflightConfig.inav_max_auto_climb_rate_cm_s = frame.payload.read16();
                cleanflightConfig.inav_max_manual_speed_cm_s = frame.payload.read16();
                cleanflightConfig.inav_max_manual_climb_rate_cm_s = frame.payload.read16();
                cleanflightConfig.inav_max_bank_angle_deg = frame.payload.read8();
                cleanflightConfig.inav_use_thr_mid_for_althold_flags = frame.payload.read8();
                cleanflightConfig.inav_hover_throttle = frame.payload.read16();
                break;
            case 20:
                frame.payload.read8(); // waypoint capabilities
                cleanflightConfig.inav_maxNumberOfWayoints = frame.payload.read8();
                cleanflightConfig.inav_isWaypointListValid = frame.payload.read8();
                cleanflightConfig.inav_currentMissionWaypointCount = frame.payload.read8();
                break;
            case 36:
                // Masking with 0xFFFFFFFFL keeps the 32 bits as an unsigned long, so a value read
                // as -1 becomes 4294967295 rather than a negative mask.
                cleanflightConfig.FeaturesMask = frame.payload.read32() & 0xFFFFFFFFL;
                // Feature naming takes the identifier from reply 2, which is why 2 is the first
                // entry in the once list.
                cleanflightConfig.PrepareFeaturesFor(info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER());
                cleanflightConfig.SetFeaturesList(cleanflightConfig.FeaturesMask);
                break;
            case 151:
                // Only a value of 1 counts as healthy; any other byte gives false.
                info.isHardwareHealthy = frame.payload.read8() == 1;
                info.Sensors.setHwGyroStatus(frame.payload.read8());
                info.Sensors.setHwAccelerometerStatus(frame.payload.read8());
                info.Sensors.setHwCompassStatus(frame.payload.read8());
                info.Sensors.setHwBarometerStatus(frame.payload.read8());
                info.Sensors.setHwGPSStatus(frame.payload.read8());
                info.Sensors.setHwRangefinderStatus(frame.payload.read8());
                info.Sensors.setHwPitotmeterStatus(frame.payload.read8());
                break;
            case 8194:
                // flags, voltage, amperage, power, mAh, mWh, remaining capacity, then percentage
                for (int i = 0; i < 21; i++) frame.payload.read8();
                battery.percentage = frame.payload.read8();
                break;
            case 160:
                cleanflightConfig.uid[0] = frame.payload.read32();
                cleanflightConfig.uid[1] = frame.payload.read32();
                cleanflightConfig.uid[2] = frame.payload.read32();
                break;

            case 101:
                // The base layout is three 16-bit values, a 32-bit mode mask and a profile byte,
                // 11 bytes in all.
                info.cycleTime = frame.payload.read16();
                info.i2cErrorsCount = frame.payload.read16();
                info.SensorPresent = frame.payload.read16();
                info.ActiveFlightModebyBit = frame.payload.read32();
                info.currentProfile = frame.payload.read8();

                // Only a payload of exactly 15 bytes has the load value and one more byte read;
                // any other size leaves averageSystemLoadPercent unchanged.
                if (frame.payload.size() == 15) {
                    info.averageSystemLoadPercent = frame.payload.read16();
                    frame.payload.read8();
                }

                // Each sensor flag is one bit of SensorPresent. A mask of 11 (binary 1011) sets
                // ACC, BARO and GPS and clears MAG.
                info.Sensors.ACC = Functions.BitCheckOnPosition(info.SensorPresent, 0);

                info.Sensors.BARO = Functions.BitCheckOnPosition(info.SensorPresent, 1);
                info.Sensors.MAG = Functions.BitCheckOnPosition(info.SensorPresent, 2);
                info.Sensors.GPS = Functions.BitCheckOnPosition(info.SensorPresent, 3);
                info.Sensors.SONAR = Functions.BitCheckOnPosition(info.SensorPresent, 4);
                info.Sensors.OPFLOW = Functions.BitCheckOnPosition(info.SensorPresent, 5);
                info.Sensors.PITOT = Functions.BitCheckOnPosition(info.SensorPresent, 6);
                info.Sensors.SensorFailure = Functions.BitCheckOnPosition(info.SensorPresent, 15);

                // A changed mask rebuilds the lists so GPS and baro polling follow the sensors now
                // present. This runs after the flags above are set, because prepareRequests reads
                // them.
                if (info_old_sensorPresent != info.SensorPresent) {
                    info_old_sensorPresent = info.SensorPresent;
                    prepareRequests();
                }

                // Mode i is active when bit i of the mask is set, so a mask of 5 marks modes 0 and
                // 2. Only FlightModesCount entries are written, so nothing is set before names
                // arrive.
                for (int i = 0; i < pidAux.FlightModesCount; i++) {
                    pidAux.ActiveFlightModes[i] = (info.ActiveFlightModebyBit & (1 << i)) > 0;
                }
                break;
            case 150:

                // Same base fields as 101, but the 16-bit load value is always read here, which
                // makes 13 bytes before any tail.
                info.cycleTime = frame.payload.read16();
                info.i2cErrorsCount = frame.payload.read16();
                info.SensorPresent = frame.payload.read16();
                info.ActiveFlightModebyBit = frame.payload.read32();
                info.currentProfile = frame.payload.read8();
                info.averageSystemLoadPercent = frame.payload.read16();

                // The tail depends on firmware: for INAV, a payload over 15 bytes adds arming
                // flags; for BTFL, a 15-byte payload holds exactly two profile bytes after the 13
                // base bytes.
                if((frame.payload.size()>15) && (FirmwareEquals("INAV"))) {
                    info.armingFlags = frame.payload.read16();
                }

                if((frame.payload.size()==15) && (FirmwareEquals("BTFL"))) {
                    info.max_profile_count = frame.payload.read8();
                    info.currentRateProfile = frame.payload.read8();
                }


                info.Sensors.ACC = Functions.BitCheckOnPosition(info.SensorPresent, 0);
                info.Sensors.BARO = Functions.BitCheckOnPosition(info.SensorPresent, 1);
                info.Sensors.MAG = Functions.BitCheckOnPosition(info.SensorPresent, 2);
                info.Sensors.GPS = Functions.BitCheckOnPosition(info.SensorPresent, 3);
                info.Sensors.SONAR = Functions.BitCheckOnPosition(info.SensorPresent, 4);
                info.Sensors.OPFLOW = Functions.BitCheckOnPosition(info.SensorPresent, 5);
                info.Sensors.PITOT = Functions.BitCheckOnPosition(info.SensorPresent, 6);
                info.Sensors.SensorFailure = Functions.BitCheckOnPosition(info.SensorPresent, 15);

                // As in 101, the rebuild reads the Sensors flags set just above, so these lines
                // must stay before it.
                if (info_old_sensorPresent != info.SensorPresent) {
                    info_old_sensorPresent = info.SensorPresent;
                    prepareRequests();
                }
                for (int i = 0; i < pidAux.FlightModesCount; i++) {
                    pidAux.ActiveFlightModes[i] = (info.ActiveFlightModebyBit & (1 << i)) > 0;
                }


                break;

            case 102:
                imu.ax = frame.payload.read16();
                imu.ay = frame.payload.read16();
                imu.az = frame.payload.read16();

                // Gyro values are divided by 8 and magnetometer values by 3 after reading, so a
                // raw gyro reading of 80 is stored as 10.
                imu.gx = frame.payload.read16() / 8;
                imu.gy = frame.payload.read16() / 8;
                imu.gz = frame.payload.read16() / 8;

                imu.magx = frame.payload.read16() / 3;
                imu.magy = frame.payload.read16() / 3;
                imu.magz = frame.payload.read16() / 3;

                break;


            case 106:
                gps.GPS_fix = frame.payload.read8();
                gps.GPS_numSat = frame.payload.read8();
                gps.GPS_latitude = frame.payload.read32();
                gps.GPS_longitude = frame.payload.read32();
                gps.GPS_altitude = frame.payload.read16();
                gps.GPS_groundSpeed_cm_s = frame.payload.read16();
                gps.GPS_ground_course = frame.payload.read16();

                // The base layout is 16 bytes; an 18-byte payload carries one more 16-bit value,
                // which is read and discarded.
                if (frame.payload.size() == 18)
                    frame.payload.read16();

                break;
            case 107:
                gps.GPS_distanceToHome_m = frame.payload.read16();
                gps.GPS_directionToHome = frame.payload.read16();
                gps.GPS_Heartbeat = frame.payload.read8();
                break;

            case 108:
                // Roll and pitch are divided by 10, so a raw 250 becomes 25; the heading is stored
                // as read.
                imu.roll = frame.payload.read16() / 10;
                imu.pitch = frame.payload.read16() / 10;
                imu.head = frame.payload.read16();
                break;

            case 109:
                // Dividing by 100.0f gives a float that keeps the fraction, so 1234 becomes 12.34.
                imu.alt_m = frame.payload.read32() / 100.0f;
                imu.vario = frame.payload.read16();
                break;
            case 110:
                // One reply fills battery and radio fields together: a voltage byte first, then
                // three 16-bit values.
                battery.VBat = frame.payload.read8();
                battery.mAhDrawn = frame.payload.read16();
                radio.RSSI = frame.payload.read16();
                battery.amperage = frame.payload.read16();

                break;

            case 111:
                // The layout is chosen by payload size. 10, 11 and 12 bytes carry separate roll
                // and pitch rates and a 16-bit TPA breakpoint; 11 adds yaw expo, and 12 adds yaw
                // expo and yaw rate. 7 bytes carry one combined roll/pitch rate. Any other size
                // leaves every rate field unchanged.
                if (frame.payload.size() == 11) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();
                    pidAux.RCYawExpo = frame.payload.read8();


                } else if (frame.payload.size() == 7) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollPitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();


                }
                // This is a separate if, but the sizes exclude each other, so at most one layout
                // runs per frame.
                if (frame.payload.size() == 12) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();
                    pidAux.RCYawExpo = frame.payload.read8();
                    pidAux.RCYawRate= frame.payload.read8();
                }

                if (frame.payload.size() == 10) {
                    pidAux.RCRate = frame.payload.read8();
                    pidAux.RCExpo = frame.payload.read8();
                    pidAux.RollRate = frame.payload.read8();
                    pidAux.PitchRate = frame.payload.read8();
                    pidAux.YawRate = frame.payload.read8();
                    pidAux.DynThrPID = frame.payload.read8();
                    pidAux.Throttle_MID = frame.payload.read8();
                    pidAux.Throttle_EXPO = frame.payload.read8();
                    pidAux.TPA_breakpoint = frame.payload.read16();


                }

                break;

            case 112:
                Log.d("aaa", "evaluateCommand: PID");
                for (int i = 0; i < pidAux.PIDITEMS; i++) {

                    pidAux.byteP[i] = frame.payload.read8();
                    pidAux.byteI[i] = frame.payload.read8();
                    pidAux.byteD[i] = frame.payload.read8();

                }

                break;

            case 64:
                // Always reads MAX_MAPPABLE_RX_INPUTS bytes into rcmap, whatever the payload size.
                for (int i = 0; i < FC_Radio.MAX_MAPPABLE_RX_INPUTS; i++) {
                    radio.rcmap[i] = frame.payload.read8();
                }
                Log.d("EZ-GUI", "rcmap=" + Arrays.toString(radio.rcmap) + radio.RCMapToString(radio.rcmap));

                break;

            case 116:
                // Names are separated by ';', and split drops trailing empty strings, so "A;B;C;"
                // gives three names. init then resizes the active-mode array to match.
                pidAux.ModesNames = frame.payload.readString().split(";");
                init();
                break;

            case 117:
                pidAux.PIDNames = frame.payload.readString().split(";");

                break;

            case 119:

                // One permanent box ID per payload byte; the array is reallocated on each reply,
                // so its length follows the payload.
                pidAux.BoxIDPermanent = new int[frame.payload.size()];
                for (int i = 0; i < frame.payload.size(); i++) {
                    pidAux.BoxIDPermanent[i] = frame.payload.read8();
                }
                break;

            case 38:
                cleanflightConfig.BoardAlignmentRoll = frame.payload.read16();
                cleanflightConfig.BoardAlignmentPitch = frame.payload.read16();
                cleanflightConfig.BoardAlignmentYaw = frame.payload.read16();
                break;

            case 240:
                imu.AccTrimPitch = frame.payload.read16();
                imu.AccTrimRoll = frame.payload.read16();
                break;

            case 32:
                cleanflightConfig.batteryConfig_vbatmincellvoltage = frame.payload.read8();
                cleanflightConfig.batteryConfig_vbatmaxcellvoltage = frame.payload.read8();
                cleanflightConfig.batteryConfig_vbatwarningcellvoltage = frame.payload.read8();
                cleanflightConfig.batteryCapacity = frame.payload.read16();
                cleanflightConfig.voltageMeterSource = frame.payload.read8();
                cleanflightConfig.currentMeterSource = frame.payload.read8();


                break;
            case 40:

                cleanflightConfig.batteryConfig_currentMeterScale = frame.payload.read16();
                cleanflightConfig.batteryConfig_currentMeterOffset = frame.payload.read16();
                cleanflightConfig.batteryConfig_currentMeterType = frame.payload.read8();
                cleanflightConfig.batteryConfig_batteryCapacity = frame.payload.read16();


                break;
            case 73:
                info.loopTime = frame.payload.read16();
                break;


            case 70:
                final int flags = frame.payload.read8();
                // Bit 0 marks the flash as ready and bit 1 marks blackbox support. Ready flash
                // also counts as supported, so flags of 1 set both and flags of 2 set only
                // support.
                cleanflightConfig.blackbox_flashReady = (flags & 1) != 0;
                cleanflightConfig.blackbox_supported = (flags & 2) != 0 || cleanflightConfig.blackbox_flashReady;
                cleanflightConfig.blackbox_sectors = frame.payload.read32();
                cleanflightConfig.blackbox_totalSize = frame.payload.read32();
                cleanflightConfig.blackbox_usedSize = frame.payload.read32();

                break;

            case 34:
                // The list is rebuilt from scratch on every reply.
                cleanflightConfig.ModeRangesCleanFlight.clear();

                // Each range takes 4 bytes, so size/4 ranges are read and any leftover bytes are
                // ignored. A step maps to 900 + step*25: step 0 is 900 and step 48 is 2100.
                for (int i = 0; i < frame.payload.size()/4; i++) {
                    FC_Mode mode = new FC_Mode();

                    // Id is the range's position in the reply, not a value from the payload.
                    mode.Id = i;
                    mode.permanentBoxId = frame.payload.read8();
                    mode.auxChannelIndex = frame.payload.read8();
                    mode.startStep = 900 + (frame.payload.read8()*25);
                    mode.endStep = 900 + (frame.payload.read8()*25);

                    cleanflightConfig.ModeRangesCleanFlight.add(mode);
                }

                break;

            case 61:
                cleanflightConfig.auto_disarm_delay = frame.payload.read8();
                cleanflightConfig.disarm_kill_switch = frame.payload.read8();

                break;

            case 125:

                pidAux.RC_deadband = frame.payload.read8();
                pidAux.Yaw_deadband = frame.payload.read8();
                pidAux.alt_hold_deadband = frame.payload.read8();
                pidAux.deadband3d_throttle = frame.payload.read16();

                break;
            case 42:
                cleanflightConfig.Mixer = frame.payload.read8();
                Log.d("aaa", "EZMSPFrameReceived: oryginal mixer " + String.valueOf(cleanflightConfig.Mixer));

                break;

            case 105:
                // Two bytes per channel. The array is replaced only when the channel count
                // changes, so a steady count reuses the same array.
                if ((frame.payload.size() / 2) != radio.Channels.length) {
                    radio.Channels = new int[frame.payload.size() / 2];
                    Log.d("EZ-GUI", "Resizing channels to " + String.valueOf(radio.Channels.length));
                }
                for (int i = 0; i < (frame.payload.size() / 2); i++) {
                    radio.Channels[i] = frame.payload.read16();
                }
                // Sticks, AUX1 and AUX2 are set only when there are at least 6 channels; AUX3
                // needs 7 and AUX4 needs 8. A 16-byte payload gives 8 channels and fills AUX1 to
                // AUX4 from indexes 4 to 7.
                if (radio.Channels.length > 5) {
                    radio.Roll = radio.Channels[0];
                    radio.Pitch = radio.Channels[1];
                    radio.Yaw = radio.Channels[2];
                    radio.Throttle = radio.Channels[3];
                    radio.AUX1 = radio.Channels[4];
                    radio.AUX2 = radio.Channels[5];
                    if (radio.Channels.length > 6)
                    radio.AUX3 = radio.Channels[6];
                    if((radio.Channels.length-1)>6)
                    radio.AUX4 = radio.Channels[7];

                }
                break;
            case 103:
                // Reads exactly 8 servo values whatever the payload size.
                for (int i = 0; i < 8; i++) {
                    motors_Servos.servo[i] = frame.payload.read16();
                }

                break;

            case 44:
                cleanflightConfig.rxConfig_serialrx_provider = frame.payload.read8();
                cleanflightConfig.rxConfig_maxcheck = frame.payload.read16();
                cleanflightConfig.rxConfig_midrc = frame.payload.read16();
                cleanflightConfig.rxConfig_mincheck = frame.payload.read16();
                cleanflightConfig.rxConfig_spektrum_sat_bind = frame.payload.read8();
                // The base layout is 8 bytes. Payloads over 8 add the two 16-bit rx limits, and
                // payloads over 12 also add the interpolation fields and the air mode threshold.
                if (frame.payload.size() > 8) {
                    cleanflightConfig.rx_min_usec = frame.payload.read16();
                    cleanflightConfig.rx_max_usec = frame.payload.read16();
                }
                if (frame.payload.size() > 12) {
                    cleanflightConfig.rxConfig_rcInterpolation = frame.payload.read8();
                    cleanflightConfig.rxConfig_rcInterpolationInterval = frame.payload.read8();
                    cleanflightConfig.rxConfig_airModeActivateThreshold = frame.payload.read16();
                }
                break;
            case 59:
                cleanflightConfig.PIDController = frame.payload.read8();
                break;
            case 82:
                // Only a value of 1 counts as supported, and only then are the remaining bytes
                // copied, one per entry: a 7-byte payload gives 6 entries. Otherwise
                // transponderData is left as it was.
                info.transponderSupported = frame.payload.read8() == 1;
                if (info.transponderSupported) {
                    info.transponderData = new int[frame.payload.size() - 1];
                    for (int i = 0; i < frame.payload.size() - 1; i++) {
                        info.transponderData[i] = frame.payload.read8();
                    }
                }
                break;
            case 118:
                gps.inav_lastWaypointDownloaded = new Waypoint(frame);
                // Waypoint number 0 is taken as home, and its position is copied into HOME_WP;
                // other numbers only replace the last downloaded waypoint.
                if (gps.inav_lastWaypointDownloaded.getNumber() == 0) {
                    gps.HOME_WP.Lat = gps.inav_lastWaypointDownloaded.getLat();
                    gps.HOME_WP.Lon = gps.inav_lastWaypointDownloaded.getLon();
                }

                break;
            case 90:
                cleanflightConfig.gyro_sync_denom = frame.payload.read8();
                cleanflightConfig.pid_process_denom = frame.payload.read8();
                cleanflightConfig.use_unsyncedPwm = frame.payload.read8();
                cleanflightConfig.motor_pwm_protocol = frame.payload.read8();
                cleanflightConfig.motor_pwm_rate = frame.payload.read16();

                break;
            case 75:
                cleanflightConfig.failsafeConfig_failsafe_delay = frame.payload.read8();
                cleanflightConfig.failsafeConfig_failsafe_off_delay = frame.payload.read8();
                cleanflightConfig.failsafeConfig_failsafe_throttle = frame.payload.read16();
                // extra fields from API 1.25, skipped
                if(info.FCInfo.getAPI_Version_int()>=25) {
                    frame.payload.read8();
                    frame.payload.read16();
                    frame.payload.read8();
                }


                break;
            case 92:
                cleanflightConfig.gyro_soft_lpf_hz = frame.payload.read8();
                pidAux.dterm_lpf_hz = frame.payload.read16();
                pidAux.yaw_lpf_hz = frame.payload.read16();
                // The base layout is 5 bytes. Longer payloads add the first gyro and D-term notch
                // pairs (8 bytes, reaching 13), and payloads over 13 add the second gyro notch.
                if (frame.payload.size() > 5) {
                    cleanflightConfig.gyro_soft_notch_hz = frame.payload.read16();
                    cleanflightConfig.gyro_soft_notch_cutoff = frame.payload.read16();
                    pidAux.dterm_notch_hz = frame.payload.read16();
                    pidAux.dterm_notch_cutoff = frame.payload.read16();
                }
                if (frame.payload.size() > 13) {
                    pidAux.gyro_soft_notch_hz_2 = frame.payload.read16();
                    pidAux.gyro_soft_notch_cutoff_2 = frame.payload.read16();
                }
                break;
            case 94:

                pidAux.rollPitchItermIgnoreRate = frame.payload.read16();
                pidAux.yawItermIgnoreRate = frame.payload.read16();
                pidAux.yaw_p_limit = frame.payload.read16();
                pidAux.deltaMethod = frame.payload.read8();
                pidAux.vbatPidCompensation = frame.payload.read8();
                pidAux.ptermSetpointWeight = frame.payload.read8();
                pidAux.dtermSetpointWeight = frame.payload.read8();
                pidAux.toleranceBand = frame.payload.read8();
                pidAux.toleranceBandReduction = frame.payload.read8();
                pidAux.itermThrottleGain = frame.payload.read8();
                pidAux.rateAccelLimitPitchRoll =   frame.payload.read16();
                pidAux.yawRateAccelLimit = frame.payload.read16();

                break;
            case 126:
                cleanflightConfig.sensorAlignmentConfig_gyro_align = frame.payload.read8();
                cleanflightConfig.sensorAlignmentConfig_acc_align = frame.payload.read8();
                cleanflightConfig.sensorAlignmentConfig_mag_align = frame.payload.read8();


                break;

            case 54:
                // Each port record is 7 bytes (1 + 2 + 1 + 1 + 1 + 1), so a 21-byte payload yields
                // three FC_UART entries; any leftover bytes are ignored.
                int portConfSize = 7;
                int numofPorts = frame.payload.size() / portConfSize;


                // Cleared first so the list holds only the ports from this reply.
                cleanflightConfig.SerialConfigs.clear();
                while (numofPorts > 0) {


                    int msp_identifier = frame.payload.read8();
                    int msp_functionMask = frame.payload.read16();
                    int msp_baudrateIndex = frame.payload.read8();
                    int msp_msp_baudrateIndex = frame.payload.read8();
                    int msp_telemetry_baudrateIndex = frame.payload.read8();
                    int msp_blackbox_baudrateIndex = frame.payload.read8();


                    Log.d("msp_baudrateIndex", "msp_baudrateIndex: " + String.valueOf(msp_baudrateIndex));


                    cleanflightConfig.SerialConfigs.add(new FC_UART(msp_identifier, msp_functionMask, msp_baudrateIndex, msp_msp_baudrateIndex, msp_telemetry_baudrateIndex, msp_blackbox_baudrateIndex));


                    numofPorts--;
                }


                break;

            case 96:
                cleanflightConfig.acc_hardware = frame.payload.read8();
                cleanflightConfig.baro_hardware = frame.payload.read8();
                cleanflightConfig.mag_hardware = frame.payload.read8();
                // Payloads over 3 bytes add the pitot hardware byte, followed by two bytes that
                // are read but not used.
                if (frame.payload.size() > 3) {
                    cleanflightConfig.pitot_hardware = frame.payload.read8();
                    frame.payload.read8();// not used
                    frame.payload.read8(); // not used
                }
                break;

            case 71:
                // The first 4 bytes are the chunk address and the rest is chunk data, so a
                // 132-byte payload gives a 128-byte chunk.
                cleanflightConfig.blackBoxChunkAddress = frame.payload.read32();
                cleanflightConfig.blackBoxFileChunk = new byte[frame.payload.size()-4];
                for (int i = 0; i < frame.payload.size() - 4; i++) {
                    cleanflightConfig.blackBoxFileChunk[i] = (byte) frame.payload.read8();
                }
                break;

            // Replies to the set and write commands below carry nothing to decode. Most are only
            // logged; 205 and 206 are accepted silently so they stay out of the unknown-command
            // path.
            case 207:
                Log.i("EZ-GUI", "MSP_SET_MISC");
                break;
            case 201:
                Log.i("EZ-GUI", "MSP_SET_RAW_GPS");
                break;
            case 202:
                Log.i("EZ-GUI", "MSP_SET_PID");
                break;
            case 204:
                Log.i("EZ-GUI", "MSP_SET_RC_TUNING");
                break;
            case 205:
            case 206:
                break;
            case 250:
                Log.i("EZ-GUI", "MSP_EEPROM_WRITE");
                break;
            case 220:
                Log.i("EZ-GUI", "MSP_SET_SENSOR_ALIGNMENT");
                break;
            case 214:
                Log.i("EZ-GUI", "MSP_SET_MOTOR");
                break;

            case 39:
                Log.i("EZ-GUI", "MSP_SET_BOARD_ALIGNMENT_CONFIG");
                break;
            case 33:
                Log.i("EZ-GUI", "MSP_SET_BATTERY_CONFIG");
                break;
            case 41:
                Log.i("EZ-GUI", "MSP_SET_CURRENT_METER_CONFIG");
                break;
            case 45:
                Log.i("EZ-GUI", "MSP_SET_RX_CONFIG");
                break;
            case 35:
                Log.i("EZ-GUI", "MSP_SET_MODE_RANGE");
                break;
            case 43:
                Log.i("EZ-GUI", "MSP_SET_MIXER");
                break;
            case 218:
                Log.i("EZ-GUI", "MSP_SET_RC_DEADBAND");
                break;
            case 97:
                Log.i("EZ-GUI", "MSP_SET_SENSOR_CONFIG");
                break;
            case 91:
                Log.i("EZ-GUI", "MSP_SET_ADVANCED_CONFIG");

                break;
            case 93:
                Log.i("EZ-GUI", "MSP_SET_FILTER_CONFIG");

                break;

            case 95:
                Log.i("EZ-GUI", "MSP_SET_PID_ADVANCED");

                break;

            case 55:
                Log.i("EZ-GUI", "MSP_SET_CF_SERIAL_CONFIG");

                break;
            case 62:
                Log.i("EZ-GUI", "MSP_SET_ARMING_CONFIG");
                break;
            case 65:
                Log.i("EZ-GUI", "MSP_SET_RX_MAP");
                break;

            default:
                // Unhandled IDs are logged and reported as an UNKNOWN_COMMAND event with the ID
                // and payload size; the frame still reaches the listeners below.
                Log.e("EZ-GUI", "Unknown command: " + frame.toString());

                List<FabricLogger.EventParameters> parameters = new ArrayList<>();
                parameters.add(new FabricLogger.EventParameters("Command", String.valueOf(frame.getMessage_ID())));
                parameters.add(new FabricLogger.EventParameters("Data_size", String.valueOf(frame.payload.size())));
                FabricLogger.logEvent("UNKNOWN_COMMAND", parameters);

                break;

        }

        // Listeners run after decoding, so they see the fields this frame just updated; this
        // happens for unknown IDs too.
        MSPListenerFire(frame);
    }


}
