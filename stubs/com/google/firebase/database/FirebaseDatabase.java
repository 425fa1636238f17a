// Stand-in for Firebase Realtime Database's FirebaseDatabase: an in-memory tree for this process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * The tree is never changed in place: a write copies the maps along its path, so a snapshot keeps
 * the values it was made from. Nodes are TreeMaps in ORDER; leaves are Boolean, Long, Double, String.
 * The read-only content (Infos, Characters) comes from database.json beside this class.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    // Firebase's key order: integer keys by value, then the other keys as text.
    static final Comparator<String> ORDER = (a, b) -> {
        Integer x = index(a), y = index(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static boolean loaded;
    private static Object root;
    // Each entry: {String[] path, ValueEventListener}.
    private static final List<Object[]> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; in Firebase it turns on disk caching and throws DatabaseException if
     * called after the instance is first used.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    /**
     * Keys are not checked here, while Firebase throws DatabaseException for paths holding '.',
     * '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    static Integer index(String key) {
        return key.matches("0|[1-9]\\d{0,8}") ? Integer.valueOf(key) : null;
    }

    static String[] join(String[] path, String more) {
        List<String> list = new ArrayList<>(Arrays.asList(path));
        for (String s : more.split("/")) if (!s.isEmpty()) list.add(s);
        return list.toArray(new String[0]);
    }

    static Object get(Object node, String[] path) {
        for (int i = 0; i < path.length && node != null; i++) node = node instanceof Map ? ((Map<?, ?>) node).get(path[i]) : null;
        return node;
    }

    /** value is already in tree form (see DatabaseReference.toTree); null removes. */
    static void write(String[] path, Object value) {
        Object old = tree();
        root = with(old, path, 0, value);
        for (Object[] l : listeners) {
            Object now = get(root, (String[]) l[0]);
            if (!Objects.equals(get(old, (String[]) l[0]), now)) deliver((ValueEventListener) l[1], (String[]) l[0], now);
        }
    }

    static void listen(String[] path, ValueEventListener listener, boolean once) {
        if (!once) listeners.add(new Object[] {path, listener});
        deliver(listener, path, get(tree(), path));
    }

    static void unlisten(String[] path, ValueEventListener listener) {
        listeners.removeIf(l -> l[1] == listener && Arrays.equals((String[]) l[0], path));
    }

    /**
     * Only onDataChange is ever posted; onCancelled never comes, unlike Firebase, which calls it
     * when a read is refused.
     */
    private static void deliver(ValueEventListener listener, String[] path, Object value) {
        DataSnapshot snapshot = new DataSnapshot(path.length == 0 ? null : path[path.length - 1], value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, String[] path, int i, Object value) {
        if (i == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path[i]), path, i + 1, value);
        if (child == null) copy.remove(path[i]);
        else copy.put(path[i], child);
        return copy.isEmpty() ? null : copy;
    }

    private static Object tree() {
        if (!loaded) {
            loaded = true;
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("database.json")) {
                root = DatabaseReference.toTree(json(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())));
            } catch (Exception e) {
                throw new DatabaseException("Can't load database.json: " + e);
            }
        }
        return root;
    }

    private static Object json(Object value) throws Exception {
        if (!(value instanceof JSONObject)) return value;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json(((JSONObject) value).get(key)));
        }
        return map;
    }
}
