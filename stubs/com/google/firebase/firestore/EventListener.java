// Stand-in for Cloud Firestore (see FirebaseFirestore): receives a document's state after each write.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
