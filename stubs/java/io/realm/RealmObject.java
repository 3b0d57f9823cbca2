// Stand-in for Realm's base class of stored models (the real Realm ships only Android native
// code). An object becomes managed when a store copies it in; its bookkeeping fields are transient
// so Gson leaves them out.
package io.realm;

/**
 * Unlike Realm, setters never require a transaction.
 */
public abstract class RealmObject {
    transient RealmStore realmStore;
    transient boolean realmValid;

    /**
     * Unmanaged objects are always valid; a managed one stops being valid once it is deleted.
     */
    public boolean isValid() {
        return realmStore == null || realmValid;
    }

    public void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        realmStore.delete(this);
    }
}
