package com.zalvono.sylib.syapi.webapi.work.handler;

/**
 * Receives the outcome of a work run with AbstractWork.doWork(handler).
 */
public class WorkStatusHandler<Result> {
    private Exception mException;

    public void setException(Exception exception) {
        mException = exception;
    }

    public Exception getException() {
        return mException;
    }
}
