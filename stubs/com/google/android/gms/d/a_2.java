package com.google.android.gms.d;

/**
 * Stand-in for the Play services completion listener: told once the task completes.
 */
public interface a_2<TResult> {
    void a(b<TResult> task);
}
