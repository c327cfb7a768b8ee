/*
 * Holds a place's document ID, name and coordinates, read once from the document's data map.
 * getLatLng builds a new LatLng on each call, and toPlace copies the name and coordinates into a
 * Place, leaving out the ID.
 */
package com.zentenix.www.models;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

/**
 * A place that PickPlace lists, read from a "places" document.
 */
public class PlaceLite {

    String ID;
    String name;
    Double latitude;
    Double longitude;

    public PlaceLite(String ID, Map<String, Object> data) {
        this.ID = ID;
        this.name = (String) data.get("name");
        // Number accepts both Long and Double values; a missing field unboxes null and throws.
        this.latitude = ((Number) data.get("latitude")).doubleValue();
        this.longitude = ((Number) data.get("longitude")).doubleValue();
    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public Place toPlace() {
        return new Place(name, latitude, longitude);
    }
}
