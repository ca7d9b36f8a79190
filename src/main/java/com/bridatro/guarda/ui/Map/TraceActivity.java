/*
 * Shows one person's last position as a marker and leads to their location timeline. onCreate
 * reads the "bundle" extra, centers the map on the given point at zoom 16, and then either shows
 * the range buttons (type 0) or fixes start and end once and shows them as text. Clicks open
 * LocationTimeLineActivity for a window in millis. The MapView is forwarded the activity's resume,
 * pause and destroy calls.
 */
package com.bridatro.guarda.ui.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;

import unnamed.DateUtils;

/**
 * A person's last position on the map, and the way to their location timeline. The "bundle"
 * extra holds cid, phone, nickname, isMe, lng, lat and type: 0 lets the user pick 12 h, 24 h,
 * 48 h or 7 days; 1-4 name one of these; 10 takes startDateTime/endDateTime (millis).
 */
public class TraceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One hour is 3,600,000 ms. The long literal makes every product a long, so 7 days is
     * 604,800,000 ms.
     */
    public static final long HOUR = 3600 * 1000L;
    /**
     * The order matches both type values 1 to 4 (index type - 1) and the four range buttons.
     */
    public static final long[] RANGES = {12 * HOUR, 24 * HOUR, 48 * HOUR, 7 * 24 * HOUR};

    public MapView mapView;
    public AMap map;
    public String cid;
    public int type;
    public long start;
    public long end;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace);
        // Callers must supply the "bundle" extra; the reads below assume it is present.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        cid = bundle.getString("cid", "");
        type = bundle.getInt("type", 0);
        // A missing coordinate reads as 0.0, which puts the marker at 0,0.
        double lat = bundle.getDouble("lat");
        double lng = bundle.getDouble("lng");
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.trace_title,
                DateUtils.formatName(bundle.getString("nickname"), bundle.getString("phone"))));
        findViewById(R.id.ibtn_back).setOnClickListener(this);

        mapView = findViewById(R.id.trace_map);
        // The MapView must receive onCreate with the saved state before getMap returns a map to
        // draw on.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        LatLng latLng = new LatLng(lat, lng);
        map.addMarker(new MarkerOptions().position(latLng));
        // Both moves apply at once without animation: first the zoom, then the center on the
        // marker.
        map.moveCamera(CameraUpdateFactory.zoomTo(16));
        map.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

        int[] rangeButtons = {R.id.btn_range_12h, R.id.btn_range_24h, R.id.btn_range_48h, R.id.btn_range_7d};
        for (int id : rangeButtons) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_timeline).setOnClickListener(this);
        // With type 0, start and end stay 0 and the buttons build their own windows. Any other
        // type hides the buttons.
        if (type == 0) {
            findViewById(R.id.trace_range).setVisibility(View.GONE);
        } else {
            findViewById(R.id.trace_ranges).setVisibility(View.GONE);
            // end is the current time, except that type 10 overwrites it with the caller's end
            // time.
            end = System.currentTimeMillis();
            if (type == 10) {
                start = bundle.getLong("startDateTime");
                end = bundle.getLong("endDateTime");
            } else {
                // For example, type 3 uses RANGES[2], 48 hours, so start is 172,800,000 ms before
                // now.
                start = end - RANGES[type - 1];
            }
            ((TextView) findViewById(R.id.tv_range)).setText(format(start) + " - " + format(end));
        }
    }

    private static String format(long millis) {
        // This shows minutes only and is used for display. The exact millis travel separately as
        // strings.
        return DateUtils.format(millis, "yyyy-MM-dd HH:mm");
    }

    /** Opens the timeline of start..end (millis); startStr/endStr are sent as millis. */
    public void openTimeline(long start, long end) {
        Intent intent = new Intent(this, LocationTimeLineActivity.class);
        intent.putExtra("startFormat", format(start));
        intent.putExtra("endFormat", format(end));
        intent.putExtra("startStr", String.valueOf(start));
        intent.putExtra("endStr", String.valueOf(end));
        intent.putExtra("cid", cid);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // now is read once per click, so every range window ends at the moment of the click and
        // ignores the start and end fields.
        long now = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.ibtn_back) {
            finish();
        } else if (id == R.id.btn_timeline) {
            // This uses the window fixed in onCreate for types other than 0.
            openTimeline(start, end);
        } else if (id == R.id.btn_range_12h) {
            openTimeline(now - RANGES[0], now);
        } else if (id == R.id.btn_range_24h) {
            openTimeline(now - RANGES[1], now);
        } else if (id == R.id.btn_range_48h) {
            openTimeline(now - RANGES[2], now);
        } else if (id == R.id.btn_range_7d) {
            openTimeline(now - RANGES[3], now);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView's own destroy runs here so the map releases its resources together with the
        // activity.
        mapView.onDestroy();
    }
}
