package com.zalvono.dschat.data.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Runs work on a fixed pool of 8 threads of the given factory; each worker's tasks still run one
 * at a time, in order.
 */
public class FixSizeEventLoopScheduler extends Scheduler {
    private final Scheduler loops;

    public FixSizeEventLoopScheduler(ThreadFactory threadFactory) {
        loops = Schedulers.from(Executors.newFixedThreadPool(8, threadFactory));
    }

    @Override
    public Worker createWorker() {
        return loops.createWorker();
    }
}
