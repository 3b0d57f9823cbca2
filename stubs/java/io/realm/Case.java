// Stand-in for Realm's string comparison mode (the real Realm ships only Android native code).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
