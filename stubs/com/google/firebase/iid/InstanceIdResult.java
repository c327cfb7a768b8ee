// Stand-in for Firebase Instance ID (see FirebaseInstanceId): the install's token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
