/*
 * Holds one mission as a list of waypoints and moves it between the app, the flight controller and
 * XML files. Download and upload each register a frame listener on the shared app protocol object.
 * Each received waypoint frame or upload acknowledgement triggers the next request, and the
 * listener is unregistered after the waypoint flagged last (0xA5) or after the final
 * acknowledgement. Edits go through sortWaypoints, which renumbers waypoints from 1 and moves the
 * last-waypoint flag. Most changes are reported to the optional MissionListener. Distance and time
 * estimates walk consecutive pairs of waypoints.
 */
package com.prireto.ezgui.inav.nav2.mission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Xml;

import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.core.protocols.MSP.MSPDecode;
import com.daldarel.multiwii.core.protocols.MSP.Payload;
import com.daldarel.multiwii.core.protocols.ProtocolMainClass;
import com.daldarel.multiwii.helpers.geo.GeoTools;
import com.daldarel.multiwii.shared.Log;
import com.daldarel.multiwii.shared.nav.Waypoint;
import com.daldarel.multiwii.shared.nav.WaypointAction;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * The Activity set through setActivity is handed to the protocol each time a frame listener is
 * registered, so the same handler serves both transfer directions.
 */
public class MissionHandler implements Serializable {
    /**
     * Replaced as a whole by setMission; every other method reads and edits its waypoint list in
     * place.
     */
    private Mission mission = new Mission();
    private MissionListener missionListener;
    private Activity activity;
    /**
     * An app-side cap on the waypoint count, where 0 means no cap; it is checked after the flight
     * controller's own limit in checkIfNotToManyWaypoints.
     */
    private int waypointsCountLimit = 0;
    /**
     * Set only by loadFromXML to the loaded file's name, extension included; it stays empty until
     * a file is loaded.
     */
    private String fileName = "";
    /**
     * Zero-based list index of the waypoint most recently sent during upload; upload and its
     * acknowledgement listener share it.
     */
    private int currentWP = 0;

    public void setWaypointsCountLimit(int wpCount) {
        waypointsCountLimit = wpCount;
    }

    /**
     * Strips the text after the last dot, so "route.mission" gives "route" and "a.b.xml" gives
     * "a.b", while a name without a dot is returned unchanged.
     */
    public String getFileName() {
        if (!fileName.isEmpty()) {
            int dotIndex = fileName.lastIndexOf('.');
            if (dotIndex < 0)
                return fileName;
            return fileName.substring(0, dotIndex);
        } else {
            return "";
        }
    }

    /**
     * Get mission listener
     *
     * @return mission listener
     */

    public MissionListener getMissionListener() {
        return missionListener;
    }

    /**
     * Set mission listener
     *
     * @param missionListener object type MissionListener
     */

    public void setOnMissionListener(MissionListener missionListener) {
        this.missionListener = missionListener;
    }

    /**
     * Clears the activity as well as the listener, so later callbacks go nowhere and later frame
     * listeners are registered with a null activity.
     */
    public void UnregisterOnMissionListener() {
        missionListener = null;
        activity = null;
        Log.d("aaa", "UnregisterOnMissionListener: ");
    }

    /**
     * Copies the mission's reference altitude into every waypoint before switching correction,
     * then uses OnMissionDownloaded(true) as a refresh signal.
     */
    public void enableAltitudeCorrection(boolean enable) {
        for (Waypoint wp : mission.getWaypoints()) {
            wp.setReferenceAltitude_m(mission.getReferenceAltitude_m());
            wp.setAltitudeCorrection(enable);
        }
        if (missionListener != null)
            missionListener.OnMissionDownloaded(true);
    }

    /**
     * Passing -1 selects chain mode, which starts at waypoint 1 and follows the list until the
     * flagged last waypoint.
     */
    public void download() {
        downloadMission(-1);
    }

