/* Stand-in for the AMap search SDK (com.amap.api.services): the app only names this type in
 * OnGeocodeSearchListener.onRegeocodeSearched, which nothing here calls (no reverse geocoding is asked for). */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
