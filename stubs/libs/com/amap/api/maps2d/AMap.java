/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the camera and markers that MapView draws; only the
 * members this app calls. */
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only the camera and the markers. Unlike AMap's own class, it has no animated camera moves
 * and no projection.
 */
public final class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    final List<Marker> markers = new ArrayList<>();
    // 默认北京, 缩放级别 10
    LatLng target = new LatLng(39.9042, 116.4074);
    float zoom = 10;
    OnMarkerClickListener markerClickListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = Math.max(3, Math.min(19, update.zoom));
        mapView.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }
}
