/* Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): no map tiles here; a plain view that draws its
 * markers (and shown info windows) around the camera's centre at the camera's zoom, and reports marker taps.
 * Only the members this app calls. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_zoom")) {
            map.target = new LatLng(savedInstanceState.getDouble("amap_lat"), savedInstanceState.getDouble("amap_lon"));
            map.zoom = savedInstanceState.getFloat("amap_zoom");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("amap_lat", map.target.latitude);
        outState.putDouble("amap_lon", map.target.longitude);
        outState.putFloat("amap_zoom", map.zoom);
    }

    /** Nothing runs in the background, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.markers.clear();
        map.markerClickListener = null;
    }

    /** Web Mercator: the marker's offset in pixels from the view's centre, [x, y]. */
    private float[] toScreen(LatLng p) {
        double world = 256 * density * Math.pow(2, map.zoom);
        double x = (p.longitude - map.target.longitude) / 360 * world;
        double y = (mercator(map.target.latitude) - mercator(p.latitude)) / (2 * Math.PI) * world;
        return new float[]{(float) (getWidth() / 2 + x), (float) (getHeight() / 2 + y)};
    }

    private static double mercator(double latitude) {
        double r = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + r / 2));
    }

    /**
     * Only a flat background and the markers are drawn, with no map tiles as AMap's MapView
     * renders.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(242, 239, 233));
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) continue;
            float[] xy = toScreen(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(230, 60, 50));
            paint.setStrokeWidth(3 * density);
            canvas.drawCircle(xy[0], xy[1] - 12 * density, 8 * density, paint);
            canvas.drawLine(xy[0], xy[1] - 12 * density, xy[0], xy[1], paint);
            if (marker.isInfoWindowShown()) {
                drawInfoWindow(canvas, marker, xy[0], xy[1] - 24 * density);
            }
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, float x, float bottom) {
        String title = marker.getTitle() == null ? "" : marker.getTitle();
        String snippet = marker.getSnippet() == null ? "" : marker.getSnippet();
        paint.setTextSize(14 * density);
        float width = Math.max(paint.measureText(title), paint.measureText(snippet)) + 16 * density;
        float height = 48 * density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(x - width / 2, bottom - height, x + width / 2, bottom, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(title, x - width / 2 + 8 * density, bottom - height + 20 * density, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(snippet, x - width / 2 + 8 * density, bottom - 10 * density, paint);
    }

    /**
     * Only a finger lifted near a marker's head is handled. Unlike AMap's MapView, dragging and
     * pinching never move or zoom the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Marker marker : map.markers) {
                if (marker.getPosition() == null) continue;
                float[] xy = toScreen(marker.getPosition());
                if (Math.hypot(event.getX() - xy[0], event.getY() - (xy[1] - 12 * density)) < 24 * density) {
                    if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                        marker.showInfoWindow();
                    }
                    break;
                }
            }
            performClick();
        }
        return true;
    }
}
