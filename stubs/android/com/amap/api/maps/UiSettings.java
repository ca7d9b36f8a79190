// Stand-in for the AMap map SDK's UiSettings. The map stand-in draws no location button, compass
// or zoom controls, so these switches are accepted and have no effect.
package com.amap.api.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
