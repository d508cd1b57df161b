/*
 * Factories for two Rx schedulers, one single-thread and one fixed-size event loop, both running
 * on daemon threads. Each call builds a new scheduler, so a caller that wants one shared loop must
 * keep the instance it gets back.
 */
package com.zalvono.dschat.data.scheduler;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

import rx.Scheduler;

public class MySchedulers {

  public static Scheduler singleEventLoopScheduler() {
    return new SingleEventLoopScheduler(
        new ThreadFactory() {
          @Override
          public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "MySchedulers");
            // Daemon threads do not keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
          }
        });
  }

  public static Scheduler FixSizeEventLoopScheduler() {
    return new FixSizeEventLoopScheduler(
        new ThreadFactory() {
          @Override
          public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "MySchedulers_8");
            thread.setDaemon(true);
            return thread;
          }
        });
  }
}
