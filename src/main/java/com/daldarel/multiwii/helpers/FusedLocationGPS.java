/*
 * Wraps the Play Services fused location provider for an Activity and forwards its results to one
 * GPSListener. The constructor builds a LocationRequest and starts an asynchronous connect. When
 * onConnected fires, the device location settings are checked, and the listener receives
 * OnConnected followed by the last known location. StartLocationUpdates then subscribes; each fix
 * is stored in mCurrentLocation with the time it arrived and passed to the listener.
 * DisconnectFromLocationAPI and StopFinish tear the connection down, and StopFinish also drops the
 * listener and Activity references.
 */
package com.daldarel.multiwii.helpers;

import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.daldarel.multiwii.shared.Log;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class FusedLocationGPS implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    public static final int REQUEST_CHECK_SETTINGS = 15648; // gps result code
    public static final int PERMISSION_REQUEST_CALLBACK = 874;
    /**
     * UNCHECKED until the settings check completes. A check that needs user resolution leaves the
     * value unchanged.
     */
    public enum locationSettingsState {CHECKED_AND_ALLOWED,CHECKED_AND_NOT_ALLOWED,UNCHECKED};

    public Location mCurrentLocation;
    public long mLastUpdateTime = 0;

    /**
     * Written from the settings result callback, so it changes asynchronously after onConnected.
     */
    public locationSettingsState locationSettingsAreOK = locationSettingsState.UNCHECKED;

    private LocationRequest locationRequest;

    private GoogleApiClient mGoogleApiClient;

    private GPSListener gpsListener;

    private Activity activity;

    public interface GPSListener {

        void OnConnected();
        void OnLastLocation(Location lastLocation);

        void OnLocationChanged(Location location, long received_time_ms);
    }

    /**
     * The Activity is needed for permission requests and the settings resolution dialog.
     * frequency_ms and priority are passed as they are into the LocationRequest.
     */
    public FusedLocationGPS(Activity activity, GPSListener gps_receiver, int frequency_ms, int priority) {

        this.activity = activity;

        gpsListener = gps_receiver;

        locationRequest = createLocationRequest(frequency_ms,priority);

        createAndConnectToService();
    }

    public void createAndConnectToService(){

        // The client is built only once and reused. It reconnects only when it is not already
        // connected, with the callbacks that a disconnect unregistered registered again.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // connect service
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.registerConnectionCallbacks(this);
            mGoogleApiClient.registerConnectionFailedListener(this);
            ConnectToLocationAPI();
        }
    }

    /**
     * setAlwaysShow asks Play Services to show the enable dialog without a "never" option. The
     * result arrives later through the callback below, not when this method returns.
     */
    public void CheckLocationLocationSettingsOnDevice(){

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,  builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult settingResult) {
                final Status status = settingResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        locationSettingsAreOK = locationSettingsState.CHECKED_AND_ALLOWED;
                        break;
                    // The user's answer goes to the Activity's onActivityResult with
                    // REQUEST_CHECK_SETTINGS. This class does not read it back, so
                    // locationSettingsAreOK stays as it was.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            if(activity != null)
                                status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            //Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        locationSettingsAreOK = locationSettingsState.CHECKED_AND_NOT_ALLOWED;
                        break;
                }
            }
        });
    }

    public void StartLocationUpdates()
    {

        // Updates need either fine or coarse permission. If neither is granted, permission is
        // requested with PERMISSION_REQUEST_CALLBACK and the method returns without subscribing,
        // so it has to be called again once permission is granted. The call below relies on the
        // client being connected, which happens asynchronously after construction.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            // request permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CALLBACK);

            return;
        }

        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }

    public void StopLocationUpdates()
    {
        // Any exception from removing updates is swallowed, so callers never see a failure here.
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        catch (Exception e) {

        }

    }

    /**
     * Clears the listener and Activity so no further callbacks reach them. Methods that use the
     * Activity, such as StartLocationUpdates, need a non-null Activity.
     */
    public void StopFinish(){
        DisconnectFromLocationAPI();
        gpsListener = null;
        activity = null;
    }

    private void ConnectToLocationAPI(){

        mGoogleApiClient.connect(); // async
    }

    /**
     * Unregistering the callbacks here is why createAndConnectToService registers them again
     * before reconnecting.
     */
    public void DisconnectFromLocationAPI(){
        mGoogleApiClient.disconnect();
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.unregisterConnectionFailedListener(this);
    }

    /**
     * Returns null without querying when neither location permission is granted, and starts a
     * permission request instead. getLastLocation itself can also return null when no fix is
     * known, and onConnected passes that on to the listener.
     */
    public Location getLastKnowLocation(){

        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_CALLBACK);

            return null;
        }

        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    private void callGpsListener(Location location, long received_time_ms){

        if (gpsListener != null) {
            gpsListener.OnLocationChanged(location, received_time_ms);
        }
    }

    /**
     * Setting the fastest interval equal to the interval means updates arrive no faster than
     * requested. For example, 1000 gives about one fix per second.
     */
    private LocationRequest createLocationRequest(int frequency_ms,int priority) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(frequency_ms);
        mLocationRequest.setFastestInterval(frequency_ms);
        mLocationRequest.setPriority(priority);
        return mLocationRequest;
    }


    /**
     * Runs when the asynchronous connect succeeds. The settings check starts first, but its result
     * arrives later, so the listener may see OnConnected before locationSettingsAreOK changes.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        CheckLocationLocationSettingsOnDevice();

        if(gpsListener != null) {
            gpsListener.OnConnected();

            gpsListener.OnLastLocation(getLastKnowLocation());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("EZ-GUI","FusedLocationGPS onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e("EZ-GUI","FusedLocationGPS onConnectionFailed");
    }


    @Override
    public void onLocationChanged(Location location) {

        mCurrentLocation = location;
        // The timestamp is wall-clock time when the fix was received, not the fix's own time.
        mLastUpdateTime = System.currentTimeMillis();

        callGpsListener(mCurrentLocation,mLastUpdateTime);

        return;
    }

    public void UnregisterGPSListener(){
        gpsListener = null;
    }

}
