// Stand-in for Cloud Firestore (see FirebaseFirestore): an array change that the store makes to the
// stored field when it writes the document, so that no writer works from a stale copy.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FieldValue {
    private final boolean union;
    private final List<Object> elements;

    private FieldValue(boolean union, Object... elements) {
        this.union = union;
        this.elements = Arrays.asList(elements);
    }

    /** Adds each element that the stored array doesn't hold yet. */
    public static FieldValue arrayUnion(Object... elements) {
        return new FieldValue(true, elements);
    }

    /** Removes every stored element equal to one of these. */
    public static FieldValue arrayRemove(Object... elements) {
        return new FieldValue(false, elements);
    }

    Object applyTo(Object stored) {
        List<Object> array = stored instanceof List ? new ArrayList<>((List<?>) stored) : new ArrayList<>();
        for (Object element : elements) {
            Object value = FirebaseFirestore.stored(element);
            if (!union) array.removeIf(value::equals);
            else if (!array.contains(value)) array.add(value);
        }
        return array;
    }
}