    /**
     * With -1 each received waypoint requests the next one until the end. With any other number
     * only that waypoint is requested and reported through OnWPDownloaded, and the frame listener
     * stays registered.
     */
    private void downloadMission(final int WPtoDownload) {
        final int startingWP;
        if (WPtoDownload == -1)
            startingWP = 1;
        else
            startingWP = WPtoDownload;

        // The list is emptied in both modes before any frame arrives, so it ends up holding only
        // received waypoints.
        mission.getWaypoints().clear();

        final App app = App.getInstance();
        app.mspProtocol.setOnMSPFrameListener(activity, new ProtocolMainClass.MSPFrameListener() {
            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
                if (mspFrame.getMessage_ID() == 118) { // waypoint frame
                    Waypoint wp = new Waypoint(mspFrame);
                    Log.i("aaa", "MSPFrameReceived: WP received " + wp.toString());
                    // A second frame carrying an existing number is logged and not stored, but the
                    // chaining below still runs for it.
                    if (!mission.doesWPNumberExists(wp.getNumber()))
                        mission.getWaypoints().add(wp);
                    else
                        Log.wtf("aaa", "The same WP has been downloaded multiple times");
                    if (WPtoDownload != -1) {
                        if (missionListener != null) {
                            missionListener.OnWPDownloaded(wp);
                        }
                    } else {
                        // For example, if waypoint 4 arrives with flags 0xA5, the chain stops with
                        // four waypoints and the listener is removed; any other flag value
                        // requests waypoint 5.
                        if (wp.getFlags() != 0xA5) {
                            requestWP(app, wp.getNumber() + 1);
                        } else {
                            if (missionListener != null) {
                                missionListener.OnMissionDownloaded(true);
                            }
                            app.mspProtocol.UnregisterOnMSPFrameListener();
                        }
                    }
                }
            }
        });
        // The first request goes out only after the listener is in place, so its reply is handled
        // by the code above.
        requestWP(app, startingWP);
    }

    /**
     * Sends a message 118 request whose payload is the waypoint number alone. It reports that same
     * one-based number as download progress.
     */
    private void requestWP(App app, int WPNumber) {
        MSPDecode.MSPFrame frame;
        Payload payload = new Payload();
        payload.add8(WPNumber);
        frame = new MSPDecode.MSPFrame(118, payload, MSPDecode.MSPFrame.Priority.HIGHEST_SEND_NOW_AND_REPEAT);
        app.mspProtocol.SendOneRequestWithPayload(frame);
        Log.d("aaa", "requestWP: WP" + String.valueOf(WPNumber) + " requested");
        if (missionListener != null)
            missionListener.OnMissionDownloading(WPNumber);

    }

    /**
     * Returns true when the addition must be refused, and reports why through OnError. For
     * example, with a controller limit of 60 and 59 waypoints, adding 0 gives 59, which is below
     * 60 and is allowed; at 60 waypoints it gives 60, which is refused. A controller limit of 0 or
     * less, or waypointsCountLimit of 0, disables that check.
     */
    private boolean checkIfNotToManyWaypoints(int noWaypointsToBeAdded) {
        if (App.getInstance().mspProtocol.cleanflightConfig.inav_maxNumberOfWayoints > 0 && mission.getWaypoints().size()
                + noWaypointsToBeAdded >= App.getInstance().mspProtocol.cleanflightConfig.inav_maxNumberOfWayoints) {
            if (missionListener != null)
                missionListener.OnError("Waypoints number exceeds memory limit. Maximum number of waypoints is " +
                        String.valueOf(App.getInstance().mspProtocol.cleanflightConfig.inav_maxNumberOfWayoints));
            return true;

        } else if (waypointsCountLimit != 0 && mission.getWaypoints().size() + noWaypointsToBeAdded >= waypointsCountLimit) {
            if (missionListener != null)
                missionListener.OnError("Waypoints number is limited in free version to " +
                        String.valueOf(waypointsCountLimit));
            return true;
        } else
            return false;
    }

    /**
     * An empty mission gets a single RTH waypoint at zero coordinates before sending. The mission
     * is then limit-checked, renumbered and sent one waypoint per acknowledgement.
     */
    public void upload() {
        final App app = App.getInstance();
        if (mission.getWaypoints().size() == 0) {
            Log.e("aaa", "upload: mission is Empty. Adding default return to home WP");
            mission.getWaypoints().add(new Waypoint(0, WaypointAction.ACTION_RTH, 0, 0, 0, 0, 0, 0, 0));
        }

        // With -1 the current count minus one is compared. For example, 60 waypoints against a
        // limit of 60 gives 59 and passes, while 61 waypoints gives 60 and aborts.
        if (checkIfNotToManyWaypoints(-1)) //if number of waypoints are greater devices memory support, abort upload
            return;

        // The index is reset and the list renumbered before the listener starts, so the first
        // frame is waypoint 1 and only the last one carries 0xA5.
        currentWP = 0;
        sortWaypoints();

        // each acknowledged waypoint triggers sending the next one
        app.mspProtocol.setOnMSPFrameListener(activity, new ProtocolMainClass.MSPFrameListener() {
            @Override
            public void MSPFrameReceived(MSPDecode.MSPFrame mspFrame) {
                // Acknowledgements are not matched to a waypoint number: each message 209 simply
                // advances currentWP.
                if (mspFrame.getMessage_ID() == 209) { // set waypoint acknowledge
                    Log.i("aaa", "MSPFrameReceived: WP uploaded " + mission.getWaypoints().get(currentWP).toString());
                    // With three waypoints, index 0 is sent first, the first acknowledgement sends
                    // index 1 and the second sends index 2. The third unregisters and reports
                    // OnMissionUploaded. OnMissionUploading receives the zero-based index of the
                    // waypoint just sent.
                    if (currentWP < mission.getWaypoints().size() - 1) {
                        currentWP++;
                        app.mspProtocol.SendOneRequestWithPayload(mission.getWaypoints().get(currentWP).toMSPFrame());
                        if (missionListener != null)
                            missionListener.OnMissionUploading(currentWP);
                    } else {
                        app.mspProtocol.UnregisterOnMSPFrameListener();
                        if (missionListener != null) {
                            missionListener.OnMissionUploaded();
                        }
                    }
                }
            }
        });

        // The first waypoint is sent directly, after the listener is registered; every later one
        // is sent from the listener.
        app.mspProtocol.SendOneRequestWithPayload(mission.getWaypoints().get(currentWP).toMSPFrame());
    }

    /**
     * Does not reorder the list. It numbers waypoints by list position from 1 to n, gives the last
     * one flag 0xA5 and clears the flag on all others, so a single waypoint becomes number 1 with
     * flag 0xA5.
     */
    private void sortWaypoints() {
        for (int i = 0; i < mission.getWaypoints().size(); i++) {
            Waypoint wp = mission.getWaypoints().get(i);
            wp.setNumber(i + 1);
            if (i == mission.getWaypoints().size() - 1)  //If it is a last Waypoint, put 'Last WP' flag on
                mission.getWaypoints().get(i).setFlags(0xA5);
            else
                mission.getWaypoints().get(i).setFlags(0x00);
        }
    }

    /**
     * Appends at the end and returns false without adding when a limit is hit, in which case
     * OnError has already been reported. A successful add sends no listener notification.
     */
    public boolean addWaypoint(Waypoint wp) {
        if (!checkIfNotToManyWaypoints(0)) {
            mission.getWaypoints().add(wp);
            sortWaypoints();
            return true;
        } else {
            sortWaypoints();
            return false;
        }
    }

    /**
     * Removes by object equality, then renumbering closes the gap. Removing number 2 of 4 turns
     * the old 3 and 4 into 2 and 3, and the new last waypoint receives flag 0xA5.
     */
    public void removeWaypoint(Waypoint wp) {
        mission.getWaypoints().remove(wp);
        sortWaypoints();
        if (missionListener != null)
            missionListener.OnMissionDownloaded(false);
    }

    public void setActivity(Activity parent) {
        this.activity = parent;
    }

    public void missionClear() {
        mission.getWaypoints().clear();
        if (missionListener != null)
            missionListener.OnMissionDownloaded(false);
    }

    public Mission getMission() {
        return mission;
    }

    /**
     * The new mission is not renumbered here; that happens on the next add, removal or upload.
     */
    public void setMission(Mission mission) {
        this.mission = mission;
        if (missionListener != null)
            missionListener.OnMissionDownloaded(true);
    }

    public double getMissionDistance_m() {
        double distance = 0;
        // Sums legs from waypoint i to i+1 and skips legs whose start or end has a zero latitude
        // or longitude. Fewer than two waypoints give 0.
        for (int i = 0; i < mission.getWaypoints().size() - 1; i++) {
            if (mission.getWaypoints().get(i).getLat() != 0 && mission.getWaypoints().get(i).getLon() != 0
                    && mission.getWaypoints().get(i + 1).getLat() != 0 && mission.getWaypoints().get(i + 1).getLon() != 0)
                distance += GeoTools.getDistanceBetweenPoints_m(
                        mission.getWaypoints().get(i).getLatLng().latitude,
                        mission.getWaypoints().get(i).getLatLng().longitude,
                        mission.getWaypoints().get(i + 1).getLatLng().latitude,
                        mission.getWaypoints().get(i + 1).getLatLng().longitude);
        }
        return distance;
    }

    /**
     * Adds up distance in centimetres divided by speed for each counted leg, so the result is in
     * seconds when speeds are in centimetres per second. For example, a 50 m leg with P1 of 0 and
     * a default of 500 gives 5000 / 500 = 10.
     */
    public double getMissionTime_s(int defaultFlightSpeed) {
        double time = 0;
        for (int i = 0; i < mission.getWaypoints().size() - 1; i++) {
            Waypoint wp1 = mission.getWaypoints().get(i);
            Waypoint wp2 = mission.getWaypoints().get(i + 1);

            // Only legs that start at a plain waypoint and join two nonzero positions count toward
            // the time.
            if (wp1.getAction() == WaypointAction.ACTION_WAYPOINT)
                if (wp1.getLat() != 0 && wp1.getLon() != 0 && wp2.getLat() != 0 && wp2.getLon() != 0) {
                    double distance_cm = 100.0f * GeoTools.getDistanceBetweenPoints_m(
                            wp1.getLatLng().latitude,
                            wp1.getLatLng().longitude,
                            wp2.getLatLng().latitude,
                            wp2.getLatLng().longitude);


                    // A plain waypoint's first parameter is used as its leg speed; a value of 0
                    // falls back to defaultFlightSpeed.
                    double wpSpeed = wp1.getP1();
                    if (wpSpeed == 0)
                        wpSpeed = defaultFlightSpeed;

                    time += (distance_cm / wpSpeed);
                }
        }
        return time;
    }

    /**
     * Overwrites the file with a MISSION root holding a VERSION element with value 1 and one
     * MISSIONITEM per waypoint. Each item records the stored number, the action name, the three
     * parameters, latitude, longitude and altitude in metres.
     */
    public void saveMissionToFile(Context context, String file_location_path) throws IllegalArgumentException, IllegalStateException, IOException {

        XmlSerializer serializer = Xml.newSerializer();

        FileWriter writer = new FileWriter(file_location_path, false);

        serializer.setOutput(writer);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        serializer.startDocument("UTF-8", true);
        String version = "";
        int versionCode = 0;
        // If the package lookup fails, the header comment is written with an empty version name
        // and code 0.
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        serializer.comment("Mission Planner for INAV, Version " + version + "." + String.valueOf(versionCode));
        serializer.comment("MultiWii mission");


        serializer.startTag("", "MISSION");

        serializer.startTag("", "VERSION");
        serializer.attribute("", "value", "1");
        serializer.endTag("", "VERSION");

        for (Waypoint mItem : getMission().getWaypoints()) {
            serializer.startTag("", "MISSIONITEM");

            serializer.attribute("", "no", String.valueOf(mItem.getNumber()));
            // The numeric action is used as an index into the names table; loadFromXML maps the
            // name back with getActionNumberFromString.
            serializer.attribute("", "action", WaypointAction.WP_ACTION_NAMES[mItem.getAction()]);
            serializer.attribute("", "parameter1", String.valueOf(mItem.getP1()));
            serializer.attribute("", "parameter2", String.valueOf(mItem.getP2()));
            serializer.attribute("", "parameter3", String.valueOf(mItem.getP3()));
            serializer.attribute("", "lat", String.valueOf(mItem.getLatLng().latitude));
            serializer.attribute("", "lon", String.valueOf(mItem.getLatLng().longitude));
            // Centimetres become metres, so 1500 cm is written as "15.0".
            serializer.attribute("", "alt", String.valueOf(mItem.getAlt_cm() / 100.0f));

            serializer.endTag("", "MISSIONITEM");
        }

        serializer.endTag("", "MISSION");

        serializer.endDocument();
        writer.close();
    }

    /**
     * Clears the mission first, which notifies OnMissionDownloaded(false), and records the file
     * name. Each MISSIONITEM is added through addWaypoint, so limits apply and the stored "no" is
     * overwritten by renumbering. OnMissionDownloaded(true) follows at the end.
     */
    public void loadFromXML(String path) throws IOException, XmlPullParserException {
        missionClear();

        XmlPullParserFactory mXmlPullParserFactory;
        mXmlPullParserFactory = XmlPullParserFactory.newInstance();
        mXmlPullParserFactory.setNamespaceAware(true);
        XmlPullParser newPullParser = mXmlPullParserFactory.newPullParser();
        File f = new File(path);
        fileName = f.getName();
        newPullParser.setInput(new FileReader(f));

        int eventType = newPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                Log.d("xml", "Start document");
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                Log.d("xml", "End document");
            } else if (eventType == XmlPullParser.START_TAG) {
                if (newPullParser.getName().equals("MISSIONITEM")) {
                    Log.d("xml", "Start tag " + newPullParser.getName());
                    try {
                        Map<String, String> attrs = getAttributes(newPullParser);
                        int no = Integer.parseInt(attrs.get("no"));
                        String action = attrs.get("action");
                        int p1 = Integer.parseInt(attrs.get("parameter1"));
                        int p2 = Integer.parseInt(attrs.get("parameter2"));
                        int p3 = Integer.parseInt(attrs.get("parameter3"));

                        // Commas are turned into dots so that values such as "47,5" parse as 47.5.
                        double lat = Double.parseDouble(attrs.get("lat").replace(",", "."));
                        double lon = Double.parseDouble(attrs.get("lon").replace(",", "."));

                        // Metres become centimetres and the later int cast truncates, so "12.345"
                        // becomes 1234.5 and then 1234.
                        float alt = Float.parseFloat(attrs.get("alt").replace(",", ".")) * 100;

                        addWaypoint(new Waypoint(
                                no,
                                WaypointAction.getActionNumberFromString(action),
                                new LatLng(lat, lon),
                                (int) alt,
                                p1, p2, p3));
                    } catch (Exception e) {
                        // A bad item is skipped while parsing continues. A missing attribute makes
                        // get return null, and the parse or replace call then throws an exception
                        // that is caught here.
                        e.printStackTrace();
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                Log.d("xml", "End tag " + newPullParser.getName());
            } else if (eventType == XmlPullParser.TEXT) {
                Log.d("xml", "Text " + newPullParser.getText());
            }
            // Advancing the parser here is what moves the loop on; all event types pass through
            // this line.
            eventType = newPullParser.next();
        }
        if (missionListener != null)
            missionListener.OnMissionDownloaded(true);
    }

    /**
     * Copies every attribute of the current tag into a name-to-value map. XmlPullParser reports -1
     * attributes when the parser is not on a start tag, and that case throws.
     */
    private Map<String, String> getAttributes(XmlPullParser xpp) throws Exception {
        int count = xpp.getAttributeCount();

        if (count != -1) {            //there are attributes
            Log.d("xml", "Attributes for [" + xpp.getName() + "]");
            Map<String, String> result = new HashMap<>(count);
            for (int i = 0; i < count; i++) {
                Log.d("xml", "\t[" + xpp.getAttributeName(i) + "]=[" + xpp.getAttributeValue(i) + "]");
                result.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
            }

            return result;
        } else
            throw new Exception("Required entity attributes missing");
    }

    /**
     * OnMissionDownloaded receives true after a finished download, a file load, setMission or an
     * altitude change, and false after missionClear or removeWaypoint. Download progress gives
     * one-based waypoint numbers, while upload progress gives zero-based list indexes.
     */
    public interface MissionListener {
        void OnMissionDownloading(int WPnoDownloaded);

        void OnWPDownloaded(Waypoint wp);

        void OnMissionDownloaded(boolean append);

        void OnMissionUploading(int WPnoUploaded);

        void OnMissionUploaded();

        void OnError(String error);
    }
}
