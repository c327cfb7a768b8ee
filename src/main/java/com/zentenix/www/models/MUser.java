/*
 * Holds a user's ID and name, fixed at construction, for use as the sender of an MMessage.
 */
package com.zentenix.www.models;

public class MUser {
    private String ID;
    private String name;


    public MUser(String ID, String name){
        this.ID = ID;
        this.name = name;

    }

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }
}
