package nz.co.fenriria.agrecord.common;

/**
 * Marker for models that travel as JSON through RITJsonHelper.
 */
public interface IRITSerializable {
}
