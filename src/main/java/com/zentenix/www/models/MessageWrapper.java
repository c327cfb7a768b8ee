/*
 * Adapts an MMessage to ChatKit's IMessage by forwarding its ID and text and converting its sender
 * and date on each call.
 */
package com.zentenix.www.models;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

public class MessageWrapper implements IMessage {
    private MMessage message;

    public MessageWrapper(MMessage message) {
        this.message = message;
    }

    @Override
    public String getId() {
        return message.getID();
    }

    @Override
    public String getText() {
        return message.getText();
    }

    @Override
    public IUser getUser() {
        // A new UserWrapper is built on every call; none is cached.
        return new UserWrapper(message.getUser());
    }

    @Override
    public Date getCreatedAt() {
        // Returns a copy, so changes made to it by the chat view never reach the stored message's
        // date.
        return new Date(message.getDate().getTime());
    }
}
