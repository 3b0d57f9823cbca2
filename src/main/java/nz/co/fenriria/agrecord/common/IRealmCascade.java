package nz.co.fenriria.agrecord.common;

/**
 * Marker for stored models that RealmUtils.deleteCascade removes together with what they own.
 */
public interface IRealmCascade {
}
