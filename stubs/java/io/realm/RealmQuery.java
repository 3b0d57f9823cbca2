// Stand-in for Realm's query builder (the real Realm ships only Android native code): conditions
// on field values, read by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {
    private final Supplier<List<E>> source;
    private final LongSupplier version;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Supplier<List<E>> source, LongSupplier version) {
        this.source = source;
        this.version = version;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        conditions.add(item -> {
            Object stored = RealmStore.fieldValue(item, fieldName);
            if (stored == null || value == null) {
                return stored == value;
            }
            // A field that holds no string simply fails to match here under Case.SENSITIVE, while
            // Realm throws IllegalArgumentException for the type mismatch when the condition is
            // added.
            return casing == Case.SENSITIVE ? value.equals(stored) : value.equalsIgnoreCase((String) stored);
        });
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(item -> sameNumber(RealmStore.fieldValue(item, fieldName), value));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        conditions.add(item -> sameNumber(RealmStore.fieldValue(item, fieldName), value));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        conditions.add(item -> !sameNumber(RealmStore.fieldValue(item, fieldName), value));
        return this;
    }

    private static boolean sameNumber(Object stored, Number value) {
        if (stored instanceof Number && value != null) {
            return ((Number) stored).longValue() == value.longValue();
        }
        return Objects.equals(stored, value);
    }

    private List<E> matches() {
        List<E> found = new ArrayList<>();
        for (E item : source.get()) {
            if (conditions.stream().allMatch(condition -> condition.test(item))) {
                found.add(item);
            }
        }
        return found;
    }

    /**
     * The results keep a copy of the conditions, so later ones added to this query leave them be.
     */
    public RealmResults<E> findAll() {
        RealmQuery<E> snapshot = new RealmQuery<>(source, version);
        snapshot.conditions.addAll(conditions);
        return new RealmResults<>(snapshot::matches, version);
    }

    public E findFirst() {
        List<E> found = matches();
        return found.isEmpty() ? null : found.get(0);
    }
}
