// Stand-in for Firebase Realtime Database's DatabaseReference: a path into the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    /** pathString may hold several keys separated by '/'. */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    /** Writes Boolean, String, numbers (whole ones as Long), maps, lists and model objects; null removes. */
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(path, toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Called with the current value, then after each change of it; always on the main thread, after the caller returns. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(path, listener, true);
    }

    /** The listener hears no more changes at this path. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    /** A model object becomes its fields (nulls left out), a list becomes children "0", "1", ... */
    static Object toTree(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String || value instanceof Long || value instanceof Double) return value;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        TreeMap<String, Object> node = new TreeMap<>(FirebaseDatabase.ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(node, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            int i = 0;
            for (Object item : (List<?>) value) put(node, Integer.toString(i++), item);
        } else {
            try {
                for (Field f : DataSnapshot.fields(value.getClass())) put(node, f.getName(), f.get(value));
            } catch (IllegalAccessException e) {
                throw new DatabaseException(e.toString());
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) node.put(key, child);
    }
}
