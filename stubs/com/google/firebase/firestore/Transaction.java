// Stand-in for Cloud Firestore (see FirebaseFirestore): reads and writes that runTransaction makes
// while it holds the whole store, so that no other write comes between them.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class Transaction {
    private final FirebaseFirestore store;

    Transaction(FirebaseFirestore store) {
        this.store = store;
    }

    public interface Function<TResult> {
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException {
        return store.read(document.path);
    }

    public Transaction update(DocumentReference document, String field, Object value) throws FirebaseFirestoreException {
        Task<Void> written = document.update(field, value);
        if (!written.isSuccessful()) throw (FirebaseFirestoreException) written.getException();
        return this;
    }
}
