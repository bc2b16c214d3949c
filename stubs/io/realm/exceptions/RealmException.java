/*
 * Stand-in for Realm Java's RealmException (see io/realm/Realm.java): a failed Realm operation.
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }
}
