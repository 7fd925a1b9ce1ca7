package com.google.android.gms.d;

import java.util.concurrent.Executor;

/**
 * Stand-in for the Play services task type that i extends: a result that completes once.
 * a(Executor, a_2) adds a completion listener, a() tells success, b() gives the failure.
 */
public abstract class b<TResult> {
    public abstract b<TResult> a(Executor executor, a_2<TResult> listener);

    public abstract boolean a();

    public abstract Exception b();
}
