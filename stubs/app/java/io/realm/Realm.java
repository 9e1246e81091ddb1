/*
 * Stand-in for Realm's io.realm.Realm: the real one needs a native library that no JVM here loads;
 * see README. A small in-memory store, one per application, keeping objects in insertion order.
 * As with Realm, each thread shares one instance per store, counted by getInstance and close(); the
 * last close() closes it, and a closed instance refuses queries and transactions.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.realm.annotations.PrimaryKey;

public final class Realm {
    private static final Map<Context, Store> STORES = new WeakHashMap<>();
    /** The open instance of each store on this thread. */
    private static final ThreadLocal<Map<Store, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    /** The stored objects of one application, by class, and a commit counter for live results. */
    static final class Store {
        private final Map<Class<?>, List<Object>> objects = new HashMap<>();
        int version;
        boolean inTransaction;

        List<Object> of(Class<?> cls) {
            List<Object> list = objects.get(cls);
            if (list == null) {
                list = new ArrayList<>();
                objects.put(cls, list);
            }
            return list;
        }
    }

    private final Store store;
    private int references;

    private Realm(Store store) {
        this.store = store;
    }

    /** Every instance of one application shares the same store; a thread gets its open instance. */
    public static Realm getInstance(Context context) {
        Context app = context.getApplicationContext();
        Store store = STORES.get(app);
        if (store == null) {
            store = new Store();
            STORES.put(app, store);
        }
        Realm realm = OPEN.get().get(store);
        if (realm == null) {
            realm = new Realm(store);
            OPEN.get().put(store, realm);
        }
        realm.references++;
        return realm;
    }

    /** Matches one getInstance; the last one closes the instance. */
    public void close() {
        if (references > 0 && --references == 0) {
            OPEN.get().remove(store);
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.inTransaction = true;
    }

    /** Ends the transaction; live results re-run their queries on next access. */
    public void commitTransaction() {
        // Does not check that a transaction was begun; Realm throws IllegalStateException when
        // committing outside one.
        store.inTransaction = false;
        store.version++;
    }

    public <E extends RealmObject> E createObject(Class<E> cls) {
        checkInTransaction();
        try {
            Constructor<E> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            E object = constructor.newInstance();
            for (Field f : fields(cls)) {
                if (f.getType() == RealmList.class && f.get(object) == null) {
                    f.set(object, new RealmList<>());
                }
            }
            store.of(cls).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Stores each object, or copies its fields onto the stored one with the same primary key.
     * Linked objects and list elements are stored the same way; links then point at stored copies.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> stored = new ArrayList<>();
        try {
            for (E object : objects) {
                stored.add((E) upsert(object, done));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return stored;
    }

    public void clear(Class<? extends RealmObject> cls) {
        checkInTransaction();
        store.of(cls).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        checkOpen();
        return new RealmQuery<>(store, cls);
    }

    public <E extends RealmObject> RealmResults<E> allObjects(Class<E> cls) {
        return where(cls).findAll();
    }

    public <E extends RealmObject> RealmResults<E> allObjectsSorted(Class<E> cls, String field,
            boolean ascending) {
        return where(cls).findAllSorted(field, ascending);
    }

    private Object upsert(Object object, Map<Object, Object> done) throws IllegalAccessException {
        Object target = done.get(object);
        if (target != null) {
            return target;
        }
        List<Object> stored = store.of(object.getClass());
        List<Field> fields = fields(object.getClass());
        Field key = null;
        for (Field f : fields) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        for (Object s : stored) {
            // Without a @PrimaryKey, objects match only by identity and new ones are added; Realm
            // rejects such a class with IllegalArgumentException.
            if (s == object || key != null && key.get(object).equals(key.get(s))) {
                target = s;
                break;
            }
        }
        if (target == null) {
            // The caller's own object becomes the stored one, so later changes to it show in
            // queries; Realm stores a copy and leaves the argument unmanaged.
            target = object;
            stored.add(object);
        }
        done.put(object, target);
        for (Field f : fields) {
            Object value = f.get(object);
            if (value instanceof RealmObject) {
                value = upsert(value, done);
            } else if (f.getType() == RealmList.class) {
                RealmList<RealmObject> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value) {
                        list.add((RealmObject) upsert(element, done));
                    }
                }
                value = list;
            }
            f.set(target, value);
        }
        return target;
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has been closed.");
        }
    }

    private void checkInTransaction() {
        if (!store.inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
