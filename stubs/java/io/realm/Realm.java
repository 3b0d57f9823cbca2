// Stand-in for Realm (the real Realm ships only Android native code): instances of one
// configuration share an in-memory store; each thread gets its own instance, as with Realm.
// Asynchronous transactions run on one background writer and report back on the caller's looper.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Realm {
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "realm-async-writer");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private int references;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.named(configuration.getRealmFileName());
    }

    /**
     * This stub does nothing here, whereas Realm.init loads the library and sets a default
     * configuration. So getDefaultInstance in this stub throws until setDefaultConfiguration has
     * been called.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` and set a default configuration first.");
        }
        return getInstance(configuration);
    }

    private static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = INSTANCES.get().computeIfAbsent(configuration.getRealmFileName(), name -> new Realm(configuration));
        realm.references++;
        return realm;
    }

    public void close() {
        if (--references <= 0) {
            if (inTransaction) {
                cancelTransaction();
            }
            INSTANCES.get().remove(configuration.getRealmFileName(), this);
        }
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("The Realm is not in a write transaction.");
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(() -> store.table(type), store::version);
    }

    /**
     * This stub makes no write-transaction check, unlike Realm, which throws IllegalStateException
     * when insert, copyToRealm or deleteAll runs outside a transaction.
     */
    public void insert(RealmObject object) {
        store.copyIn(object, true);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E object) {
        return (E) store.copyIn(object, true);
    }

    public void deleteAll() {
        store.deleteAll();
    }

    public void writeCopyTo(File destination) {
        try {
            store.writeCopyTo(destination);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the transaction on the background writer; a failure cancels it. The callbacks are
     * posted to the looper of the calling thread.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction,
                                                  final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        final Handler caller = looper != null ? new Handler(looper) : null;
        return new RealmAsyncTask(WRITER.submit(() -> {
            Realm background = getInstance(configuration);
            Runnable report;
            try {
                background.beginTransaction();
                transaction.execute(background);
                background.commitTransaction();
                report = () -> {
                    if (onSuccess != null) onSuccess.onSuccess();
                };
            } catch (Throwable error) {
                if (background.isInTransaction()) {
                    background.cancelTransaction();
                }
                report = () -> {
                    if (onError != null) onError.onError(error);
                };
            } finally {
                background.close();
            }
            if (caller != null) {
                caller.post(report);
            } else {
                report.run();
            }
        }));
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
