// Stand-in for Realm's sort order (the real Realm ships only Android native code).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
