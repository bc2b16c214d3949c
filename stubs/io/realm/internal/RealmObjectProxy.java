/*
 * Stand-in for Realm Java's RealmObjectProxy (see io/realm/Realm.java): the interface of the
 * proxies that Realm's Gradle plugin makes. The stand-in makes none, so nothing implements it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
