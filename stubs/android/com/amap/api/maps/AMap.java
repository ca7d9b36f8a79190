// Stand-in for the AMap map SDK's AMap (the map controller behind a MapView), written from its
// callers (CarePeopleMapFragment, ChooseMapAddressActivity). It keeps the markers, the camera
// (moveCamera/animateCamera move it at once and tell the camera listener), the map type, and
// follows Android's LocationManager for "my location": with setMyLocationEnabled(true) and a
// location permission it asks GPS/network/fused for updates on the main looper and hands each
// fix to the OnMyLocationChangeListener; getMyLocation() is the last fix.
package com.amap.api.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final List<String> PROVIDERS = Arrays.asList(
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, "fused");

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90, 116.40), 10, 0, 0);
    private int mapType = 1;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    private boolean locating;
    private Location myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private OnCameraChangeListener cameraChangeListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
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
    };

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.postInvalidate();
        return marker;
    }

    /** All markers the map holds (the stand-in does not leave out those off screen). */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        view.postInvalidate();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        view.postInvalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
            cameraChangeListener.onCameraChangeFinish(cameraPosition);
        }
    }

    /** No animation in the stand-in: the camera moves at once, as with moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMapType(int type) {
        mapType = type;
        view.postInvalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        view.postInvalidate();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            startLocating();
        } else {
            stopLocating();
        }
        view.postInvalidate();
    }

    /** Asks LocationManager for updates once a location permission is granted (retried on MapView.onResume). */
    void startLocating() {
        if (!myLocationEnabled || locating) {
            return;
        }
        Context context = view.getContext();
        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : lm.getAllProviders()) {
            if (!PROVIDERS.contains(provider)) {
                continue;
            }
            lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            Location known = lm.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) {
                last = known;
            }
        }
        locating = true;
        // Like a map that finds the device soon after the layer is switched on: the freshest
        // known fix is handed on once, unless a new fix came first.
        if (last != null) {
            final Location first = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (locating && myLocation == null) {
                        onFix(first);
                    }
                }
            });
        }
    }

    void stopLocating() {
        if (!locating) {
            return;
        }
        LocationManager lm = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(locationListener);
        locating = false;
    }

    private static boolean granted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private void onFix(Location location) {
        myLocation = location;
        view.postInvalidate();
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    // For MapView: drawing and taps.

    List<Marker> markers() {
        return markers;
    }

    Location shownLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    MyLocationStyle myLocationStyle() {
        return myLocationStyle;
    }

    boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
