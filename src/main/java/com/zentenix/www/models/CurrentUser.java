/*
 * Loads the saved user's mail, password, display name and profile-changed flag from
 * SharedPreferences once, in the constructor, and keeps them as mutable fields. The string "E"
 * marks a missing text value, and a missing flag reads as false. The setters change only this
 * object, never the stored preferences.
 */
package com.zentenix.www.models;

import android.content.SharedPreferences;

public class CurrentUser {
    private String userMail;
    private String userPassword;
    private String userNameSurname;
    private Boolean profileChanged = false;


    public CurrentUser(SharedPreferences p){
        userMail = p.getString("userMail","E");
        userPassword = p.getString("userPassword","E");
        // The display name is read from the "userLastName" key, not from a key that matches the
        // field name.
        userNameSurname = p.getString("userLastName","E");
        profileChanged = p.getBoolean("profileChanged", false);
    }


    /**
     * Only the mail is checked: any stored mail other than "E" counts as a saved user.
     */
    public boolean isUserInSharedPreferences(){
        if (!userMail.equals("E")){
            return true;
        }
        return false;
    }

    public Boolean getProfileChanged() {
        return profileChanged;
    }

    public void setProfileChanged(Boolean profileChanged) {
        this.profileChanged = profileChanged;
    }

    public String getUserMail() {
        return userMail;
    }

    public void setUserMail(String userMail) {
        this.userMail = userMail;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserNameSurname() {
        return userNameSurname;
    }

    public void setUserNameSurname(String userNameSurname) {
        this.userNameSurname = userNameSurname;
    }


}
