/*
 * Runs the link to a flight controller: it queues MSP requests, writes them out and parses
 * incoming bytes as MSP, LTM, Mavlink or Frsky. ReadAndProcessData starts one background loop
 * that, while the connection stays up, takes bytes from mspQueue, writes them only while the
 * detected protocol is MSP, drains the input through the decoders and calls the queue watchdog,
 * pausing 10 ms per pass. Each decoder callback records which protocol was seen and clears the
 * data-flow counter; MSP frames also reach evaluateCommand, the frame listener and the queue.
 * Frame and executed callbacks are posted to the registered activity's UI thread, and the version
 * helpers compare numbers the controller reported.
 */
package com.daldarel.multiwii.core.protocols;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.app.settings.Settings;
import com.daldarel.multiwii.core.FC.FC;
import com.daldarel.multiwii.core.FC.FC_Info;
import com.daldarel.multiwii.core.Logging.Logging;
import com.daldarel.multiwii.core.common.WaypointNav;
import com.daldarel.multiwii.core.protocols.Frsky.FrskyDecode;
import com.daldarel.multiwii.core.protocols.Frsky.FrskyEvaluate;
import com.daldarel.multiwii.core.protocols.LTM.LTMDecode;
import com.daldarel.multiwii.core.protocols.LTM.LTMEvaluate;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.MSPQueue3;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.Mavlink.MavlinkDecode;
import com.daldarel.multiwii.core.protocols.Mavlink.MavlinkEvaluate;
import com.daldarel.multiwii.shared.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Handles all the MSP mess
 */
public abstract class ProtocolMainClass extends FC {

    /**
     * Fixed at true, so every Send method below puts its frames into mspQueue.
     */
    private final boolean QUEUE_METHOD = true;

    public MSPListener mspListener;
    public MSPFrameListener mspFrameListener;

    /**
     * Set true just before the loop thread starts; the loop sets it false itself when the
     * connection drops, which lets a later ReadAndProcessData call start a new thread.
     */
    public boolean sendingThreadRunning = false;
    private Thread sendingThread;

    /**
     * Counts increaseDataFlowDetection calls since the last decoded frame of any protocol; every
     * decoder callback sets it back to 0.
     */
    private int dataFlowDetection = 0;

    /**
     * Starts as MSP so requests can be written before any reply arrives; afterwards it follows
     * whichever decoder produced the latest frame and gates all sending.
     */
    public DetectedProtocol detectedProtocol = DetectedProtocol.MSP;

    public MSPQueue3 mspQueue = new MSPQueue3();
    private boolean dataFlowDetectionEnabled = true;
    /**
     * Holds the byte most recently read by the loop; each decoder receives it as an int.
     */
    int byteRead = 0;
    public Logging logging = new Logging(this);

    public boolean isDataFlowDetectionEnabled() {
        return dataFlowDetectionEnabled;
    }

    public void setDataFlowDetectionEnabled(boolean flag) {
        dataFlowDetectionEnabled = flag;
    }

    public void increaseDataFlowDetection() {
        dataFlowDetection++;
    }

    //none of MSP was correctly parsed in last # calls
    public boolean getDataFlowDetectionWarning() {
        // True once the counter exceeds 3, that is after four or more increments with no frame of
        // any protocol in between. It then calls ZeroConnection and switches back to MSP so
        // requests flow again. The counter is not cleared here, so every later call also returns
        // true and repeats ZeroConnection until some frame arrives.
        if (!dataFlowDetectionEnabled)
            return false;
        if (dataFlowDetection > 3) {
            ZeroConnection();
            detectedProtocol = DetectedProtocol.MSP;
            return true;
        }
        return false;
    }

    /**
     * Implemented by the subclass; invoked each time the data-flow warning fires.
     */
    abstract public void ZeroConnection();

    private MSPDecode mspDecode;

