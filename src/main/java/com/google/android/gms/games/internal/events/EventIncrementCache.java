package com.google.android.gms.games.internal.events;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects event increments and flushes them together after a delay.
 */
public abstract class EventIncrementCache {
  /**
   * Guards every field below; the delayed flush and callers on other threads both take this lock.
   */
  final Object UZ = new Object();
  private Handler Va;
  private HashMap<String, AtomicInteger> Vc;
  private boolean Vb;
  private int Vd;

  public EventIncrementCache(Looper looper, int delayMs) {
    Va = new Handler(looper);
    Vc = new HashMap<String, AtomicInteger>();
    Vd = delayMs;
  }

  /**
   * Runs on the handler; clearing the flag first lets the next increment schedule a new flush.
   */
  private void zzbiu() {
    synchronized (UZ) {
      Vb = false;
      flush();
    }
  }

  /**
   * Flush all cached increments and clear the cache.
   */
  public void flush() {
    synchronized (UZ) {
      for (Map.Entry<String, AtomicInteger> entry : Vc.entrySet()) {
        // Sends each summed total once; an event that got no further increments is not resent
        // because the map is cleared after.
        zzq(entry.getKey(), entry.getValue().get());
      }
      Vc.clear();
    }
  }

  /**
   * Flush a single entry stored in this EventIncrementCache instance.
   *
   * @param id ID of the event to flush
   * @param incrementAmount Amount to increment this event
   */
  protected abstract void zzq(String id, int incrementAmount);

  public void zzu(String uuid, int incrementAmount) {
    synchronized (UZ) {
      // At most one delayed flush is pending; later increments within the delay join it. For
      // example, with a delay of 500 ms, three increments of 1 reach zzq as a single 3.
      if (!Vb) {
        Vb = true;
        Va.postDelayed(new Runnable() {
          @Override
          public void run() {
            zzbiu();
          }
        }, Vd);
      }
      AtomicInteger pendingIncrement = Vc.get(uuid);
      if (pendingIncrement == null) {
        pendingIncrement = new AtomicInteger();
        Vc.put(uuid, pendingIncrement);
      }
      // Amounts are summed as given, so negative or zero values are added as well, and a large sum
      // can wrap past Integer.MAX_VALUE.
      pendingIncrement.addAndGet(incrementAmount);
    }
  }
}
