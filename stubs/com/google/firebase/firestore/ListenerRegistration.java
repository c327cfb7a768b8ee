// Stand-in for Cloud Firestore (see FirebaseFirestore): what addSnapshotListener hands back to stop
// the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
