// Stand-in for Cloud Firestore (see FirebaseFirestore): one document of the in-process store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(store, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(store.read(path));
    }

    public Task<Void> set(Map<String, Object> data) {
        store.write(path, data);
        return Tasks.forResult(null);
    }

    /** With SetOptions.merge() the given top-level fields replace those stored, the rest stay. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        synchronized (store) {
            Map<String, Object> merged = new HashMap<>();
            Map<String, Object> old = store.read(path).getData();
            if (options.merge && old != null) merged.putAll(old);
            // Firestore's merge goes into nested maps field by field; here a map value replaces
            // the stored one whole.
            merged.putAll(data);
            store.write(path, merged);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        synchronized (store) {
            Map<String, Object> data = store.read(path).getData();
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            // Puts the name as one literal key; Firestore reads dots in it as a path into nested
            // maps.
            data.put(field, value);
            store.write(path, data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        store.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return store.listen(path, listener);
    }
}
