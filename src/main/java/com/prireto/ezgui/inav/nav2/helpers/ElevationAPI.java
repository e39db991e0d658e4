/*
 * Fetches terrain elevation for every waypoint of a mission from a web service and stores it on
 * the waypoints. DownloadData joins all waypoint coordinates into one locations parameter and
 * queues a GET through the shared Volley queue. On success it parses the JSON with Gson, copies
 * results back by index, then notifies the listener. Failures show a toast, and a disabled flag or
 * an empty mission skips the request entirely.
 */
package com.prireto.ezgui.inav.nav2.helpers;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daldarel.multiwii.app.App;
import com.daldarel.multiwii.helpers.VolleySingleton;
import com.daldarel.multiwii.shared.Log;
import com.daldarel.multiwii.shared.nav.Waypoint;
import com.prireto.ezgui.inav.R;
import com.prireto.ezgui.inav.nav2.mission.MissionHandler;
import com.google.gson.Gson;

public class ElevationAPI {

    private static String TAG = "ElevationAPI";
    /**
     * Optional receiver told once elevations have been written; when null, no one is notified.
     */
    ElevationAPIListener elevationAPIListener;
    private boolean isEnabled = true;
    private Context context;

    public ElevationAPI(Context context) {
        this.context = context;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setElevationApiListener(ElevationAPIListener elevationAPIListener) {
        this.elevationAPIListener = elevationAPIListener;
    }

    /**
     * Returns before any request when disabled or when the mission has no waypoints. The empty
     * check also keeps the trailing-separator trim below from running on an empty string.
     */
    public void DownloadData(final MissionHandler missionHandler) {
        String coords = "";
        Log.d("aaa", "Elevation APi enabled:" + String.valueOf(isEnabled));

        if (!isEnabled) return;
        if (missionHandler.getMission().getWaypoints().size() == 0) return;
        Log.d(TAG, "DownloadData: ");
        for (Waypoint w : missionHandler.getMission().getWaypoints()) {
            // Coordinates are latitude first and joined with "|": two waypoints give
            // "45.1,9.2|45.3,9.4" once the final "|" is cut off.
            coords += String.valueOf(w.getLatLng().latitude) + "," + String.valueOf(w.getLatLng().longitude) + "|";
        }
        coords = coords.substring(0, coords.length() - 1);

        String requestUrl = App.getInstance().settings.ElevationAPIURL + "json?" +
                "locations=" + coords + "" +
                "&key=" + "YOUR_API_KEY";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            ElevationAPIResponse elevationAPIResponse;
                            elevationAPIResponse = new Gson().fromJson(response, ElevationAPIResponse.class);

                            // Results are matched to waypoints by position, so the i-th result
                            // sets the i-th waypoint's elevation. Fewer results than waypoints, or
                            // a body Gson cannot map, throws into the catch, which shows the error
                            // toast and skips the listener. Waypoints before the failing index
                            // keep their new values.
                            for (int i = 0; i < missionHandler.getMission().getWaypoints().size(); i++) {
                                missionHandler.getMission().getWaypoints().get(i).setElevation((float) elevationAPIResponse.getResults().get(i).getElevation());
                            }
                            if (elevationAPIListener != null) elevationAPIListener.OnDataDownloaded(missionHandler);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.error_getting_terrain_elevation, Toast.LENGTH_SHORT).show();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse can be null, so the detailed log is guarded and falls back
                    // to a bare message.
                    Log.e(TAG, "onErrorResponse: " + String.valueOf(error.networkResponse.statusCode) + " " + new String(error.networkResponse.data));
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse: ");
                }
                Toast.makeText(context, R.string.error_getting_terrain_elevation, Toast.LENGTH_SHORT).show();
                // Cancels every request still queued under this class's tag, so pending elevation
                // requests are dropped after a failure.
                VolleySingleton.getInstance(context).getRequestQueue().cancelAll(TAG);
            }
        });

        // This tag is what cancelAll in the error handler matches.
        stringRequest.setTag(TAG);
        // Adding String request to request queue
        VolleySingleton.getInstance(context.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    public interface ElevationAPIListener {
        void OnDataDownloaded(MissionHandler missionHandler);
    }
}
