package nz.co.fenriria.agrecord.common;

/**
 * Receives the outcome of a background task: code 0 for success, a negative code with a message
 * on failure.
 */
public interface IResultDelegate {
    void resultAction(Integer resultCode, String message, Object data);
}
