/*
 * One-shot job that calls SocketService.disconnect three minutes after schedule() is called.
 */
package com.zalvono.dschat.data.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zalvono.dschat.data.service.SocketService;

import java.util.concurrent.TimeUnit;

public class SocketJob extends Job {
    public static final String TAG = "SocketJob";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        SocketService.disconnect(getContext());
        return Result.SUCCESS;
    }

    public static void schedule() {
        // The delay is 3 minutes, converted to 180,000 ms. Unlike the other jobs, setUpdateCurrent
        // is not set here, so this request does not replace an earlier pending one.
        new JobRequest.Builder(SocketJob.TAG)
                .setExact(TimeUnit.MILLISECONDS.convert(3L, TimeUnit.MINUTES))
                .build()
                .schedule();
    }
}
