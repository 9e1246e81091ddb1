/*
 * Stand-in for Realm's io.realm.RealmList (see README): a plain list of models.
 */
package io.realm;

import java.util.ArrayList;

/**
 * Accepts null elements; Realm's RealmList throws IllegalArgumentException.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
