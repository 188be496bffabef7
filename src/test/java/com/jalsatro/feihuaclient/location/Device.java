/*
 * Places the test device at a latitude and longitude. It grants coarse and fine location
 * permission to the application, then stores a GPS fix with those coordinates and the current time
 * as the last known GPS location in Robolectric's shadow LocationManager.
 */
package com.jalsatro.feihuaclient.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The test device's position: location granted and a GPS fix in Android's LocationManager. */
public final class Device {

    private Device() {
    }

    public static void at(double lat, double lon) {
        Context app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, so a check for either one passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }
}
