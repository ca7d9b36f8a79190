/*
 * Registers once, in onCreate, for updates from both the GPS and network providers. After that,
 * onLocationChanged is the single path every fix takes: it updates the static coordinates and the
 * LocationHelper state, clears the pending-request flag, broadcasts the fix, and uploads it when a
 * user is logged in. onStartCommand adds no new listener; it only replays the last known fix when
 * LocationHelper reports a request. onDestroy removes the listener.
 */
package com.bridatro.guarda.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.util.ApiRequest;

import java.util.HashMap;
import java.util.Map;

import unnamed.DeviceUtil;
import unnamed.LocationHelper;
import unnamed.RequestCallback;

/**
 * Takes the device's fixes from LocationManager (GPS and network), keeps them in the location
 * state, uploads them for a logged-in user and broadcasts "my_location_change_action" with
 * "last_location" = "lng,lat#time".
 */
public class LocationService extends Service implements LocationListener {
    /**
     * Mirror of the latest fix, 0.0 until the first one arrives. Callbacks run on the main looper,
     * so both values are written on the main thread.
     */
    public static double latitude;
    public static double longitude;

    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Each provider is registered on its own, so a denied permission (SecurityException) or a
        // missing provider (IllegalArgumentException) on one still leaves the other working.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // A minimum of 10,000 ms and 0 m means updates are limited by time only. Passing
                // the main looper delivers callbacks on the UI thread.
                locationManager.requestLocationUpdates(provider, 10000L, 0f, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                Log.e("LocationService", provider + ": " + e.getMessage());
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A wanted fix is served at once from the last known one, if there is any.
        if (LocationHelper.locateRequested) {
            // GPS is tried before network, and the loop stops at the first non-null fix, so at
            // most one cached fix is replayed.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        // Routing the cached fix through onLocationChanged gives it the same
                        // handling as a live fix: flag cleared, broadcast sent, upload made.
                        onLocationChanged(last);
                        break;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.e("LocationService", provider + ": " + e.getMessage());
                }
            }
        }
        // START_STICKY makes the system recreate the service after it is killed. The intent may
        // then be null, and this method does not read it.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LocationHelper.latitude = latitude;
        LocationHelper.longitude = longitude;
        // Longitude comes first. For example, lng 116.4 and lat 39.9 give "116.4,39.9", and with a
        // fix time of 5000 the extra becomes "116.4,39.9#5000".
        LocationHelper.lastLocation = longitude + "," + latitude;
        // Clearing the flag stops the next onStartCommand from replaying a fix nobody is waiting
        // for.
        LocationHelper.setLocateRequested(false);

        Intent intent = new Intent("my_location_change_action");
        // setPackage limits delivery of the broadcast to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("last_location", LocationHelper.lastLocation + "#" + location.getTime());
        sendBroadcast(intent);

        // The fix is always broadcast, but it is uploaded only while a token is stored.
        if (UserManager.getInstance().isLogin()) {
            Map<String, String> params = new HashMap<>();
            // Concatenating with "" gives Java's default Double.toString form for the coordinates.
            params.put("lng", "" + longitude);
            params.put("lat", "" + latitude);
            params.put("battery", "" + DeviceUtil.getBattery(this));
            params.put("network", "" + DeviceUtil.getNetwork(this));
            // The response body is ignored on success, and a failed upload is only logged, with no
            // retry.
            ApiRequest.postForm(this, "https://api.example/api/v2/track/upload", params, new RequestCallback() {
                @Override
                public void onSuccess(int code, String response) {
                }

                @Override
                public void onFailure(int code, String errmsg, String response) {
                    Log.e("LocationService", "upload: " + errmsg);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        // Removes this listener from both providers in one call.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
