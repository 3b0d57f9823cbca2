package nz.co.fenriria.agrecord.common;

/**
 * Kinds of local change that a change record sends to the records server.
 */
public class RecordActionType {
    /**
     * These are boxed Integers, so compare them with equals rather than ==.
     */
    public static final Integer CREATE = 1;
    public static final Integer UPDATE = 2;
    public static final Integer DELETE = 3;
}
