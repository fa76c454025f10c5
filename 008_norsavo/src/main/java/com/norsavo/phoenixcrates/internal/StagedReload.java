package com.norsavo.phoenixcrates.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * Runs the preparation of a reload on an asynchronous executor and applies the prepared
 * data on the synchronous executor, allowing one attempt at a time.
 */
public final class StagedReload<P> {

    private final Executor asyncExecutor;
    private final Executor syncExecutor;
    private final AtomicBoolean running = new AtomicBoolean();

    public StagedReload(Executor asyncExecutor, Executor syncExecutor) {
        this.asyncExecutor = asyncExecutor;
        this.syncExecutor = syncExecutor;
    }

    public boolean isRunning() {
        return running.get();
    }

    /**
     * Starts an attempt. Returns {@code false}, without touching either executor, while another attempt of this instance
     * is in flight. Otherwise runs {@code onAccepted} on the calling thread, prepares on the asynchronous executor,
     * applies on the synchronous executor, and reports the failure (or {@code null}) through {@code completion},
     * with this instance free to start the next attempt from there.
     */
    public boolean start(Runnable onAccepted, Preparer<P> preparer, Applier<P> applier, Consumer<Throwable> completion) {
        // The compare-and-set lets exactly one concurrent caller win. The others return false
        // without running anything.
        if (!running.compareAndSet(false, true)) {
            return false;
        }
        try {
            onAccepted.run();
            // If onAccepted throws, nothing is submitted and the failure goes straight to
            // completion.
            asyncExecutor.execute(() -> prepareThenApply(preparer, applier, completion));
        } catch (Throwable ex) {
            // Report a failed hand-off like any other failure instead of leaving the guard held.
            finish(completion, ex);
        }
        // True even when the hand-off failed, since that failure was already reported through
        // completion.
        return true;
    }

    private void prepareThenApply(Preparer<P> preparer, Applier<P> applier, Consumer<Throwable> completion) {
        P prepared;
        try {
            prepared = preparer.prepare();
        } catch (Throwable ex) {
            // Prepare failures are also reported from the synchronous executor, the same as apply
            // failures.
            onSyncThread(() -> finish(completion, ex), completion, ex);
            return;
        }
        onSyncThread(() -> {
            Throwable failure = null;
            try {
                applier.apply(prepared);
            } catch (Throwable ex) {
                failure = ex;
            }
            finish(completion, failure);
        }, completion, null);
    }

    private void onSyncThread(Runnable task, Consumer<Throwable> completion, Throwable cause) {
        try {
            syncExecutor.execute(task);
        } catch (Throwable ex) {
            if (cause != null) {
                // If the synchronous executor rejects the task, the earlier prepare failure
                // travels along as a suppressed exception.
                ex.addSuppressed(cause);
            }
            finish(completion, ex);
        }
    }

    private void finish(Consumer<Throwable> completion, Throwable failure) {
        // The guard is released before completion runs, so completion may start the next attempt.
        running.set(false);
        completion.accept(failure);
    }

    @FunctionalInterface
    public interface Preparer<P> {
        P prepare() throws Exception;
    }

    @FunctionalInterface
    public interface Applier<P> {
        void apply(P prepared) throws Exception;
    }
}
