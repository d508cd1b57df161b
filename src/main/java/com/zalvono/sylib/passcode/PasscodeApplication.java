/*
 * Tracks whether the app as a whole is in the foreground, and on each activity resume decides
 * whether to launch the passcode screen. The nested helper is registered as the activity lifecycle
 * callback in onCreate. It counts resumes and pauses, treats the app as foreground while resumes
 * outnumber pauses, and confirms a move to the background only after a two-second delay, so
 * switching between activities does not count. When the background is confirmed it records a
 * timestamp, and a later return opens the passcode screen if the configured expiration has elapsed
 * since then. Three flags on the application carry requests across resumes, and every lifecycle
 * callback is forwarded to registered listeners.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.zalvono.sylib.passcode.injectioin.DaggerDefaultApplicationComponent;

import dagger.android.AndroidInjector;
import dagger.android.support.DaggerApplication;

import java.util.ArrayList;
import java.util.List;

public class PasscodeApplication extends DaggerApplication {
    private final static String TAG = PasscodeApplication.class.getSimpleName();
    /**
     * Set in the constructor, so getInstance returns null and getContext throws a
     * NullPointerException if either is called before the application object has been constructed.
     */
    private static PasscodeApplication sInstance;

    /**
     * Both keys are looked up in each activity's own manifest metadata rather than the
     * application's, so they are set per activity.
     */
    public static final String METADATA_ISNEED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isNeedPasscodeActivity";
    public static final String METADATA_ISLAUNCHED_PASSCODE_ACTIVITY = "com.zalvono.sylib.openpasscode.isLaunchedActivity";

    /**
     * Iterated in registration order by the helper on every callback; ArrayList keeps duplicates,
     * so a listener added twice is called twice, and one unregister call removes only one copy.
     */
    private List<ForegroundBackgroundListener> mForegroundBackgroundListeners = new ArrayList<>();
    private List<ActivityLifecycleListener> mActivityLifecycleListener = new ArrayList<>();
    private ForegroundBackgroundHelper mForegroundBackgroundHelper = new ForegroundBackgroundHelper(this);
    /**
     * Pending request to show the passcode; onActivityResumed leaves it true when the screen is
     * due but the resumed activity opts out, so the next activity that does need it shows the
     * screen.
     */
    protected boolean mShouldShowPasscode = false;
    /**
     * Both are one-shot flags: the next onActivityResumed resets them to false whatever it
     * decided.
     */
    protected boolean mStartPasscodeForResult = false;
    protected boolean mSkipPasscode = false;
    /**
     * Wall-clock milliseconds at which the background was confirmed; it starts at 0, so the first
     * check after launch with the timer enabled always finds the passcode expired.
     */
    private long mLastBackgroundTimestamp = 0;

    public PasscodeApplication() {
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without this registration nothing is counted, isForeground stays false, and no passcode
        // is opened and no listener is called.
        registerActivityLifecycleCallbacks(mForegroundBackgroundHelper);
    }

    public interface ForegroundBackgroundListener {
        void onForeground();

        void onBackground();
    }

    public interface ActivityLifecycleListener {
        void onActivityCreated(Activity activity, Bundle savedInstanceState);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivitySaveInstanceState(Activity activity, Bundle outState);

        void onActivityDestroyed(Activity activity);
    }

    public boolean isForeground() {
        return mForegroundBackgroundHelper.isForeground();
    }

    synchronized public void registerForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.add(listener);
    }

    synchronized public void unregisterForegroundBackgroundListener(ForegroundBackgroundListener listener) {
        mForegroundBackgroundListeners.remove(listener);
    }

    synchronized public void registerActivityLifecycleListener(ActivityLifecycleListener listener) {
        mActivityLifecycleListener.add(listener);
    }

    synchronized public void unregisterActivityLifecycleListener(ActivityLifecycleListener listener) {
        mActivityLifecycleListener.remove(listener);
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        return DaggerDefaultApplicationComponent.builder().build();
    }

    public static PasscodeApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * @return true if not found METADATA_ISNEED_PASSCODE_ACTIVITY(default)
     */
    protected boolean isNeedPasscodeActivity(Activity activity) {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(PasscodeApplication.METADATA_ISNEED_PASSCODE_ACTIVITY, true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only logged and falls through to the same default of
            // true.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opt-in counterpart of isNeedPasscodeActivity: returns true only when the activity's metadata
     * sets the key to true, and any lookup failure yields false.
     */
    protected boolean isLaunchedActivity(Activity activity) {
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                return activityInfo.metaData.getBoolean(PasscodeApplication.METADATA_ISLAUNCHED_PASSCODE_ACTIVITY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return the mShouldShowPasscode
     */
    public boolean shouldShowPasscode() {
        return mShouldShowPasscode;
    }

    /**
     * @param shouldShowPasscode the mShouldShowPasscode to set
     */
    public void setShouldShowPasscode(boolean shouldShowPasscode) {
        this.mShouldShowPasscode = shouldShowPasscode;
    }

    /**
     * @return the mStartPasscodeForResult
     */
    public boolean getStartPasscodeForResult() {
        return mStartPasscodeForResult;
    }

    /**
     * @param startPasscodeForResult the mStartPasscodeForResult to set
     */
    public void setStartPasscodeForResult(boolean startPasscodeForResult) {
        this.mStartPasscodeForResult = startPasscodeForResult;
    }


    /**
     * @return the mSkipPasscode
     */
    public boolean getSkipPasscode() {
        return mSkipPasscode;
    }

    /**
     * @param skipPasscode the skipPasscode to set
     */
    public void setSkipPasscode(boolean skipPasscode) {
        this.mSkipPasscode = skipPasscode;
    }

    public long getLastBackgroundTimestamp() {
        return mLastBackgroundTimestamp;
    }

    @VisibleForTesting
    protected class ForegroundBackgroundHelper implements Application.ActivityLifecycleCallbacks {
        /**
         * Two seconds in milliseconds. A pause followed by a resume within this window counts as
         * moving between activities, not leaving the app.
         */
        private static final int DELAYED_DURATION_TO_DETERMINE_BACKGROUND = 2000;

        /**
         * Only mResumed and mPaused decide foreground state. For example, A resumes (1,0), A
         * pauses (1,1), then B resumes (2,1), and the app is foreground again.
         */
        private int mResumed;
        private int mPaused;
        private int mStarted;
        private int mStopped;
        /**
         * mIsForeground is the confirmed state and only becomes false from the delayed runnable;
         * mIsPossibleBackground marks a pending background check.
         */
        private boolean mIsForeground = false;
        private boolean mIsPossibleBackground = false;
        /**
         * Bound to the looper of the thread that constructs the application, so the delayed check
         * runs on that thread.
         */
        private Handler mHandler = new Handler();

        private PasscodeApplication mPasscodeApplication;

        ForegroundBackgroundHelper(PasscodeApplication passcodeApplication) {
            mPasscodeApplication = passcodeApplication;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityStarted(activity);
            }
        }

        @VisibleForTesting
        protected boolean shouldShowPasscode(boolean wasForeground, Activity activity) {
            // Depends on wasForeground being captured before checkForegroundBackground updated
            // mIsForeground, so this is true only on the resume that turns the app foreground.
            boolean justBecomesForeground = mIsForeground && !wasForeground;
            boolean isStartFromNotification = mPasscodeApplication.isLaunchedActivity(activity);
            boolean isPasscodeTimerEnabled =  PasscodeCommon.getPasscodeEnable(activity);

            if ((justBecomesForeground || isStartFromNotification) && isPasscodeTimerEnabled) {

                long now = getCurrentTime();

                // Example: with MINNUTE_5 the expiration is 300000 ms. A background recorded at t
                // and a return at t+200000 shows nothing, while a return at t+300000 or later
                // shows the passcode. With ALWAYS the expiration is 0, so any return shows it.
                if (mPasscodeApplication.mLastBackgroundTimestamp + PasscodeCommon.getPasscodeExpirationMilliSeconds(activity) <= now) {
                    // over expired
                    return true;
                } else {
                    // wasn't expired
                    return false;
                }

            }
            // doesn't turn on passcode timer or not justBecomesForeground
            return false;
        }

        private long getCurrentTime() {
            return System.currentTimeMillis();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mResumed++;
            // Must be read before checkForegroundBackground, which sets mIsForeground on the
            // background-to-foreground transition.
            boolean wasForeground = mIsForeground;
            checkForegroundBackground();

            // Either a fresh expiry or a request left pending from an earlier resume enters this
            // branch.
            if (shouldShowPasscode(wasForeground, activity) || mPasscodeApplication.shouldShowPasscode()) {
                // Stays true when the activity opts out through metadata, so the request carries
                // over to the next resumed activity.
                mPasscodeApplication.setShouldShowPasscode(true);
                if (mPasscodeApplication.isNeedPasscodeActivity(activity) && !mPasscodeApplication.getSkipPasscode()) {
                    PasscodeCommon.openPasscodeActivity(activity, mPasscodeApplication.getStartPasscodeForResult());
                    mPasscodeApplication.setShouldShowPasscode(false);
                }
                // A skip request also discards the pending request, so it is not shown on a later
                // resume either.
                if (mPasscodeApplication.getSkipPasscode()) {
                    mPasscodeApplication.setShouldShowPasscode(false);
                }
            }

            // Both flags only apply to the next resume
            mPasscodeApplication.setStartPasscodeForResult(false);
            mPasscodeApplication.setSkipPasscode(false);

            for (ActivityLifecycleListener listener : mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            mPaused++;

            // A pause that makes resumes equal pauses only starts the delayed background check;
            // mIsForeground stays true until that check completes.
            checkForegroundBackground();

            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStopped++;

            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (ActivityLifecycleListener listener: mPasscodeApplication.mActivityLifecycleListener) {
                listener.onActivityDestroyed(activity);
            }
        }

        private void checkForegroundBackground() {
            boolean isForeground = isForeground();

            // Reacts only to a change against the confirmed state. A resume that lands during a
            // pending background check finds mIsForeground still true and does nothing here, and
            // the delayed runnable then sees isForeground true.
            if (!mIsForeground && isForeground) {
                Log.d(TAG, "background -> foreground");

                mIsForeground = true;
                mIsPossibleBackground = false;

                notifyOnForeground();
            } else if (mIsForeground && !isForeground) {
                mIsPossibleBackground = true;
                delayToDetermineBackground();
            }
        }

        @VisibleForTesting
        boolean isForeground() {
            return mResumed > mPaused;
        }

        @VisibleForTesting
        void notifyOnForeground() {
            for (ForegroundBackgroundListener listener: mPasscodeApplication.mForegroundBackgroundListeners) {
                listener.onForeground();
            }
        }

        @VisibleForTesting
        void notifyOnBackground() {
            for (ForegroundBackgroundListener listener: mPasscodeApplication.mForegroundBackgroundListeners) {
                listener.onBackground();
            }
        }

        @VisibleForTesting
        void delayToDetermineBackground() {
            // Drops any earlier pending check so only the latest pause's two-second window counts;
            // it also removes any other message posted to this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean isForeground = isForeground();

                    // Both conditions are needed: a resume inside the window leaves the counts
                    // showing foreground, so the app is not reported as backgrounded.
                    if (mIsPossibleBackground && !isForeground) {
                        Log.d(TAG, "foreground -> background");

                        mIsForeground = false;

                        notifyOnBackground();
                        // Recorded after the listeners run and about two seconds after the last
                        // pause, so expiration is measured from the confirmed background.
                        mPasscodeApplication.mLastBackgroundTimestamp = getCurrentTime();
                    }

                    // Cleared in every case so the mark does not outlive its window.
                    mIsPossibleBackground = false;
                }
            }, DELAYED_DURATION_TO_DETERMINE_BACKGROUND);
        }
    }
}
