package com.google.android.gms.d;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the Play services listener queue: a(e) queues a listener, a(b) hands the completed
 * task to every queued listener once.
 */
final class h<TResult> {
    private final Object lock = new Object();
    private final Queue<e<TResult>> queue = new ArrayDeque<>();

    void a(e<TResult> entry) {
        synchronized (lock) {
            queue.add(entry);
        }
    }

    void a(b<TResult> task) {
        while (true) {
            e<TResult> next;
            synchronized (lock) {
                next = queue.poll();
            }
            if (next == null) {
                return;
            }
            next.a(task);
        }
    }
}
