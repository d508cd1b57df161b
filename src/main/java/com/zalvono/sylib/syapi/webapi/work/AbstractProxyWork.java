/*
 * Runs another work, returned by getBaseWork, in place of this one and reports through it. onWork
 * runs the base work's onWork, and setting the result or exception on a status handler is done by
 * the base work.
 */
package com.zalvono.sylib.syapi.webapi.work;

import android.support.annotation.NonNull;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;
import com.zalvono.sylib.syapi.webapi.work.handler.WorkStatusHandler;

public abstract class AbstractProxyWork<Result> extends AbstractWork<Result> {

    public AbstractProxyWork(WorkEnvironment environment){
        super(environment);
    }

    @NonNull
    protected abstract AbstractWork getBaseWork();

    @Override
    protected void onWork() {
        getBaseWork().onWork();
        // doWork() checks this work's own exception, so the base work's one is taken over.
        setException(getBaseWork().getException());
    }

    @Override
    protected void onSetResult(WorkStatusHandler<Result> handler) {
        getBaseWork().onSetResult(handler);
    }

    @Override
    protected void onSetException(WorkStatusHandler<Result> handler) {
        getBaseWork().onSetException(handler);
    }
}
