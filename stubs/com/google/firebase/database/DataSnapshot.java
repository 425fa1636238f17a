// Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of one node of the tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /** Boolean, Long, Double, String, a HashMap, or an ArrayList when the keys are indexes (nulls for gaps); null if missing. */
    public Object getValue() {
        if (!(value instanceof Map)) return value;
        boolean list = true;
        int max = 0;
        for (String k : ((Map<String, Object>) value).keySet()) {
            Integer i = FirebaseDatabase.index(k);
            list &= i != null;
            if (i != null) max = Math.max(max, i);
        }
        return convert(value, list && max < 2 * ((Map<?, ?>) value).size() ? List.class : Map.class);
    }

    /** Boxed numbers, Boolean, String, or a class with a no-argument constructor, filled by field name. */
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    public <T> T getValue(GenericTypeIndicator<T> t) {
        return (T) convert(value, ((ParameterizedType) t.getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        String[] p = FirebaseDatabase.join(new String[0], path);
        return new DataSnapshot(p[p.length - 1], FirebaseDatabase.get(value, p));
    }

    public boolean hasChild(String path) {
        return child(path).value != null;
    }

    public String getKey() {
        return key;
    }

    /** Integer keys in numeric order, then the others. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) children.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return children;
    }

    /** Instance fields of c and its superclasses, static, transient and synthetic ones left out. */
    static List<Field> fields(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isSynthetic() || (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
        if (c == Object.class) return v instanceof Map ? new DataSnapshot(null, v).getValue() : v;
        if ((c == String.class && v instanceof String) || ((c == Boolean.class || c == boolean.class) && v instanceof Boolean)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            if (c == Integer.class || c == int.class) return n.intValue();
            if (c == Long.class || c == long.class) return n.longValue();
            if (c == Double.class || c == double.class) return n.doubleValue();
            if (c == Float.class || c == float.class) return n.floatValue();
        }
        if (v instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) v;
            if (c.isAssignableFrom(ArrayList.class)) {
                ArrayList<Object> list = new ArrayList<>();
                for (Map.Entry<String, Object> e : map.entrySet()) {
                    Integer i = FirebaseDatabase.index(e.getKey());
                    if (i == null) throw new DatabaseException("Expected a List, but key " + e.getKey() + " is no index");
                    while (list.size() <= i) list.add(null);
                    list.set(i, convert(e.getValue(), args == null ? Object.class : args[0]));
                }
                return list;
            }
            if (c.isAssignableFrom(HashMap.class)) {
                HashMap<String, Object> out = new HashMap<>();
                for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), convert(e.getValue(), args == null ? Object.class : args[1]));
                return out;
            }
            // Fields are set directly by name, private ones included, and setters and annotations
            // such as @PropertyName are not used, whereas the Firebase mapper reads public fields
            // and bean setters.
            try {
                Constructor<?> constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object o = constructor.newInstance();
                for (Field f : fields(c)) {
                    if (map.containsKey(f.getName())) f.set(o, convert(map.get(f.getName()), f.getGenericType()));
                }
                return o;
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't make a " + c.getName() + ": " + e);
            }
        }
        throw new DatabaseException("Can't convert a " + v.getClass().getSimpleName() + " to " + c.getSimpleName());
    }
}
