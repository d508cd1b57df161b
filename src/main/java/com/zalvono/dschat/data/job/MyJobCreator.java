/*
 * Maps a scheduled job's tag to a fresh job instance when the job library is ready to run the
 * request.
 */
package com.zalvono.dschat.data.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class MyJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case SnoozeJob.TAG:
                return new SnoozeJob();
            case SocketJob.TAG:
                return new SocketJob();
            case PairJob.TAG:
                return new PairJob();
            // Returning null for an unknown tag tells the library that this creator does not
            // handle that job.
            default:
                return null;
        }
    }

}
