// Stand-in for Realm's list field type (the real Realm ships only Android native code): a plain
// list that can also be queried, sorted and deleted from its store.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
        super();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(this), this::version);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().findAll().sort(fieldName, sortOrder);
    }

    /**
     * Deletes every managed item from its store, then empties the list.
     */
    public void deleteAllFromRealm() {
        // Unmanaged lists are just cleared, whereas Realm throws.
        for (E item : new ArrayList<>(this)) {
            if (item instanceof RealmObject && ((RealmObject) item).realmStore != null) {
                ((RealmObject) item).deleteFromRealm();
            }
        }
        clear();
    }

    long version() {
        return modCount;
    }
}
