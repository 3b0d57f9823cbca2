// Stand-in for Realm's handle on an asynchronous transaction (the real Realm ships only Android
// native code): it holds the pending work on the background writer.
package io.realm;

import java.util.concurrent.Future;

/**
 * Unlike Realm's, offers no cancel() or isCancelled().
 */
public class RealmAsyncTask {
    private final Future<?> pending;

    RealmAsyncTask(Future<?> pending) {
        this.pending = pending;
    }
}
