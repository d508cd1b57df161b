package com.zalvono.dschat.data.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Runs all work, from every worker, one task at a time on a single thread of the given factory.
 */
public class SingleEventLoopScheduler extends Scheduler {
    private final Scheduler loop;

    public SingleEventLoopScheduler(ThreadFactory threadFactory) {
        loop = Schedulers.from(Executors.newSingleThreadExecutor(threadFactory));
    }

    @Override
    public Worker createWorker() {
        return loop.createWorker();
    }
}
