/*
 * Measures great-circle distance in meters between two LatLng points, and returns copies of
 * meeting or place lists ordered nearest first from a given point. Both sorts call
 * getDistanceMeters for every comparison through a recursive bubble sort, and return null rather
 * than an empty list when the input is null or empty.
 */
package com.zentenix.www.Helpers;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.zentenix.www.models.MeetingLite;
import com.zentenix.www.models.PlaceLite;

import java.util.ArrayList;

public class Statics {
    public static long getDistanceMeters(LatLng marker1, LatLng marker2) {
        double lat1 = marker1.latitude;
        double lon1 = marker1.longitude;
        double lat2 = marker2.latitude;
        double lon2 = marker2.longitude;

        //in radiani

        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        lon1 = Math.toRadians(lon1);
        lon2 = Math.toRadians(lon2);


        // Spherical law of cosines: this is the cosine of the central angle between the two
        // points.
        double dist = Math.sin(lat1)*Math.sin(lat2)+Math.cos(lat1)*Math.cos(lat2)*Math.cos(lon1-lon2);

        dist = Math.acos(dist);

        if (dist < 0) {
            dist = dist + Math.PI;
        }

        // The angle in radians times the sphere radius in meters gives the arc length, e.g. 0.001
        // rad times 6378100 is 6378.1, rounded to 6378 meters.
        dist = Math.round(dist*6378100); //rotunjesc metrii la intreg


        return (long) dist;
    }

    /**
     * Each pass over the first n items carries the farthest one to index n-1, then recursion sorts
     * the remaining n-1, so recursion depth equals the list size. Equal distances are not swapped,
     * which keeps their original order.
     */
    private static void bubbleSort(ArrayList<MeetingLite> sortedMeetings, int n, LatLng myLocation) {
        // Callers never pass 0, because empty lists return null before sorting.
        if (n == 1)//ultimul element
            return;
        for (int i = 0; i < n - 1; i++) {
            double distance1 = getDistanceMeters(myLocation, sortedMeetings.get(i).getLatLng());
            double distance2 = getDistanceMeters(myLocation, sortedMeetings.get(i + 1).getLatLng());
            if (distance1 > distance2) {
                MeetingLite temp = sortedMeetings.get(i);
                sortedMeetings.set(i, sortedMeetings.get(i + 1));
                sortedMeetings.set(i + 1, temp);
            }
        }
        bubbleSort(sortedMeetings, n - 1, myLocation);
    }

    public static ArrayList<MeetingLite> sortWithDistance(ArrayList<MeetingLite> meetings, LatLng myLatLng) {
        if (meetings == null || meetings.size() == 0) {
            return null;
        }
        // Sorting a shallow copy leaves the caller's list order unchanged.
        ArrayList<MeetingLite> sortedMeeting = new ArrayList<MeetingLite>();
        for (int i = 0; i < meetings.size(); i++) {
            sortedMeeting.add(meetings.get(i));
        }
        bubbleSort(sortedMeeting, sortedMeeting.size(), myLatLng);
        return sortedMeeting;
    }

    public static LatLng locationToLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Same contract as sortWithDistance, applied to PlaceLite items.
     */
    public static ArrayList<PlaceLite> sortWithDistancePlaces(ArrayList<PlaceLite> places, LatLng myLatLng) {
        if (places == null || places.size() == 0) {
            return null;
        }
        ArrayList<PlaceLite> sortedPlaces = new ArrayList<PlaceLite>();
        for (int i = 0; i < places.size(); i++) {
            sortedPlaces.add(places.get(i));
        }
        bubbleSortPlaces(sortedPlaces, sortedPlaces.size(), myLatLng);
        return sortedPlaces;
    }

    /**
     * Mirrors bubbleSort for places: the largest distance settles at index n-1 on each pass.
     */
    private static void bubbleSortPlaces(ArrayList<PlaceLite> sortedPlaces, int n, LatLng myLocation) {
        if (n == 1)//ultimul element
            return;
        for (int i = 0; i < n - 1; i++) {
            double distance1 = getDistanceMeters(myLocation, sortedPlaces.get(i).getLatLng());
            double distance2 = getDistanceMeters(myLocation, sortedPlaces.get(i + 1).getLatLng());
            if (distance1 > distance2) {
                PlaceLite temp = sortedPlaces.get(i);
                sortedPlaces.set(i, sortedPlaces.get(i + 1));
                sortedPlaces.set(i + 1, temp);
            }
        }
        bubbleSortPlaces(sortedPlaces, n - 1, myLocation);
    }
}
