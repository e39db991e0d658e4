/*
 * Edits a waypoint mission on a Google map and hands it back to the calling screen. onCreate reads
 * the default altitude and speed, loads any mission and waypoint limit passed in the intent, and
 * wires map taps, marker taps and drags once the map is ready. The selected waypoint's action,
 * altitude and speed sit in a panel, and applyPanel copies the text fields into it before every
 * selection change and menu action. redraw rebuilds all markers and lines from the mission. The
 * Survey item toggles between collecting polygon corners and generating a survey.
 */
package com.prireto.ezgui.inav.nav2.editor;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daldarel.multiwii.helpers.FilePickerActivity2;
import com.daldarel.multiwii.helpers.Folders;
import com.daldarel.multiwii.shared.nav.Waypoint;
import com.daldarel.multiwii.shared.nav.WaypointAction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.prireto.ezgui.inav.R;
import com.prireto.ezgui.inav.nav2.helpers.MapHelper;
import com.prireto.ezgui.inav.nav2.mission.Mission;
import com.prireto.ezgui.inav.nav2.mission.MissionHandler;
import com.prireto.ezgui.inav.nav2.mission.SurveyMission;

import java.util.ArrayList;
import java.util.List;

/**
 * The mission editor: waypoints are added by tapping the map, selected by tapping their marker,
 * moved by dragging, edited in the panel below; a survey fills the mission over a tapped polygon.
 * Done returns the mission to the caller; missions are also kept in files.
 */
public class editorActivity extends AppCompatActivity {
    /** Waypoints allowed in the free version. */
    static final int FREE_WAYPOINTS_LIMIT = 10;
    /**
     * Request code of the file picker started by Load; onActivityResult matches on it.
     */
    private static final int LOAD_REQUEST_CODE = 1;