    public ProtocolMainClass() {
        super();
        // DECODER for MSP
        mspDecode = new MSPDecode();
        // Setting MSP here re-enables sending after another protocol was detected. The frame is
        // evaluated by the subclass before the frame listener and the queue see it. All decoder
        // callbacks run on the loop thread, not the UI thread.
        mspDecode.setMspListener(new MSPDecode.MSPListener() {
            @Override
            public void gotFrame(MSPDecode.MSPFrame mspFrame) {
                detectedProtocol = DetectedProtocol.MSP;
                evaluateCommand(mspFrame);
                MSPFrameListenerFire(mspFrame);
                mspQueue.CurrentReceivedMSP(mspFrame);
                resetDataFlowDetection();
            }
        });
        // DECODER for LTM
        ltmDecode = new LTMDecode();
        // Once an LTM, Mavlink or Frsky frame arrives, detectedProtocol leaves MSP, so sendBytes
        // and every Send or Add method stop writing or queuing until an MSP frame or a data-flow
        // warning switches it back.
        ltmDecode.setLtmListener(new LTMDecode.LtmListener() {
            @Override
            public void gotFrame(LTMDecode.LTMFrame ltmFrame) {
                detectedProtocol = DetectedProtocol.LTM;
                LTMEvaluate.evaluate(ltmFrame, ProtocolMainClass.this);
                resetDataFlowDetection();
            }
        });
        // DECODER for Mavlink
        mavlinkDecode = new MavlinkDecode();
        mavlinkDecode.setMavlinklistener(new MavlinkDecode.MavlinkListener() {
            @Override
            public void gotFrame(MavlinkDecode.MavlinkFrame frame) {
                detectedProtocol = DetectedProtocol.Mavlink;
                MavlinkEvaluate.evaluate(frame, ProtocolMainClass.this);
                resetDataFlowDetection();
            }
        });
        // DECODER for Frsky
        frskyDecode = new FrskyDecode();
        frskyDecode.setFrskyListener(new FrskyDecode.FrskyListener() {
            @Override
            public void gotFrame(FrskyDecode.FrskyFrame frame) {
                detectedProtocol = DetectedProtocol.Frsky;
                FrskyEvaluate.evaluate(frame, ProtocolMainClass.this);
                resetDataFlowDetection();
            }
        });


    }

    /**
     * Shared by both listener kinds: either setter replaces it, and only
     * UnregisterOnMSPExecutedListener clears it.
     */
    private Activity activity;

