/*
 * Work that does nothing when run, for use where an AbstractWork is required but no action is
 * needed.
 */
package com.zalvono.sylib.syapi.webapi.work;

import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment;

public class DummyWork<Result> extends AbstractWork<Result> {
    public DummyWork(WorkEnvironment workEnvironment){
        super(workEnvironment);
    }
    @Override
    protected void onWork() {
        // Do nothing.
    }
}
