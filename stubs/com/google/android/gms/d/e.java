package com.google.android.gms.d;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play services listener entry: a completion listener and the executor it runs
 * on.
 */
final class e<TResult> {
    private final Executor executor;
    private final a_2<TResult> listener;

    e(Executor executor, a_2<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    void a(final b<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.a(task);
            }
        });
    }
}
