/*
 * Stand-in for Realm's io.realm.RealmResults: the real one needs a native library that no JVM here
 * loads; see README. A live list: it re-runs its query when a transaction was committed since.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final Field sortField;
    private final boolean ascending;
    private List<E> items;
    private int version;

    RealmResults(RealmQuery<E> query, Field sortField, boolean ascending) {
        this.query = query;
        this.sortField = sortField;
        this.ascending = ascending;
    }

    /**
     * Keeps answering after the Realm is closed; Realm's results throw IllegalStateException then.
     */
    private List<E> items() {
        if (items == null || version != query.store.version) {
            version = query.store.version;
            items = query.find();
            if (sortField != null) {
                int sign = ascending ? 1 : -1;
                items.sort((a, b) -> sign * RealmQuery.compare(
                        RealmQuery.value(sortField, a), RealmQuery.value(sortField, b)));
            }
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }
}
