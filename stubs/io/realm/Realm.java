/*
 * Stand-in for Realm Java (io.realm), which can't run here: its core is a native library built
 * for Android alone and its model classes need proxies made by its Gradle plugin. It keeps the
 * objects in memory for the life of the process, with just the members that the app calls.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static final Realm DEFAULT = new Realm();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Every call returns this one shared instance, whereas Realm Java hands out reference-counted
     * instances per thread that each need close.
     */
    public static Realm getDefaultInstance() {
        return DEFAULT;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            // Results are a copy of the table taken now, so later additions or deletions don't
            // show in them, unlike Realm Java's live, auto-updating results.
            return new RealmQuery<>(this, new ArrayList<>(table(clazz)));
        }
    }

    public void beginTransaction() {
        writeLock.lock();
    }

    public void commitTransaction() {
        writeLock.unlock();
    }

    /** The records stay in memory for the life of the process, so there is nothing to release. */
    public void close() {
    }

    /**
     * An exception in the transaction leaves its changes in place here, whereas Realm Java cancels
     * the transaction and rolls them back.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    public void executeTransactionAsync(final Transaction transaction) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                executeTransaction(transaction);
            }
        }).start();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            synchronized (tables) {
                if (find(clazz, primaryKeyValue) != null) {
                    throw new RealmException("Primary key value already exists: " + primaryKeyValue);
                }
                table(clazz).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            // copy is shallow here, so linked objects stay shared, while Realm Java's
            // copyFromRealm copies linked objects too.
            copies.add(copy(object, null));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Class<E> clazz = (Class<E>) object.getClass();
        synchronized (tables) {
            E stored = find(clazz, get(object, primaryKey(clazz).getName()));
            if (stored == null) {
                stored = copy(object, null);
                table(clazz).add(stored);
                return stored;
            }
            return copy(object, stored);
        }
    }

    void delete(Class<? extends RealmObject> clazz, Collection<?> objects) {
        synchronized (tables) {
            table(clazz).removeAll(objects);
        }
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> List<E> table(Class<E> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return (List<E>) table;
    }

    private <E extends RealmObject> E find(Class<E> clazz, Object primaryKeyValue) {
        String key = primaryKey(clazz).getName();
        for (E object : table(clazz)) {
            if (Objects.equals(get(object, key), primaryKeyValue)) {
                return object;
            }
        }
        return null;
    }

    /** Copies every field of source into target, or into a new object when target is null. */
    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E source, E target) {
        try {
            if (target == null) {
                target = (E) source.getClass().newInstance();
            }
            for (Class<?> c = source.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(target, field.get(source));
                    }
                }
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new RealmException(e.toString());
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new RealmException(clazz.getName() + " has no primary key");
    }

    static Object get(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            } catch (IllegalAccessException e) {
                throw new RealmException(e.toString());
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + fieldName);
    }
}
