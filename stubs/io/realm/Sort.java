/*
 * Stand-in for Realm Java's Sort (see Realm.java): the order of sorted query results.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
