package com.zalvono.sylib.syapi.webapi.net.exceptions;

import java.util.List;

/**
 * The failures of the child works of a sequential work; the first one is the cause.
 */
public class WorkException extends Exception {
    public WorkException(List<Exception> exceptionList, boolean stoppedWhenError) {
        super(exceptionList.size() + " work(s) failed" + (stoppedWhenError ? ", stopped" : ""),
                exceptionList.isEmpty() ? null : exceptionList.get(0));
    }
}
