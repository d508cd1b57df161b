/*
 * Compound work whose request list is fixed when it is constructed, instead of being built by a
 * subclass.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

import java.util.ArrayList;
import java.util.List;

public class SimpleCompoundWork<Result> extends AbstractApiCompoundWork<Result> {
    private final List<AbstractApiRequestWork> mWorkList;

    public SimpleCompoundWork(WorkEnvironment workEnvironment, List<? extends AbstractApiRequestWork> workList) {
        super(workEnvironment);
        // Copies the caller's list, so later changes to that list do not alter the works that run;
        // a null list throws.
        mWorkList = new ArrayList<>(workList);
    }

    @Override
    protected final List<AbstractApiRequestWork> onPrepareRequestWorkList() {
        // Avoid subclass from overriding it
        return mWorkList;
    }
}