    MapHelper mapHelper;
    final MissionHandler missionHandler = new MissionHandler();
    /**
     * The waypoint shown in the panel, or null when the panel is hidden.
     */
    Waypoint selected;
    /** Not null while survey points are being tapped. */
    List<LatLng> surveyPoints;
    private Polygon surveyPolygon;
    /**
     * Both values are in centimetre units, converted in onCreate from preference strings given in
     * metres and metres per second.
     */
    private int defaultAltitude_cm;
    private int defaultSpeed_cm_s;
    private TextView descriptionTV;
    private Spinner actionSpinner;
    private EditText altitudeET;
    private EditText speedET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_activity);
        descriptionTV = (TextView) findViewById(R.id.editor_description);
        actionSpinner = (Spinner) findViewById(R.id.editor_action);
        altitudeET = (EditText) findViewById(R.id.editor_altitude);
        speedET = (EditText) findViewById(R.id.editor_speed);
        actionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Waypoint.supportedActions));
        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The comparison skips setSelection calls made by select for a waypoint that
                // already has that action, so only a real change redraws.
                if (selected != null && selected.getAction() != Waypoint.supportedActions.get(position).getActionValue()) {
                    selected.setAction(Waypoint.supportedActions.get(position).getActionValue());
                    redraw(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.editor_delete).setOnClickListener(v -> {
            if (selected != null) {
                missionHandler.removeWaypoint(selected);
                select(null);
            }
        });

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference holds metres as text. For example, "2.5" becomes 250 cm and the default
        // "15" becomes 1500 cm; the cast truncates, so "0.123" gives 12.
        defaultAltitude_cm = (int) (Float.parseFloat(prefs.getString(getString(R.string.NAV_DEFAULT_WP_ALT_M), "15")) * 100);
        defaultSpeed_cm_s = (int) (Float.parseFloat(prefs.getString(getString(R.string.NAV_DEFAULT_WP_SPEED_MS), "0")) * 100);

        final Intent intent = getIntent();
        // The "mission" extra is read as JSON, the same form Done puts back in its result.
        if (intent.hasExtra("mission")) missionHandler.setMission(Mission.fromJson(intent.getStringExtra("mission")));
        // Without a true "p" extra, a waypoint limit of FREE_WAYPOINTS_LIMIT (10) is set on the
        // handler.
        if (!intent.getBooleanExtra("p", false)) missionHandler.setWaypointsCountLimit(FREE_WAYPOINTS_LIMIT);
        missionHandler.setActivity(this);
        // Of the mission events, only completion (which redraws) and errors (shown as a toast) are
        // acted on.
        missionHandler.setOnMissionListener(new MissionHandler.MissionListener() {
            @Override
            public void OnMissionDownloading(int WPnoDownloaded) {
            }

            @Override
            public void OnWPDownloaded(Waypoint wp) {
            }

            @Override
            public void OnMissionDownloaded(boolean zoom) {
                redraw(zoom);
            }

            @Override
            public void OnMissionUploading(int WPnoUploaded) {
            }

            @Override
            public void OnMissionUploaded() {
            }

            @Override
            public void OnError(String error) {
                Toast.makeText(editorActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.editor_map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mapHelper stays null until the map is ready, and redraw does nothing before
                // then.
                mapHelper = new MapHelper(editorActivity.this, googleMap);
                mapHelper.setMarkersDraggable(true);
                mapHelper.setDownloadingElevationsEnabled(true);
                // A "lat" extra restores the caller's camera, with zoom 15 and bearing 0 when
                // those extras are missing.
                if (intent.hasExtra("lat"))
                    mapHelper.setCamera(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0)),
                            intent.getFloatExtra("zoom", 15), intent.getFloatExtra("bearing", 0));
                mapHelper.setOnMapListener(new MapHelper.onMapListener() {
                    @Override
                    public void onMarkerClick(Marker marker) {
                        select(mapHelper.getWaypointFromMarker(missionHandler.getMission().getWaypoints(), marker));
                    }

                    @Override
                    public void onPolygonClick(Polygon polygon) {
                    }

                    @Override
                    public void onMapClick(LatLng point) {
                        // While a survey is being outlined, taps add corners instead of waypoints.
                        // The previous polygon is removed so only the latest outline is drawn.
                        if (surveyPoints != null) {
                            surveyPoints.add(point);
                            if (surveyPolygon != null) surveyPolygon.remove();
                            surveyPolygon = mapHelper.drawPolygon(mapHelper.preparePolygonOptions(surveyPoints));
                            return;
                        }
                        // Numbered one past the current count, so the waypoint added after three
                        // gets number 4; altitude and speed come from the defaults.
                        Waypoint wp = new Waypoint(missionHandler.getMission().getWaypoints().size() + 1, WaypointAction.ACTION_WAYPOINT,
                                point, defaultAltitude_cm, defaultSpeed_cm_s, 0, 0);
                        // addWaypoint can refuse, for example at the waypoint limit; then nothing
                        // is redrawn or selected.
                        if (missionHandler.addWaypoint(wp)) {
                            redraw(false);
                            select(wp);
                        }
                    }

                    @Override
                    public void onMapLongClick(LatLng point) {
                    }

                    @Override
                    public void onMarkerDragStart(Marker marker) {
                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        Waypoint wp = mapHelper.getWaypointFromMarker(missionHandler.getMission().getWaypoints(), marker);
                        // A dragged marker that maps to no waypoint is ignored.
                        if (wp == null) return;
                        wp.setLatLng(marker.getPosition());
                        redraw(false);
                        select(wp);
                    }
                });
                // Zooms to fit the waypoints only when no camera position was passed in.
                redraw(!intent.hasExtra("lat"));
            }
        });
    }

    void redraw(boolean zoom) {
        if (mapHelper == null) return;
        mapHelper.mapClear();
        // Markers are recreated after the map is cleared, and each waypoint keeps the id of its
        // new marker.
        for (Waypoint w : missionHandler.getMission().getWaypoints()) w.setMarkerId(mapHelper.addWPMarker(w));
        mapHelper.drawLines(missionHandler);
        // Fitting is skipped for an empty mission; the padding is 50 on every side.
        if (zoom && missionHandler.getMission().getWaypoints().size() > 0)
            mapHelper.zoomToShowAllWPsWithPadding(missionHandler, 50, 50, 50, 50);
    }

    void select(Waypoint wp) {
        // Saves the panel into the previously selected waypoint before the selection moves, so
        // typed edits are not lost.
        applyPanel();
        selected = wp;
        findViewById(R.id.editor_panel).setVisibility(wp == null ? View.GONE : View.VISIBLE);
        if (wp == null) return;
        descriptionTV.setText("WP" + wp.getNumber() + ": " + wp.getDescription());
        // Sets the spinner to the entry whose action value matches; if none matches, the spinner
        // keeps its previous position.
        for (int i = 0; i < Waypoint.supportedActions.size(); i++)
            if (Waypoint.supportedActions.get(i).getActionValue() == wp.getAction()) actionSpinner.setSelection(i);
        // Values are shown in metres, so 1500 cm appears as 15.0. P1 is shown divided by 100 as
        // well, matching the speed field that applyPanel writes back into it.
        altitudeET.setText(String.valueOf(wp.getAlt_cm() / 100f));
        speedET.setText(String.valueOf(wp.getP1() / 100f));
    }

    /** Writes the panel's altitude and speed into the selected waypoint. */
    void applyPanel() {
        if (selected == null) return;
        // If the altitude parses but the speed does not, the new altitude is kept and only the
        // speed stays unchanged.
        try {
            selected.setAlt_cm((int) (Float.parseFloat(altitudeET.getText().toString()) * 100));
            selected.setP1((int) (Float.parseFloat(speedET.getText().toString()) * 100));
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Wrong number", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Panel edits are applied first so Done, Save and the other items act on the latest
        // values.
        applyPanel();
        if (id == R.id.editor_done) {
            Intent data = new Intent();
            data.putExtra("lat", mapHelper.getMapCenter().latitude);
            data.putExtra("lon", mapHelper.getMapCenter().longitude);
            data.putExtra("zoom", mapHelper.getZoomLevel());
            data.putExtra("bearing", mapHelper.getBearing());
            // The result carries the camera position, the mission as JSON and the waypoint-info
            // visibility, so the caller can show the same view.
            data.putExtra("mission", missionHandler.getMission().toJson());
            data.putExtra("showWPInfoVisible", mapHelper.isWaypointsInfoVisible());
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.editor_clear) {
            missionHandler.missionClear();
            select(null);
        } else if (id == R.id.editor_survey) {
            // The first press starts collecting corners; the second generates the survey from
            // them.
            if (surveyPoints == null) {
                surveyPoints = new ArrayList<>();
                Toast.makeText(this, "Tap the corners of the area, then Survey again", Toast.LENGTH_LONG).show();
            } else generateSurvey();
        } else if (id == R.id.editor_save) {
            // The file name is made from the date and time, so each save writes a new file.
            saveToFile("mission_" + Folders.GenerateFileNameWithDateAndTime());
        } else if (id == R.id.editor_load) {
            Intent picker = new Intent(this, FilePickerActivity2.class);
            picker.putExtra("path", Folders.FULL_PATH_TO_MISSIONS_FOLDER);
            picker.putExtra("extension", Folders.MISSION_EXTENSION);
            startActivityForResult(picker, LOAD_REQUEST_CODE);
        } else return super.onOptionsItemSelected(item);
        return true;
    }

    void generateSurvey() {
        // Fewer than three corners can't form an area, so survey mode just ends without changing
        // the mission.
        if (surveyPoints.size() >= 3) {
            SurveyMission.SurveyParameters parameters = new SurveyMission.SurveyParameters();
            parameters.setPolygon(surveyPolygon);
            parameters.setAngle(0);
            // Angle, separation and turn are fixed here, while altitude and speed use the editor
            // defaults.
            parameters.setSeparation(20);
            parameters.setTurn(0);
            parameters.setAltitude_cm(defaultAltitude_cm);
            parameters.setSpeed_cm_s(defaultSpeed_cm_s);
            List<Waypoint> survey = new SurveyMission().generateSurvey(parameters);
            // A null result leaves the mission untouched. Otherwise the mission is replaced, and
            // adding stops at the first waypoint that addWaypoint refuses.
            if (survey != null) {
                missionHandler.missionClear();
                for (Waypoint wp : survey) if (!missionHandler.addWaypoint(wp)) break;
            }
        }
        // Leaves survey mode either way, so later map taps add waypoints again.
        surveyPoints = null;
        surveyPolygon = null;
        redraw(true);
    }

    void saveToFile(String name) {
        // The missions folder is created first so the save has somewhere to write; any failure is
        // shown as a toast.
        Folders.createFolder(Folders.FULL_PATH_TO_MISSIONS_FOLDER);
        try {
            missionHandler.saveMissionToFile(this, Folders.FULL_PATH_TO_MISSIONS_FOLDER + "/" + name + "." + Folders.MISSION_EXTENSION);
            Toast.makeText(this, getString(R.string.saving_mission) + " " + name, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LOAD_REQUEST_CODE && resultCode == RESULT_OK) {
            try {
                // The picker returns the chosen path in "fileName"; a loaded mission also clears
                // the selection.
                missionHandler.loadFromXML(data.getStringExtra("fileName"));
                select(null);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED with no data, unlike Done.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
