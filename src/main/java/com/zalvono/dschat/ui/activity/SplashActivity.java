/*
 * Launch screen that reads the saved account off the main thread and keeps the splash visible for
 * at least DELAY. It then opens LoginActivity or MainActivity and finishes. DelayTask loads the
 * account and measures how long that took, then posts an ENTER message to MyHandler, delayed so
 * the total reaches DELAY. MyHandler holds the activity weakly and calls enter. onDestroy cancels
 * the task and removes pending ENTER messages, so a closed splash does not navigate.
 */
package com.zalvono.dschat.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.module.SplashActivityModule;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

public class SplashActivity extends BaseActivity {

    /**
     * Minimum time in milliseconds between the task starting and the ENTER message being handled.
     */
    private static final long DELAY = 1000;

    @Inject
    PreferencesHelper mPreferencesHelper;

    private DelayTask mDelayTask;
    private MyHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Injection goes through a subcomponent built with SplashActivityModule.
        // mPreferencesHelper must be set before the task below reads it.
        App.getInstance(this).getAppComponent().plus(new SplashActivityModule(this)).inject(this);

        mHandler = new MyHandler(this);

        if (mDelayTask != null) {
            mDelayTask.cancel(true);
        }
        mDelayTask = new DelayTask();
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting behind other
        // AsyncTasks on the default serial executor.
        mDelayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {

        // cancel(true) keeps onPostExecute from running if the task has not finished yet, and
        // removing ENTER covers a message that was already posted. Together they stop enter from
        // starting an activity after destroy.
        if (mDelayTask != null) {
            mDelayTask.cancel(true);
        }
        if (mHandler != null) {
            mHandler.removeMessages(MyHandler.ENTER);
        }
        super.onDestroy();
    }

    private void enter(MyAccount account) {
        // With no account, including on first launch, the app goes to login and passes along the
        // launching intent's data URI and extras. A saved account goes to MainActivity as the
        // "account" extra.
        if(account == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            Intent originIntent = getIntent();
            intent.setData(getIntent().getData());
            if(originIntent.getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("account", account);
            startActivity(intent);
        }
        finish();
    }

    private class DelayTask extends AsyncTask<Void, Void, MyAccount> {

        private long t;

        @Override
        protected void onPreExecute() {
            t = System.currentTimeMillis();
        }

        @Override
        protected MyAccount doInBackground(Void... params) {
            // On first launch the task returns null without reading the account, so the user lands
            // on login once. The flag is cleared so later launches read the stored account.
            if (mPreferencesHelper.firstLaunch()) {
                mPreferencesHelper.setFirstLaunch(false);
                return null;
            }
            return mPreferencesHelper.getAccount();
        }

        @Override
        protected void onPostExecute(MyAccount account) {
            // Example: a task that finishes 300 ms after onPreExecute gives a delay of 700 ms. One
            // that finishes after 1500 ms gives 0, so ENTER is handled as soon as possible.
            long d = System.currentTimeMillis() - t;
            long delay = d < DELAY ? DELAY - d : 0;

            Message msg = Message.obtain();
            msg.what = MyHandler.ENTER;
            msg.obj = account;
            // mHandler was created on the main thread in onCreate, so handleMessage and enter run
            // there.
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    private static class MyHandler extends Handler {

        public static final int ENTER = 1;

        /**
         * The weak reference lets a destroyed activity be garbage-collected even while a message
         * is still queued. handleMessage then finds null and does nothing.
         */
        private WeakReference<SplashActivity> activityRef;

        public MyHandler (SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case ENTER:
                    activity.enter((MyAccount) msg.obj);
                    break;
            }
        }
    }
}
