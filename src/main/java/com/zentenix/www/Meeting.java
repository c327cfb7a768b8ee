/*
 * Holds one meeting's data, filled either by Firestore through the empty constructor and setters
 * or field by field from a fetched document by the Task constructor. Callers can check whether a
 * mail address is among the enrolled users and pick a drawable for the meeting's category.
 */
package com.zentenix.www;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Meeting {

    private Date date;
    private String organizer;
    private String placeAddress;
    private String category;
    private String topic;
    private String descrpt;
    /**
     * Kept as "none" when the document has no genderBalance field.
     */
    private String genderBalance = "none"; //default value
    private String numberHigh;
    private String placeName;
    /**
     * Stored as an int although the document holds it as a string; the String overload of the
     * setter converts it.
     */
    private int numberRegistered;
    /**
     * Not filled by the Task constructor; coordinates from a document go to the latitude and
     * longitude strings instead.
     */
    private LatLng location;
    private String latitude;
    private String longitude;
    /**
     * Raw list whose entries, as read by the Task constructor and isThisUserRegistered, are maps
     * with a "mail" key.
     */
    private List enrolledUsers;
    private String meetingId;
    private String isFull;

    //empty constructor for firestore
    public Meeting() {}

    //custom constructor
    public Meeting(Task<DocumentSnapshot> task) {


        // Reads each field by its document key and casts it, so a field stored with another type
        // throws ClassCastException here. The task must have completed successfully, since
        // getResult is called on it.
        String meeting_topic = (String) task.getResult().get("topic");
        String meeting_category = (String) task.getResult().get("category");
        String meeting_descrpt = (String) task.getResult().get("descrpt");
        Timestamp meeting_timestamp = (Timestamp) task.getResult().get("date");
        String meetingPlace = (String) task.getResult().get("place");
        String meetingPlaceAddress = (String) task.getResult().get("placeAddress");
        // Document keys differ from field names: "numberMax" feeds numberHigh, "place" feeds
        // placeName, and "lat" and "long" feed latitude and longitude.
        String numberHigh = (String) task.getResult().get("numberMax");
        String numberRegistered = (String) task.getResult().get("numberRegistered");
        String latitude = (String) task.getResult().get("lat");
        String longitude = (String) task.getResult().get("long");
        List<HashMap<String, String>> enrolledUsers = (List<HashMap<String, String>>) task.getResult().get("enrolledUsers");
        String isFull = (String) task.getResult().get("isFull");
        String organizer = (String) task.getResult().get("organizer");
        String genderBalance = (String) task.getResult().get("genderBalance");

        if (genderBalance != null) {
            this.genderBalance = genderBalance;
        }

        this.topic = meeting_topic;
        this.category = meeting_category;
        this.descrpt = meeting_descrpt;

        // The document id, not a stored field, becomes meetingId.
        this.setMeetingId(task.getResult().getId());
        this.setTopic(meeting_topic);
        this.setCategory(meeting_category);
        this.setDescrpt(meeting_descrpt);
        // The document must carry a "date" Timestamp; a missing one makes this line throw
        // NullPointerException.
        this.setDate(meeting_timestamp.toDate());
        this.setPlaceName(meetingPlace);
        this.setNumberHigh(numberHigh);
        // A missing or non-numeric "numberRegistered" string makes Integer.parseInt throw
        // NumberFormatException, failing the whole constructor.
        this.setNumberRegistered(numberRegistered);
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setEnrolledUsers(enrolledUsers);
        this.setIsFull(isFull);
        this.setPlaceAddress(meetingPlaceAddress);
        this.setOrganizer(organizer);
    }


    /**
     * Scans enrolledUsers in order and returns true at the first entry whose "mail" equals the
     * argument, and false otherwise or for an empty list. enrolledUsers must be set and every
     * entry checked must have a "mail" value, or a NullPointerException is thrown.
     */
    public boolean isThisUserRegistered(String mail) {

        for (int i = 0; i < enrolledUsers.size(); i++) {
            HashMap<String,String> user = (HashMap<String,String>) enrolledUsers.get(i);
            String mailAddress = user.get("mail");
            if(mailAddress.equals(mail)) {
                return true;
            }
        }

        return false;

    }


    /////////////////////
    //GETTERS / SETTERS
    /////////////////////

    public String getOrganizer() {
        return organizer;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getIsFull() {
        return isFull;
    }

    public void setIsFull(String isFull) {
        this.isFull = isFull;
    }

    public List getEnrolledUsers() {
        return enrolledUsers;
    }

    public void setEnrolledUsers(List enrolledUsers) {
        this.enrolledUsers = enrolledUsers;
    }

    public int getNumberRegistered() {
        return numberRegistered;
    }

    public void setNumberRegistered(int numberRegistered) {
        this.numberRegistered = numberRegistered;
    }

    /**
     * Parses the document's string form, so "7" stores 7; null or "seven" throws
     * NumberFormatException.
     */
    public void setNumberRegistered(String  numberRegistered) {
        this.numberRegistered = Integer.parseInt(numberRegistered);
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getDescrpt() {
        return descrpt;
    }

    public void setDescrpt(String descrpt) {
        this.descrpt = descrpt;
    }

    public String getGenderBalance() {
        return genderBalance;
    }

    public void setGenderBalance(String genderBalance) {
        this.genderBalance = genderBalance;
    }

    public String getNumberHigh() {
        return numberHigh;
    }

    public void setNumberHigh(String numberHigh) {
        this.numberHigh = numberHigh;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Maps the category to its drawable, e.g. "coffee" gives coffee_meeting and any unlisted value
     * such as "sports" gives default_meeting. The match is case-sensitive, and a null category
     * throws NullPointerException at the switch.
     */
    public int getResId() {


        switch (category) {

            case "coffee" : return R.drawable.coffee_meeting;
            case "nature" : return R.drawable.nature_meeting;
            case "music" : return R.drawable.music_meeting;
            case "architect" : return R.drawable.architect_meeting;
            case "art" : return R.drawable.art_meeting;
            case "food" : return R.drawable.food_meeting;
            case "game" : return R.drawable.game_meeting;
            case "travel" : return R.drawable.travel_meeting;
            case "trade" : return R.drawable.trade_meeting;
            case "science" : return R.drawable.science_meeting;
        }

        return R.drawable.default_meeting;
    }
}
