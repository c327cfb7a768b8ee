/*
 * Chat message value holding an ID, text, send date and sending MUser. All four are set once in
 * the constructor with no setters, and MessageWrapper adapts it for chat display.
 */
package com.zentenix.www.models;

import java.util.Date;

public class MMessage {
    private String ID;
    private String text;
    private Date date;
    private MUser user;

    public MMessage(String ID, String text, Date date, MUser user){
        this.ID = ID;
        this.text = text;
        this.date = date;
        this.user = user;

    }

    public String getID() {
        return ID;
    }

    public String getText() {
        return text;
    }

    public Date getDate() {
        return date;
    }

    public MUser getUser() {
        return user;
    }
}
