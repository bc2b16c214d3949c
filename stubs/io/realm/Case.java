/*
 * Stand-in for Realm Java's Case (see Realm.java): how strings are compared in a query.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
