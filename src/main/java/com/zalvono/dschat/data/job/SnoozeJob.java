/*
 * One-shot job that, after the given delay, posts a timeout SnoozeEvent on the default EventBus
 * for subscribers to handle. Calling schedule() again replaces the pending request.
 */
package com.zalvono.dschat.data.job;

import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.zalvono.dschat.data.event.SnoozeEvent;

import org.greenrobot.eventbus.EventBus;

public class SnoozeJob extends Job {
    public static final String TAG = "SnoozeJob";

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        EventBus.getDefault().post(SnoozeEvent.timeout());
        return Result.SUCCESS;
    }

    public static void schedule(long delay) {
        // The delay is clamped to at least 1 ms, so a delay of 0 or -500 fires almost at once.
        // setUpdateCurrent makes a new snooze reset the timer instead of adding a second one.
        new JobRequest.Builder(SnoozeJob.TAG)
                .setExact(Math.max(delay, 1))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
