// Stand-in for ChatKit (see IMessage): a message's sender.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();
}
