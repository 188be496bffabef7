/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a marker drawn by MapView; only the members this app
 * calls. */
package com.amap.api.maps2d.model;

import android.view.View;

public final class Marker {
    private final MarkerOptions options;
    private final View mapView;
    private boolean infoWindowShown;

    /** Made by AMap.addMarker; mapView is redrawn when the marker changes. */
    public Marker(MarkerOptions options, View mapView) {
        this.options = options;
        this.mapView = mapView;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
