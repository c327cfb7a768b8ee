/*
 * Holds one meeting's ID, topic and date, turning the Firestore Timestamp into a java.util.Date
 * when constructed; category and location start null and are filled only through their setters.
 */
package com.zentenix.www;

import com.google.firebase.Timestamp;

import java.util.Date;

/**
 * One of the user's meetings, read from users/{mail}/meetings.
 */
public class EnrolledMeeting {
    private String meetingID;
    private String topic;
    private Date date;
    private String category;
    private String location;

    /**
     * date must not be null, since toDate is called on it directly.
     */
    public EnrolledMeeting(String meetingID, String topic, Timestamp date) {
        this.meetingID = meetingID;
        this.topic = topic;
        this.date = date.toDate();
    }

    public String getMeetingID() {
        return meetingID;
    }

    public String getTopic() {
        return topic;
    }

    public Date getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
