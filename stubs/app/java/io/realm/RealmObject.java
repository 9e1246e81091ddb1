/*
 * Stand-in for Realm's io.realm.RealmObject (Realm's native library cannot load on this JVM; see
 * README). The base class of stored models; it declares no fields of its own.
 */
package io.realm;

/**
 * Offers none of Realm's RealmObject methods, such as isValid.
 */
public abstract class RealmObject {
}
