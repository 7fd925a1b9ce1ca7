/*
 * A one-time task outcome: the complete flag, result and exception are read and written under one
 * lock. After each completion, and after each listener is added to a finished task, it hands
 * itself to the listener collection h. The strict setters fail through af if the task is already
 * complete. b(Exception) returns false instead.
 */
package com.google.android.gms.d;

import com.google.android.gms.common.internal.af;

import java.util.concurrent.Executor;

final class i<TResult>
  extends b<TResult>
{
  private boolean complete;
  private TResult result;
  private Exception exception;
  private final Object lock = new Object();
  private final h<TResult> listeners = new h<>();
  
  // Notifies the listeners right away when the task is already complete
  private final void flushIfComplete()
  {
    synchronized (this.lock)
    {
      if (!this.complete) {
        return;
      }
    }
    // The flag is checked under the lock, but listeners are notified after the lock is released.
    this.listeners.a(this);
  }
  
  @Override
  public final b<TResult> a(Executor executor, a_2<TResult> listener)
  {
    this.listeners.a(new e(executor, listener));
    flushIfComplete();
    return this;
  }
  
  public final void a(Exception exception)
  {
    af.a(exception, "Exception must not be null");
    synchronized (this.lock)
    {
      checkNotComplete();
      this.complete = true;
      this.exception = exception;
    }
    this.listeners.a(this);
  }
  
  public final void a(TResult result)
  {
    synchronized (this.lock)
    {
      checkNotComplete();
      this.complete = true;
      this.result = result;
    }
    this.listeners.a(this);
  }
  
  @Override
  public final boolean a()
  {
    synchronized (this.lock)
    {
      // A task that finished with an exception reports false here.
      return this.complete && this.exception == null;
    }
  }
  
  @Override
  public final Exception b()
  {
    synchronized (this.lock)
    {
      return this.exception;
    }
  }
  
  public final boolean b(Exception exception)
  {
    af.a(exception, "Exception must not be null");
    synchronized (this.lock)
    {
      if (this.complete) {
        // A second completion is ignored here, so the first outcome stays.
        return false;
      }
      this.complete = true;
      this.exception = exception;
    }
    this.listeners.a(this);
    return true;
  }
  
  private final void checkNotComplete()
  {
    af.a(!this.complete, "Task is already complete");
  }
}
