/* Stand-in for the AMap search SDK (com.amap.api.services): geocoding over places.json (the place whose name the
 * address contains, within the query's city; with none, that city), answered on the main thread with code
 * 1000; no match gives an empty list. Only the members this app calls. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.Places;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<GeocodeAddress> list = new ArrayList<>();
                Places.Place place = Places.find(query.locationName, query.city);
                if (place != null) {
                    list.add(new GeocodeAddress(place.province, place.district, new LatLonPoint(place.lat, place.lon)));
                }
                if (listener != null) {
                    listener.onGeocodeSearched(new GeocodeResult(list), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
