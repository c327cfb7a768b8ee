package com.zentenix.www.models;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Adapts MUser to ChatKit's IUser by delegating each getter.
 */
public class UserWrapper implements IUser {
    private MUser user;

    public UserWrapper(MUser user) {
        this.user = user;
    }

    @Override
    public String getId() {
        return user.getID();
    }

    @Override
    public String getName() {
        return user.getName();
    }
}
