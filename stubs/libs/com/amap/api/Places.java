/* Stand-in for AMap's place data (com.amap.api): not an AMap class. The places that the location and geocoder
 * stand-ins name, read from places.json next to it on the class path: cities with districts, districts with
 * streets, each with its centre. */
package com.amap.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class Places {

    /** A city, a district or a street; the finer names are "" when the place is coarser. */
    public static final class Place {
        public final String province, city, district, street;
        public final double lat, lon;
        /** true for the finest places of the file (the streets). */
        final boolean leaf;

        Place(String province, String city, String district, String street, double lat, double lon, boolean leaf) {
            this.province = province;
            this.city = city;
            this.district = district;
            this.street = street;
            this.lat = lat;
            this.lon = lon;
            this.leaf = leaf;
        }

        /** The place's own name: street, else district, else city. */
        String name() {
            return !street.isEmpty() ? street : !district.isEmpty() ? district : city;
        }

        /** 2 for a street, 1 for a district, 0 for a city. */
        int level() {
            return !street.isEmpty() ? 2 : !district.isEmpty() ? 1 : 0;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    private static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("/com/amap/api/places.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                JSONArray cities = new JSONObject(out.toString("UTF-8")).getJSONArray("cities");
                for (int i = 0; i < cities.length(); i++) {
                    JSONObject c = cities.getJSONObject(i);
                    String province = c.getString("province");
                    String city = c.getString("city");
                    JSONArray districts = c.getJSONArray("districts");
                    list.add(new Place(province, city, "", "", c.getDouble("lat"), c.getDouble("lon"), districts.length() == 0));
                    for (int j = 0; j < districts.length(); j++) {
                        JSONObject d = districts.getJSONObject(j);
                        JSONArray streets = d.getJSONArray("streets");
                        list.add(new Place(province, city, d.getString("name"), "", d.getDouble("lat"), d.getDouble("lon"), streets.length() == 0));
                        for (int k = 0; k < streets.length(); k++) {
                            JSONObject s = streets.getJSONObject(k);
                            list.add(new Place(province, city, d.getString("name"), s.getString("name"), s.getDouble("lat"), s.getDouble("lon"), true));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("places.json unreadable", e);
            }
            places = list;
        }
        return places;
    }

    /** The finest place whose centre is nearest to the point. */
    public static Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place p : all()) {
            if (!p.leaf) continue;
            double dLat = p.lat - lat;
            double dLon = (p.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        return best;
    }

    /**
     * The place whose name the text contains, the finest and longest name first, within the city when one is
     * given; with no name in the text, the given city itself; null when neither is known.
     */
    public static Place find(String text, String city) {
        boolean anyCity = city == null || city.isEmpty();
        Place best = null;
        Place cityPlace = null;
        for (Place p : all()) {
            if (!anyCity && !p.city.startsWith(city) && !city.startsWith(p.city)) continue;
            if (p.level() == 0 && cityPlace == null) cityPlace = p;
            if (text == null || !text.contains(p.name())) continue;
            if (best == null || p.level() > best.level()
                    || (p.level() == best.level() && p.name().length() > best.name().length())) {
                best = p;
            }
        }
        if (best != null) return best;
        return anyCity ? null : cityPlace;
    }
}
