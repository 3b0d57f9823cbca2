// Stand-in for Realm's live query results (the real Realm ships only Android native code): the
// query runs again whenever its source has changed, so results see later writes.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {
    private final Supplier<List<E>> source;
    private final LongSupplier version;
    private List<E> cached;
    private long cachedVersion;

    RealmResults(Supplier<List<E>> source, LongSupplier version) {
        this.source = source;
        this.version = version;
    }

    private synchronized List<E> items() {
        long current = version.getAsLong();
        if (cached == null || current != cachedVersion) {
            cached = source.get();
            cachedVersion = current;
        }
        return cached;
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    public E first() {
        List<E> list = items();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(items()), version);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        // An unknown field name fails only when these results are first read, while Realm's sort
        // throws IllegalArgumentException at once.
        return new RealmResults<>(() -> RealmStore.sorted(items(), fieldName, sortOrder), version);
    }

    public boolean deleteAllFromRealm() {
        List<E> list = new ArrayList<>(items());
        for (E item : list) {
            ((RealmObject) item).deleteFromRealm();
        }
        return !list.isEmpty();
    }
}
