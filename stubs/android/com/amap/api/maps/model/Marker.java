// Stand-in for the AMap map SDK's Marker: a marker kept by the map stand-in (AMap) with its
// options, position, unique id and the object the app attaches to it.
package com.amap.api.maps.model;

import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Marker {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final MarkerOptions options;
    private final List<Marker> owner;
    private final View view;
    private final String id = "Marker" + NEXT_ID.getAndIncrement();
    private Object object;

    /** Made by AMap.addMarker: owner is the map's marker list, view the MapView to redraw. */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.options = options;
        this.owner = owner;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        owner.remove(this);
        view.postInvalidate();
    }
}
