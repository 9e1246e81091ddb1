/*
 * Stand-in for Realm's io.realm.RealmQuery: the real one needs a native library that no JVM here
 * loads; see README. Filters the in-memory store by field values read through reflection.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Each condition method adds a predicate over a field value read by reflection and returns this
 * same query; find() keeps the store's objects of the class that pass every predicate, in
 * insertion order, while findAll and findAllSorted wrap the query in results that re-run it after
 * later commits.
 */
public class RealmQuery<E extends RealmObject> {
    final Realm.Store store;
    final Class<E> cls;
    private final List<Predicate<Object>> conditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> cls) {
        this.store = store;
        this.cls = cls;
    }

    public RealmQuery<E> equalTo(String field, long value) {
        return where(field, v -> compare(v, value) == 0);
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> value == null ? v == null : value.equals(v));
    }

    public RealmQuery<E> notEqualTo(String field, long value) {
        return where(field, v -> compare(v, value) != 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String field, double value) {
        return where(field, v -> compare(v, value) <= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, double value) {
        return where(field, v -> compare(v, value) >= 0);
    }

    /** The first match in insertion order, or null. */
    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null, true);
    }

    public RealmResults<E> findAllSorted(String field, boolean ascending) {
        return new RealmResults<>(this, field(cls, field), ascending);
    }

    /** Runs the query now, in insertion order. */
    @SuppressWarnings("unchecked")
    List<E> find() {
        List<E> found = new ArrayList<>();
        outer:
        for (Object o : store.of(cls)) {
            for (Predicate<Object> condition : conditions) {
                if (!condition.test(o)) {
                    continue outer;
                }
            }
            found.add((E) o);
        }
        return found;
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        Field f = field(cls, field);
        conditions.add(o -> test.test(value(f, o)));
        return this;
    }

    static Field field(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + name + " in " + cls.getName(), e);
        }
    }

    static Object value(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers compare as numbers whatever their type; nulls sort first. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
