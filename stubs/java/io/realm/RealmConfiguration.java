// Stand-in for Realm's configuration (the real Realm ships only Android native code): the name
// picks the in-memory store that Realm instances of this configuration share.
package io.realm;

public class RealmConfiguration {
    private final String name;
    /**
     * Unlike Realm, a changed schemaVersion here needs no migration.
     */
    private final long schemaVersion;

    private RealmConfiguration(String name, long schemaVersion) {
        this.name = name;
        this.schemaVersion = schemaVersion;
    }

    public String getRealmFileName() {
        return name;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schemaVersion);
        }
    }
}
