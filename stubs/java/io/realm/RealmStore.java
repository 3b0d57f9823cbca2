// Part of the Realm stand-in (the real Realm ships only Android native code): the in-memory
// object store behind one configuration name. Writes need the store's write lock, which a
// transaction holds; a cancelled transaction puts the tables back as they were at its start.
package io.realm;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    private Map<Class<?>, List<RealmObject>> snapshot;
    private volatile long version;

    static synchronized RealmStore named(String name) {
        return STORES.computeIfAbsent(name, key -> new RealmStore());
    }

    long version() {
        return version;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> table(Class<E> type) {
        return new ArrayList<>((List<E>) tables.getOrDefault(type, new ArrayList<>()));
    }

    void begin() {
        writeLock.lock();
        synchronized (this) {
            snapshot = copyOf(tables);
        }
    }

    synchronized void commit() {
        snapshot = null;
        version++;
        writeLock.unlock();
    }

    synchronized void cancel() {
        for (List<RealmObject> list : tables.values()) {
            for (RealmObject item : list) {
                item.realmValid = false;
            }
        }
        tables = snapshot;
        for (List<RealmObject> list : tables.values()) {
            for (RealmObject item : list) {
                item.realmStore = this;
                item.realmValid = true;
            }
        }
        snapshot = null;
        version++;
        writeLock.unlock();
    }

    private static Map<Class<?>, List<RealmObject>> copyOf(Map<Class<?>, List<RealmObject>> source) {
        Map<Class<?>, List<RealmObject>> copy = new LinkedHashMap<>();
        source.forEach((type, list) -> copy.put(type, new ArrayList<>(list)));
        return copy;
    }

    private void checkWritable() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * Copies an unmanaged object, and the objects and lists it holds, into the store.
     */
    synchronized RealmObject copyIn(RealmObject source, boolean checkKey) {
        checkWritable();
        if (source.realmStore == this) {
            return source;
        }
        if (checkKey) {
            Field key = primaryKey(source.getClass());
            Object value = key == null ? null : read(key, source);
            if (value != null) {
                for (RealmObject stored : tables.getOrDefault(source.getClass(), new ArrayList<>())) {
                    if (value.equals(read(key, stored))) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                }
            }
        }
        try {
            RealmObject copy = source.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(source.getClass())) {
                Object value = field.get(source);
                if (value instanceof RealmObject) {
                    value = copyIn((RealmObject) value, false);
                } else if (value instanceof RealmList) {
                    RealmList<Object> items = new RealmList<>();
                    for (Object item : (RealmList<?>) value) {
                        items.add(item instanceof RealmObject ? copyIn((RealmObject) item, false) : item);
                    }
                    value = items;
                }
                field.set(copy, value);
            }
            copy.realmStore = this;
            copy.realmValid = true;
            tables.computeIfAbsent(copy.getClass(), type -> new ArrayList<>()).add(copy);
            version++;
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + source.getClass().getName(), e);
        }
    }

    synchronized void delete(RealmObject item) {
        checkWritable();
        if (!item.realmValid) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        List<RealmObject> list = tables.get(item.getClass());
        if (list != null) {
            list.removeIf(stored -> stored == item);
        }
        item.realmValid = false;
        version++;
    }

    synchronized void deleteAll() {
        checkWritable();
        for (List<RealmObject> list : tables.values()) {
            for (RealmObject item : list) {
                item.realmValid = false;
            }
        }
        tables = new LinkedHashMap<>();
        version++;
    }

    /**
     * Writes the stored objects as JSON, one array per model class.
     */
    synchronized void writeCopyTo(File destination) throws IOException {
        if (destination.exists()) {
            throw new IllegalArgumentException("The destination file already exists: " + destination);
        }
        Map<String, List<RealmObject>> byName = new LinkedHashMap<>();
        tables.forEach((type, list) -> byName.put(type.getName(), list));
        // Unlike Realm, which writes a copy of the Realm database file itself, this stub writes a
        // JSON text file through Gson.
        try (Writer out = new FileWriter(destination)) {
            new Gson().toJson(byName, out);
        }
    }

    //*************************************************
    // Field access
    //*************************************************

    private static final Map<Class<?>, List<Field>> FIELDS = new IdentityHashMap<>();

    static synchronized List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, key -> {
            List<Field> found = new ArrayList<>();
            for (Class<?> c = key; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                        field.setAccessible(true);
                        found.add(field);
                    }
                }
            }
            return found;
        });
    }

    private static Field primaryKey(Class<?> type) {
        for (Field field : fields(type)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object item) {
        try {
            return field.get(item);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object fieldValue(Object item, String name) {
        for (Field field : fields(item.getClass())) {
            if (field.getName().equals(name)) {
                return read(field, item);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + item.getClass().getSimpleName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> List<E> sorted(List<E> items, String fieldName, Sort order) {
        Comparator<E> byField = Comparator.comparing(item -> (Comparable) fieldValue(item, fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        List<E> copy = new ArrayList<>(items);
        copy.sort(order == Sort.DESCENDING ? byField.reversed() : byField);
        return copy;
    }
}