    public void MSPFrameListenerFire(MSPDecode.MSPFrame mspFrame) {
        // Without a registered activity the frame is not delivered. The listener is read again on
        // the UI thread, so unregistering before the runnable runs suppresses the callback. The
        // activity is read once, as the UI thread may clear it meanwhile.
        final Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mspFrameListener != null) {
                        mspFrameListener.MSPFrameReceived(mspFrame);
                    }
                }
            });
        }
    }

    /**
     * Replaces the activity that the MSPListener callbacks also use.
     */
    public void setOnMSPFrameListener(Activity a, MSPFrameListener mspFrameListener) {
        Log.d("aaa", "setOnMSPFrameListener: ");
        activity = a;
        this.mspFrameListener = mspFrameListener;
    }

    /**
     * Leaves the activity in place, so a registered MSPListener keeps receiving callbacks.
     */
    public void UnregisterOnMSPFrameListener() {
        Log.d("aaa", "UnregisterOnMSPFrameListener: ");
        mspFrameListener = null;
    }

    /**
     * Posts MSPExecuted to the UI thread, then writes the current state to the log on the calling
     * thread, whether or not an activity is set.
     */
    @Deprecated
    public void MSPListenerFire(final int MSP) {
        final Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mspListener != null) {
                        mspListener.MSPExecuted(MSP);
                    }
                }
            });
        }
        // now its time to write info to log
        logging.logCurrentState();
    }

    /**
     * One call produces two callbacks to mspListener: MSPFrameReceived here, then MSPExecuted with
     * the frame's ID through the deprecated overload, which also writes a log entry.
     */
    public void MSPListenerFire(MSPDecode.MSPFrame mspFrame) {//after successful execution of an MSP
        final Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mspListener != null) {
                        mspListener.MSPFrameReceived(mspFrame);
                    }
                }
            });
        }
        // Older handy function.
        MSPListenerFire(mspFrame.getMessage_ID());
    }

    /**
     * Calls the listener directly on the calling thread, unlike the frame callbacks, which go
     * through the UI thread.
     */
    private void ListenerMSPCRCError(int MSP) {
        if (mspListener != null) {
            mspListener.MSPCRCError(MSP);
        }
    }

    /**
     * Also runs the callback on the calling thread.
     */
    public void ListenerLTM(final int LTM) {
        if (mspListener != null) {
            mspListener.LTM(LTM);
        }
    }

    public void setOnMSPExecutedListener(Activity a, MSPListener mspListener) {
        activity = a;
        this.mspListener = mspListener;
    }

    /**
     * Clearing the activity also stops delivery to a still-registered MSPFrameListener, because
     * MSPFrameListenerFire needs the activity.
     */
    public void UnregisterOnMSPExecutedListener() {
        mspListener = null;
        activity = null;
    }

    private void resetDataFlowDetection() {
        dataFlowDetection = 0;
    }

    /**
     * Does nothing while a loop is already running, so repeated calls never start a second thread.
     */
    public void ReadAndProcessData() {
        //start only one queue
        if (sendingThreadRunning == false) {
            sendingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Settings are fetched once per thread; the refresh rate below is written into
                    // whatever profile is current at each send.
                    Settings settings = App.getInstance().settings;
                    while (sendingThreadRunning == true) {
                        // A dropped connection ends the loop and clears the running flag, so the
                        // next ReadAndProcessData call can restart it.
                        if (communication.Connected == false) {
                            sendingThreadRunning = false;
                            break;
                        }
                        // SEND
                        List<Byte> outBytes = mspQueue.getBytes(3);
                        // The queue may hand back null or an empty list when nothing is due; then
                        // nothing is written and the refresh rate is left unchanged.
                        if (outBytes != null && outBytes.size() > 0) {
                            ProtocolMainClass.this.sendBytes(outBytes);
                            settings.profiles.getCurrentProfile().RefreshRate = mspQueue.getDelayToNextRefresh();
                        }
                        // READ AND PARSE
                        MSP_LTM_ReadAndParseFrames();


                        mspQueue.WatchDog();
                        // sleep
                        try {
                            // An interrupt is only printed; the loop carries on and stops only
                            // through the flag or a lost connection.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The flag must be true before start, otherwise the new thread could test the while
            // condition, find it false and end at once.
            sendingThreadRunning = true;
            sendingThread.start();
        }
    }

    /**
     * Reads until no data is available, so one pass may decode several frames and fire their
     * callbacks before the next send.
     */
    private void MSP_LTM_ReadAndParseFrames() {
        while (communication.dataAvailable()) {
            try {
                // A read failure is logged and reported as a custom event, and the pass ends;
                // unread bytes wait for the next loop pass.
                byteRead = communication.Read();
            } catch (Exception e) {
                Log.e("EZ-GUI", "Communication.Read  = null");
                Answers.getInstance().logCustom(new CustomEvent("Communication.Read  = null"));
                return;

            }
            try {
                // The short-circuit order means MSP sees each byte first, LTM only if MSP returns
                // false, then Mavlink; Frsky gets only bytes that all three rejected.
                if (mspDecode.decode(byteRead) || ltmDecode.decode(byteRead) || mavlinkDecode.decode(byteRead)) {
                    continue;
                }
                frskyDecode.decode(byteRead);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Deprecated
    public List<Byte> prepareMSP(int cmdMSP, Payload payload) {
        // A null payload is passed on as given; the frame class decides how that is encoded.
        MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(cmdMSP, payload);
        return mspFrame.getMSPBytes();
    }

    @Deprecated
    List<Byte> prepareMultipleMSPWithoutPayload(int[] MSPs) {
        List<Byte> outBytes = new LinkedList<>();
        for (int aMSP : MSPs) {
            outBytes.addAll(new MSPDecode.MSPFrame(aMSP, null).getMSPBytes());
        }
        return outBytes;
    }


    /**
     * Builds an MSP request: header, payload size, command, payload and XOR checksum.
     */
    @Deprecated
    public List<Byte> prepareMSP_OLD(int MSP, Character[] parseChatToByte) {
        // A negative command gives null instead of a frame.
        if (MSP < 0) {
            return null;
        }
        byte checksum = 0;
        // The length is cut to one byte, so a 300-character payload reports size 44.
        byte pl_size = (byte) ((parseChatToByte != null ? parseChatToByte.length : 0) & 0xFF);

        List<Byte> outByteStream = new LinkedList<>();
        // Uses the platform default charset; the three header characters are ASCII, so they give
        // three bytes.
        for (byte stSymbol : "$M<".getBytes()) {
            outByteStream.add(stSymbol);
        }
        outByteStream.add(pl_size);
        // The XOR checksum covers size, command and payload, not the header. For command 100 with
        // no payload: 0 ^ 100 = 100, giving '$','M','<',0,100,100.
        checksum ^= (pl_size & 0xFF);

        outByteStream.add((byte) (MSP & 0xFF));
        checksum ^= (MSP & 0xFF);

        if (parseChatToByte != null) {
            for (Character i : parseChatToByte) {
                // Only the low byte of each character is sent and checksummed.
                outByteStream.add((byte) (i & 0xFF));
                checksum ^= (i & 0xFF);
            }
        }
        outByteStream.add(checksum);
        return outByteStream;
    }

    private void sendBytes(List<Byte> dataToWrite) {
        // Data already taken from the queue is discarded without an error when another protocol is
        // detected.
        if (detectedProtocol == DetectedProtocol.MSP) {

            byte[] bytesToWrite = new byte[dataToWrite.size()];
            int j = 0;
            for (byte b : dataToWrite) {
                bytesToWrite[j++] = b;
            }
            communication.Write(bytesToWrite);
        }
    }

    /**
     * In case you want to send exactly one simple request like MSP_IDENT to FC.
     */

    @Deprecated
    public void SendOneMSPRequestWithoutPayload(int cmdMSP) {
        // Silently ignored while another protocol is detected; the frame is queued with NORMAL
        // priority.
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        if (QUEUE_METHOD) {
            AddOneMSPToQueueWithoutPayload(cmdMSP, MSPDecode.MSPFrame.Priority.NORMAL);
        }
    }

    /**
     * In case you want to send exactly one simple request like MSP_IDENT to FC.
     */
    public void SendOneMSPRequestWithoutPayload(int cmdMSP, MSPDecode.MSPFrame.Priority priority) {
        // Same gate as the deprecated overload, but the caller picks the priority.
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        if (QUEUE_METHOD) {
            AddOneMSPToQueueWithoutPayload(cmdMSP, priority);
        }
    }

    /**
     * In case you want to send multiple simple requests like MSP_IDENT to FC.
     */
    @Deprecated
    public void SendMultipleMSPWithoutPayload(final int[] MSPs) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        if (QUEUE_METHOD) {
            AddMultipleMSPToQueueWithoutPayload(MSPs, MSPDecode.MSPFrame.Priority.NORMAL);
        }
    }

    /**
     * In case you want to send multiple simple requests like MSP_IDENT to FC.
     */
    public void SendMultipleMSPWithoutPayload(final int[] MSPs, MSPDecode.MSPFrame.Priority priority) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        if (QUEUE_METHOD) {
            AddMultipleMSPToQueueWithoutPayload(MSPs, priority);
        }
    }

    /**
     * Same behaviour as the array overload, for a list of command IDs.
     */
    public void SendMultipleMSPWithoutPayload(List<Integer> MSPs, MSPDecode.MSPFrame.Priority priority) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        if (QUEUE_METHOD) {
            AddMultipleMSPToQueueWithoutPayload(MSPs, priority);
        }
    }

    /**
     * The prebuilt frame is queued as it is, with whatever priority it already carries.
     */
    public void SendOneRequestWithPayload(MSPDecode.MSPFrame MSP) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        if (QUEUE_METHOD) {
            mspQueue.AddMSPFrame(MSP);
        }
    }

    @Deprecated
    public void sendOneMSPWithPayload(int MSP, List<Character> payloadChars) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        // The character list is wrapped in a Payload and queued without an explicit priority.
        Payload payload = new Payload().setPayload(payloadChars);
        MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSP, payload);
        if (QUEUE_METHOD) {
            mspQueue.AddMSPFrame(mspFrame);
        }
    }

    abstract public void SendStandardRequests();

    /**
     * Invoked from the decoder callback on the loop thread, before any listener sees the frame.
     */
    abstract public void evaluateCommand(MSPDecode.MSPFrame MSPFrame);

    @Deprecated
    private void AddMultipleMSPToQueueWithoutPayload(final int[] MSPs) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        for (int MSP : MSPs) {
            MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSP, null);
            mspQueue.AddMSPFrame(mspFrame);
        }

    }

    /**
     * Adds frames in array order, all with the same priority; this method does not filter
     * duplicate IDs.
     */
    private void AddMultipleMSPToQueueWithoutPayload(final int[] MSPs, MSPDecode.MSPFrame.Priority priority) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        for (int MSP : MSPs) {
            MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSP, null, priority);
            mspQueue.AddMSPFrame(mspFrame);
        }

    }

    private void AddMultipleMSPToQueueWithoutPayload(List<Integer> MSPs, MSPDecode.MSPFrame.Priority priority) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        for (int MSP : MSPs) {
            MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(MSP, null, priority);
            mspQueue.AddMSPFrame(mspFrame);
        }

    }

    @Deprecated
    private void AddOneMSPToQueueWithoutPayload(int cmdMSP) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }
        MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(cmdMSP, null);
        mspQueue.AddMSPFrame(mspFrame);
    }

    /**
     * The protocol check repeats the caller's, so direct calls are gated too.
     */
    private void AddOneMSPToQueueWithoutPayload(int cmdMSP, MSPDecode.MSPFrame.Priority priority) {
        if (detectedProtocol != DetectedProtocol.MSP) {
            return;
        }

        MSPDecode.MSPFrame mspFrame = new MSPDecode.MSPFrame(cmdMSP, null, priority);
        mspQueue.AddMSPFrame(mspFrame);
    }


    @Deprecated
    public void SendRequestMSP_SELECT_PROFILE(int byteP) {
    }

    @Deprecated
    public void SendRequestMSP_SET_MISC(int halfThrottle, int minThrottle, int maxThrottle, int minCommand, int failsafeThrottle, float gpsCenterDistance, int gpsType, float gpsBaudRate, float gpsMaxSpeed, float gpsMaxAngle) {
    }

    @Deprecated
    public void SendRequestMSP_SET_WP_NAV(WaypointNav WPNV) {
    }


    @Deprecated
    public void SendRequestMSP_WP(int numberWP) {
    }


    private MavlinkDecode mavlinkDecode;

    private FrskyDecode frskyDecode;

    private LTMDecode ltmDecode;

    /**
     * Set by the decoder callbacks; any value other than MSP blocks sending.
     */
    public static enum DetectedProtocol {
        MSP,
        LTM,
        Mavlink,
        Frsky,
    }

    @Deprecated
    public void SendRequestMSP_SET_RAW_RC(int[] rcChannels) {
    }

    @Deprecated
    public void SendRequestMSP_SET_PID_RAW(int[] roll, int[] pitch, int[] yaw) {
    }

    /**
     * MSPFrameReceived and MSPExecuted arrive on the activity's UI thread; MSPCRCError and LTM
     * arrive on whatever thread invokes them.
     */
    public interface MSPListener {
        public void MSPFrameReceived(MSPDecode.MSPFrame MSPFrame);

        public void MSPExecuted(int MSP);

        public void MSPCRCError(int MSP);

        public void LTM(int LTM);
    }

    /**
     * Receives each decoded MSP frame on the UI thread, after evaluateCommand has run.
     */
    public interface MSPFrameListener {
        public void MSPFrameReceived(MSPDecode.MSPFrame MSPFrame);
    }


    public boolean FirmwareEquals(FC_Info.SupportedFirmwares supportedFirmware) {
        return info.FCInfo.getFirmwareType() == supportedFirmware;
    }

    @Deprecated
    public boolean FirmwareEquals(String firmwareName) {
        return info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER().equals(firmwareName);
    }

    /**
     * The API version is compared as a single int, so the caller must pass it in the form that
     * FC_Info reports.
     */
    public boolean APIversionGreaterEqualThan(int apiVersion) {
        return apiVersion <= info.FCInfo.getAPI_Version();

    }

    /**
     * Checks the firmware type and that the API version (major and minor together) lies within the given bounds.
     */
    public boolean isThisFirmwareSupported(FC_Info.SupportedFirmwares supportedFirmware, int major, int minor, int maxMajor, int maxMinor) {
        // Compared as major * 100 + minor, so with bounds 1.40 to 2.10 version 1.45 passes.
        boolean b = supportedFirmware == info.FCInfo.getFirmwareType();
        b &= info.FCInfo.getAPI_Version() >= major * 100 + minor;

        // Both bounds are inclusive, so version 2.10 itself passes with an upper bound of 2.10.
        b &= info.FCInfo.getAPI_Version() <= maxMajor * 100 + maxMinor;

        return b;
    }


    public boolean FirmwareEqualsAndAPIVersionGreaterEqualThan(String firmwareType, int apiVersion) {
        return FirmwareEquals(firmwareType) && APIversionGreaterEqualThan(apiVersion);
    }

    public boolean FirmwareEqualsAndFirmwareVersionGreaterEqualThan(String firmwareType, String firmwareVersion) {
        if (firmwareType.equals(info.FCInfo.getFLIGHT_CONTROLLER_IDENTIFIER())) {
            // The version string needs at least three dot-separated integers; fewer parts or
            // non-numeric parts throw. A different identifier returns false without parsing.
            String[] parts = firmwareVersion.split("\\.");
            int major = Integer.parseInt(parts[0]);
            int minor = Integer.parseInt(parts[1]);
            int patch = Integer.parseInt(parts[2]);
            // The firmware version is compared as a whole, so 3.0.5 passes against 2.1.0.
            return FirmwareEqualOrGreaterThan(major * 10000 + minor * 100 + patch);
        }

        return false;
    }


    public boolean FirmwareEqualOrGreaterThan(int wantedFirmwareVersions) {

        // Each part takes two digits, so 2.3.0 is 20300 and 2.10.0 is 21000. The caller must pass
        // the wanted version in the same form.
        int actualFirmwareVersion = info.FCInfo.getFC_VERSION_MAJOR() * 10000 + info.FCInfo.getFC_VERSION_MINOR() * 100 + info.FCInfo.getFC_VERSION_PATCH_LEVEL();

        // The check is inclusive: an exact match passes.
        return (actualFirmwareVersion >= wantedFirmwareVersions);
    }


    @Deprecated
    public static void PayloadAdd8(ArrayList<Character> payload, int value) {
        // The char cast keeps the low 16 bits, so values above 255 are not cut to one byte here.
        payload.add((char) value);
    }

    @Deprecated
    public static void PayloadAdd16(ArrayList<Character> payload, int value) {
        // Little-endian: 0x1234 adds 0x34 and then 0x12.
        payload.add((char) (value & 0xFF));
        payload.add((char) ((value >> 8) & 0xFF));
    }

    @Deprecated
    public static void PayloadAdd32(ArrayList<Character> payload, int value) {
        // Little-endian, lowest byte first; -1 adds four 0xFF characters.
        payload.add((char) (value & 0xFF));
        payload.add((char) ((value >> 8) & 0xFF));
        payload.add((char) ((value >> 16) & 0xFF));
        payload.add((char) ((value >> 24) & 0xFF));
    }


}
