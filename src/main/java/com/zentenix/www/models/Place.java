package com.zentenix.www.models;

/**
 * The place picked for a new meeting request, held in Singleton.selectedPlace.
 */
public class Place {
    private String name;
    private Double lat;
    private Double longitude;

    public Place(String name, Double lat, Double longitude) {
        this.name = name;
        this.lat = lat;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLongitude() {
        return longitude;
    }
}
