/*
 * Checks each location permission in turn and, at the first one not granted, asks for both in a
 * single system request, then stops checking. When both are already granted, nothing is requested.
 */
package com.bridatro.guarda;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bridatro.guarda.base.BaseActivity;

/**
 * Asks for the location permissions (request code 0) when they are not granted yet.
 */
public class CheckPermissionsActivity extends BaseActivity {
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even if only one is missing, and
                // onRequestPermissionsResult gets request code 0 to match this request.
                ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 0);
                return;
            }
        }
    }
}
