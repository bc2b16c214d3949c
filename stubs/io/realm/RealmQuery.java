/*
 * Stand-in for Realm Java's RealmQuery (see Realm.java): filters and sorts the stored objects.
 */
package io.realm;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Filters eagerly by removing non-matching objects from the list it was given, and sorts that list
 * in place, unlike Realm, whose queries run lazily against the stored data.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final List<E> objects;

    RealmQuery(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return filter(fieldName, value, casing == Case.INSENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value, false);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, objects);
    }

    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        Comparator<E> byField = new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Comparable x = (Comparable) Realm.get(a, fieldName);
                Comparable y = (Comparable) Realm.get(b, fieldName);
                return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
            }
        };
        Collections.sort(objects, sortOrder == Sort.ASCENDING ? byField : Collections.reverseOrder(byField));
        return findAll();
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    private RealmQuery<E> filter(String fieldName, Object value, boolean insensitive) {
        for (Iterator<E> it = objects.iterator(); it.hasNext(); ) {
            Object stored = Realm.get(it.next(), fieldName);
            boolean equal = insensitive && stored != null && value != null
                    ? stored.toString().equalsIgnoreCase(value.toString())
                    : Objects.equals(stored, value);
            if (!equal) {
                it.remove();
            }
        }
        return this;
    }
}
