// Stand-in for Cloud Firestore, which no registry here serves: a small working document store
// kept in this process. Documents live under their full path ("users/a@b.c/meetings/x"); the
// store starts with the documents of firestore-seed.json.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseFirestore() {
        // Firestore starts from its backend's data; here only /firestore-seed.json on the
        // classpath fills the store, one collection per top-level key.
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json")) {
            if (in == null) return;
            JSONObject collections = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> c = collections.keys(); c.hasNext(); ) {
                String collection = c.next();
                JSONObject docs = collections.getJSONObject(collection);
                for (Iterator<String> d = docs.keys(); d.hasNext(); ) {
                    String id = d.next();
                    documents.put(collection + "/" + id, (Map<String, Object>) stored(fromJson(docs.get(id))));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("firestore-seed.json could not be read", e);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized void write(String path, Map<String, Object> data) {
        if (data == null) documents.remove(path);
        else {
            Map<String, Object> old = documents.get(path), copy = (Map<String, Object>) stored(data);
            // Only top-level FieldValue entries are resolved here; Firestore also resolves ones
            // nested inside maps.
            for (Map.Entry<String, Object> field : copy.entrySet()) {
                if (field.getValue() instanceof FieldValue) field.setValue(((FieldValue) field.getValue()).applyTo(old == null ? null : old.get(field.getKey())));
            }
            documents.put(path, copy);
        }
        List<EventListener<DocumentSnapshot>> watching = listeners.get(path);
        if (watching == null) return;
        for (EventListener<DocumentSnapshot> listener : new ArrayList<>(watching)) notify(path, listener);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : (Map<String, Object>) stored(data));
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        notify(path, listener);
        return () -> {
            synchronized (this) {
                listeners.get(path).remove(listener);
            }
        };
    }

    /** Runs the function whole while it holds the store; its result or exception ends the task. */
    public synchronized <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        try {
            // The function runs once and is never retried, unlike Firestore, which reruns it when
            // documents it read change before commit.
            return Tasks.forResult(function.apply(new Transaction(this)));
        } catch (FirebaseFirestoreException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private void notify(String path, EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = read(path);
        mainHandler.post(() -> {
            // a listener removed after this change was posted hears of it no more
            if (listeners.get(path).contains(listener)) listener.onEvent(snapshot, null);
        });
    }

    /** Copies a value as Firestore keeps it: Date as Timestamp, whole numbers as Long. */
    static Object stored(Object value) {
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            HashMap<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put((String) e.getKey(), stored(e.getValue()));
            return copy;
        }
        if (value instanceof List) {
            ArrayList<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) copy.add(stored(item));
            return copy;
        }
        return value;
    }

    private static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            JSONObject object = (JSONObject) value;
            for (Iterator<String> k = object.keys(); k.hasNext(); ) {
                String key = k.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
