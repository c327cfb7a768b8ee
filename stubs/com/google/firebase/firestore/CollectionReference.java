// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document() {
        // Makes a 20-character hex id, where Firestore's auto ids mix letters of both cases and
        // digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String id) {
        return new DocumentReference(store, path + "/" + id);
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference reference = document();
        store.write(reference.path, data);
        return Tasks.forResult(reference);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (store) {
            // Yields insertion order, not Firestore's ascending document-id order.
            for (String documentPath : store.documents.keySet()) {
                String rest = documentPath.startsWith(path + "/") ? documentPath.substring(path.length() + 1) : "/";
                if (!rest.contains("/")) found.add(new QueryDocumentSnapshot(documentPath, store.read(documentPath).getData()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }
}
