/*
 * Shows a splash layout, waits on a background task, then opens the next screen and finishes
 * itself. Subclasses supply the layout, the action string of the main activity and the HTTPS rule
 * for launch URIs. When the launch intent carries a URI with a host, its host, port and user info
 * are copied as extras onto the outgoing intent. When the wait ends, the completion listener
 * either opens the main screen directly or opens a what's-new screen that carries the main intent
 * as its next step. The release version stored in HelpPreferences decides which, and is updated so
 * what's new appears once per build.
 */
package com.zalvono.sylib.ui3.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalvono.sylib.ui3.help.HelpActivity;
import com.zalvono.sylib.ui3.help.HelpPreferences;

public abstract class AbsSplashActivity extends FragmentActivity {

    /**
     * Duration of wait
     **/
    private final static int SPLASH_DISPLAY_LENGHT = 1000;

    /**
     * Kept so onDestroy can cancel the pending wait; a cancelled task never reaches the completion
     * listener, so a destroyed splash starts nothing.
     */
    private AsyncThreadWork<Void, Void, Object> mWork = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getBackgroundLayoutId());
        // The task only sleeps and returns null; the listener ignores the result.
        mWork = new AsyncThreadWork<Void, Void, Object>() {
            @Override
            protected Object doThreadWork() throws Exception {
                Thread.sleep(SPLASH_DISPLAY_LENGHT);
                return null;
            }
        };
        mWork.setOnCompleteListener(new AsyncThreadWork.OnCompleteListener<Object>() {
            @Override
            public void onComplete(Object result) {
                // The target is resolved from the subclass's action string; CLEAR_TOP closes any
                // activities above an existing instance of it in the task.
                Intent mainIntent = new Intent(getEmptyGuardActivityName());
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                String redirect;
                redirect = getIntent().getStringExtra("redirect");
                if (redirect != null) {
                    mainIntent.putExtra("redirect", redirect);
                }

                // The boolean result is ignored here; only the extras it adds matter.
                checkLoginFromIntent(mainIntent);

                boolean isReleaseVersionShow = false;
                String temp;
                Context context = AbsSplashActivity.this;

                // determine whether to display the welcome screen
                if (AbsSplashActivity.this.needShowWizard()) {
                    // Storing the build's version when the wizard is due makes the comparison
                    // below find equal values, so what's new is skipped on that launch.
                    temp = HelpPreferences.getReleaseVersionInBuild(context);
                    HelpPreferences.setReleaseVersion(context, temp);
                }

                // determine whether to display release version
                if (isSupportWhatsNew()) {
                    // A stored value that differs from the build's value means a new build has not
                    // yet shown its notes.
                    String currentVersion = HelpPreferences.getReleaseVersion(context);
                    String newestVersion = HelpPreferences.getReleaseVersionInBuild(context);
                    // want to display version
                    if (!currentVersion.equals(newestVersion)) {
                        isReleaseVersionShow = true;
                    }
                }

                if (!AbsSplashActivity.this.needShowWizard() && isReleaseVersionShow) {
                    Intent newIntent = getWhatsNewIntent();
                    newIntent.putExtra("nextActivityIntent", mainIntent);

                    // The build version is read before the launch and saved after it, so the next
                    // start finds the values equal and skips what's new.
                    temp = HelpPreferences.getReleaseVersionInBuild(context);
                    startActivity(newIntent);

                    HelpPreferences.setReleaseVersion(context, temp);
                } else {
                    startActivity(mainIntent);
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                AbsSplashActivity.this.finish();
            }
        });
        mWork.execute();
    }

    /**
     * Copies connection details from the launch URI onto mainIntent and returns true only when the
     * URI has a non-empty host. For example, user info "u:p", host "h" and port 8080 give address
     * "h:8080", user "u" and pass "p".
     */
    protected boolean checkLoginFromIntent(Intent mainIntent) {
        boolean needLogin = false;
        Uri uri = getIntent().getData();
        if (uri != null) {
            String address = uri.getHost();
            if (address != null && !"".equals(address)) {

                boolean useHTTPS = checkLoginForHttps(uri.getScheme());

                int port = uri.getPort();
                // getPort returns -1 when the URI has no port, so only a real port is appended.
                if (port > 0) {
                    address = address + ":" + port;
                }

                String user = null;
                String pass = null;
                String userInfo = uri.getUserInfo();
                if (userInfo != null && !"".equals(userInfo)) {
                    // A limit of 2 keeps any later colons in the password, so "a:b:c" gives user
                    // "a" and pass "b:c".
                    String[] info = userInfo.split(":", 2);
                    user = info[0];
                    if (info.length > 1) {
                        pass = info[1];
                    }
                }

                // user and pass are put even when null, so the receiver must handle absent
                // credentials.
                mainIntent.putExtra("address", address);
                mainIntent.putExtra("user", user);
                mainIntent.putExtra("pass", pass);
                mainIntent.putExtra("useHTTPS", useHTTPS);

                needLogin = true;
            }
        }
        return needLogin;
    }

    public abstract String getEmptyGuardActivityName();

    public abstract int getBackgroundLayoutId();

    public abstract boolean checkLoginForHttps(String scheme);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only for changes the activity handles itself; setting the layout again loads
        // resources for the new configuration.
        setContentView(getBackgroundLayoutId());
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the sleeping thread.
        if (mWork != null && !mWork.isCancelled()) {
            mWork.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * User can override it to let splash screen not to show what's new
     * @return true: the splash screen will show what's new
     */
    protected boolean isSupportWhatsNew() {
        return false;
    }

    /**
     * Override it to get what's new intent
     * @return what's new intent
     */
    protected Intent getWhatsNewIntent() {
        Intent intent = new Intent(this, HelpActivity.class);
        return intent;
    }

    /**
     * Override it to let show wizard
     * @return true: it will show wizard and store the build's release version locally
     */
    protected boolean needShowWizard() {
        // Returning true also stores the build's release version, which keeps what's new from
        // showing.
        return false;
    }

    /**
     * Adapts AsyncTask so subclasses implement only doThreadWork, and hands the result to a single
     * listener on the UI thread.
     */
    public static abstract class AsyncThreadWork<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {

        public interface OnCompleteListener<Result> {
            public void onComplete(Result result);
        }

        private OnCompleteListener<Result> completeListener = null;
        private boolean isComplete = false;

        public AsyncThreadWork() {
        }

        public void setOnCompleteListener(OnCompleteListener<Result> listener) {
            completeListener = listener;
        }

        public boolean isComplete() {
            return isComplete;
        }

        @Override
        protected Result doInBackground(Params... params) {
            // An exception from doThreadWork is dropped, and the listener then receives null as
            // its result.
            Result res = null;
            try {
                res = doThreadWork();
            } catch (Exception e) {
            }
            return res;
        }

        public void execute() {
            // Passes two null Params to AsyncTask.execute.
            execute(null, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isComplete = false;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The flag is set before the cancellation check, so it is true even when the listener
            // is skipped.
            isComplete = true;

            if (!isCancelled() && completeListener != null) {
                completeListener.onComplete(result);
            }
        }

        protected abstract Result doThreadWork() throws Exception;
    }
}
