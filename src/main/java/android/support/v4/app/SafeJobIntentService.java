package android.support.v4.app;

import android.content.Intent;
import android.util.Log;

/**
 * A JobIntentService that survives the known platform failure of the job queue: dequeuing or
 * completing a work item can throw SecurityException or IllegalArgumentException (e.g. "Given work
 * is not active") when the job was already stopped; the item is then dropped instead of crashing
 * the process. It lives in this package to reach the package-private dequeueWork.
 */
public abstract class SafeJobIntentService extends JobIntentService {
    private static final String TAG = "SafeJobIntentService";

    @Override
    GenericWorkItem dequeueWork() {
        final GenericWorkItem item;
        try {
            item = super.dequeueWork();
        } catch (SecurityException | IllegalArgumentException e) {
            Log.w(TAG, "dequeueWork failed", e);
            return null;
        }
        return item == null ? null : new GenericWorkItem() {
            @Override
            public Intent getIntent() {
                return item.getIntent();
            }

            @Override
            public void complete() {
                try {
                    item.complete();
                } catch (SecurityException | IllegalArgumentException e) {
                    Log.w(TAG, "complete failed", e);
                }
            }
        };
    }
}
