package nz.co.fenriria.agrecord.models;

import io.realm.RealmObject;

/**
 * One string of a data source list, wrapped so a RealmList can hold it; in JSON it is a plain
 * string (see RITJsonHelper).
 */
public class RealmString extends RealmObject {
    private String value;

    /**
     * Realm needs the no-argument constructor.
     */
    public RealmString() {}

    public RealmString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
