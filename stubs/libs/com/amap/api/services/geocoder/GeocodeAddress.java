/* Stand-in for the AMap search SDK (com.amap.api.services): only the members this app calls. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Holds one geocoding match: its province, district and point, each set once when it is made.
 */
public class GeocodeAddress {
    private final String province;
    private final String district;
    private final LatLonPoint latLonPoint;

    GeocodeAddress(String province, String district, LatLonPoint latLonPoint) {
        this.province = province;
        this.district = district;
        this.latLonPoint = latLonPoint;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
