package com.google.android.gms.d;

import com.google.android.gms.common.internal.af;

import java.util.concurrent.Executor;

/**
 * Task that completes once, either with a result or with an exception; every state field is read
 * and written only while holding the lock object.
 */
final class i<TResult>
  extends b<TResult>
{
  private boolean c;
  private TResult d;
  private Exception e;
  private final Object a = new Object();
  private final h<TResult> b = new h<>();
  
  // Notifies the listeners right away when the task is already complete
  private final void d()
  {
    synchronized (this.a)
    {
      if (!this.c) {
        return;
      }
    }
    // Runs outside the lock so listener callbacks never execute while the lock is held.
    this.b.a(this);
  }
  
  @Override
  public final b<TResult> a(Executor executor, a_2<TResult> listener)
  {
    this.b.a(new e(executor, listener));
    // A listener added after completion would otherwise never fire, so the queue is flushed
    // straight away.
    d();
    return this;
  }
  
  public final void a(Exception exception)
  {
    af.a(exception, "Exception must not be null");
    synchronized (this.a)
    {
      // Throws if the task already completed, so a second result or exception is rejected rather
      // than overwriting the first.
      c();
      this.c = true;
      this.e = exception;
    }
    this.b.a(this);
  }
  
  public final void a(TResult result)
  {
    synchronized (this.a)
    {
      c();
      this.c = true;
      this.d = result;
    }
    this.b.a(this);
  }
  
  @Override
  public final boolean a()
  {
    synchronized (this.a)
    {
      boolean bool;
      if ((this.c) && (this.e == null)) {
        bool = true;
      } else {
        bool = false;
      }
      return bool;
    }
  }
  
  @Override
  public final Exception b()
  {
    synchronized (this.a)
    {
      Exception localException = this.e;
      return localException;
    }
  }
  
  /**
   * Non-throwing variant: returns false instead of failing when the task has already completed.
   */
  public final boolean b(Exception exception)
  {
    af.a(exception, "Exception must not be null");
    synchronized (this.a)
    {
      if (this.c) {
        return false;
      }
      this.c = true;
      this.e = exception;
    }
    this.b.a(this);
    return true;
  }
  
  private final void c()
  {
    af.a(this.c ^ true, "Task is already complete");
  }
}
