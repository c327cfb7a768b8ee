/*
 * Describes a meeting by ID, coordinates, topic and Firebase Timestamp, built either from explicit
 * values or from a map with keys "1" to "5". Its date helpers compare the timestamp with the
 * current moment through DateComparator. They format it with SimpleDateFormat in the device's
 * default locale and time zone, and getLatLng turns the coordinates into a Maps LatLng.
 */
package com.zentenix.www.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.Timestamp;
import com.zentenix.www.Helpers.DateComparator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MeetingLite {

    String ID;
    Double latitude;
    Double longitude;
    String topic;
    Timestamp timestamp;


    public MeetingLite(String ID, Double latitude, Double longitude, String topic, Timestamp timestamp){
        this.ID = ID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.topic = topic;
        this.timestamp = timestamp;

    }

    /**
     * The keys map to the fields in order: "1" ID, "2" latitude, "3" longitude, "4" topic, "5"
     * timestamp. A missing key leaves its field null, and a value of another type throws
     * ClassCastException.
     */
    public MeetingLite(HashMap<String,Object> dict){
        this.ID = (String) dict.get("1");
        this.latitude = (Double) dict.get("2");
        this.longitude = (Double) dict.get("3");
        this.topic = (String) dict.get("4");
        this.timestamp = (Timestamp) dict.get("5");

    }

    public boolean isToday(){
        if (DateComparator.areDatesOnSameDay(new Date(),timestamp.toDate())){
            return true;
        }
        return false;
    }

    public boolean isTomorrow(){
        if (DateComparator.isSecondDateNextDay(new Date(), timestamp.toDate())){
            return true;
        }
        return false;
    }


    public String formattedDate_hourMinute(){
        Date date = timestamp.toDate();
        SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm");
        return newFormat.format(date);
    }

    /**
     * Today is checked before tomorrow, so a meeting at 14:05 today returns the first prefix plus
     * "14:05". A meeting three days away falls through to day, month name and time.
     */
    public String getDateForClosestView(){
        if (isToday()){
            return "Bugün saat: " + formattedDate_hourMinute();
        }
        if (isTomorrow()){
            return "Yarın saat: " + formattedDate_hourMinute();
        }
        Date date = timestamp.toDate();
        SimpleDateFormat newFormat = new SimpleDateFormat("dd MMMM 'saat:' HH:mm");
        return newFormat.format(date);

    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }


    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }


    public LatLng getLatLng(){
        // Both coordinates are unboxed here, so a null latitude or longitude throws
        // NullPointerException.
        return new LatLng(latitude, longitude);
    }



}
