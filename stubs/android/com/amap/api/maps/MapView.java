// Stand-in for the AMap map SDK's MapView: a plain Android View (inflatable from XML) that owns
// one AMap and draws it simply: a background coloured by map type, each marker as its icon bitmap
// (or a circle when the icon has none) and the device's own position as a dot, placed by a
// Web-Mercator projection around the camera. A tap on a marker goes to the marker click listener.
// Of the lifecycle calls forwarded to it, onResume/onDestroy start and stop the location updates.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.List;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        map.startLocating();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.stopLocating();
    }

    /** The stand-in keeps no state across recreation. */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map.getMapType();
        canvas.drawColor(type == 2 ? Color.rgb(59, 74, 58) : type == 3 ? Color.rgb(30, 42, 58) : Color.rgb(237, 232, 220));
        float density = getResources().getDisplayMetrics().density;

        Location me = map.shownLocation();
        if (me != null) {
            float[] p = project(me.getLatitude(), me.getLongitude());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(map.myLocationStyle().getRadiusFillColor());
            canvas.drawCircle(p[0], p[1], 24 * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(map.myLocationStyle().getStrokeWidth());
            paint.setColor(map.myLocationStyle().getStrokeColor());
            canvas.drawCircle(p[0], p[1], 24 * density, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(p[0], p[1], 6 * density, paint);
        }

        for (Marker marker : map.markers()) {
            MarkerOptions options = marker.getOptions();
            if (options.getPosition() == null) {
                continue;
            }
            float[] p = project(options.getPosition().latitude, options.getPosition().longitude);
            Bitmap icon = options.getIcon() == null ? null : options.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, p[0] - options.getAnchorU() * icon.getWidth(),
                        p[1] - options.getAnchorV() * icon.getHeight(), paint);
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(229, 57, 53));
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p[0], p[1], 8 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            List<Marker> markers = map.markers();
            float reach = 24 * getResources().getDisplayMetrics().density;
            // The last added marker is drawn on top, so it is the one tapped.
            for (int i = markers.size() - 1; i >= 0; i--) {
                LatLng at = markers.get(i).getPosition();
                if (at == null) {
                    continue;
                }
                float[] p = project(at.latitude, at.longitude);
                if (Math.hypot(p[0] - event.getX(), p[1] - event.getY()) <= reach) {
                    map.clickMarker(markers.get(i));
                    break;
                }
            }
        }
        return true;
    }

    /** Screen point of lat/lng: Web Mercator, 256 dp per world width at zoom 0, camera at the centre. */
    private float[] project(double lat, double lng) {
        CameraPosition camera = map.getCameraPosition();
        double pxPerDegree = 256 * Math.pow(2, camera.zoom) / 360.0 * getResources().getDisplayMetrics().density;
        double x = getWidth() / 2.0 + (lng - camera.target.longitude) * pxPerDegree;
        double y = getHeight() / 2.0 - (mercator(lat) - mercator(camera.target.latitude)) * pxPerDegree;
        return new float[]{(float) x, (float) y};
    }

    private static double mercator(double lat) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)));
    }
}
