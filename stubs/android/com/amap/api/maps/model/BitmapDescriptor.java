// Stand-in for the AMap map SDK's BitmapDescriptor: a marker icon. It holds the bitmap it was
// made from (null when made from a resource id).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
