/*
 * Hourly job that restarts the push service while the device has a network connection. schedule()
 * registers the periodic request, and the library calls onRunJob once per period through
 * MyJobCreator.
 */
package com.zalvono.dschat.data.job;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zalvono.dschat.util.PushUtil;

import java.util.concurrent.TimeUnit;

public class PairJob extends Job {
    public static final String TAG = "PairJob";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        // The application context is passed so that PushUtil does not hold on to the job's own
        // context.
        Context context = getContext().getApplicationContext();
        PushUtil pushUtil = new PushUtil(context);
        pushUtil.startPushService();
        return Result.SUCCESS;
    }

    public static void schedule() {
        // The period is one hour, or 3,600,000 ms. setUpdateCurrent(true) replaces any pending
        // request with this tag, so repeated schedule() calls still leave one periodic job.
        new JobRequest.Builder(PairJob.TAG)
                .setPeriodic(TimeUnit.HOURS.toMillis(1))
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .build()
                .schedule();
    }
}
