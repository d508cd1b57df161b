/*
 * Shows the snooze and scheduled-snooze settings and opens a separate activity for each one when
 * its preference is tapped. invalidate() runs on every resume and is the only entry point for
 * refreshing both summaries. The snooze summary counts down once per second through a chain of
 * Handler posts, where each tick posts the next one. invalidate() clears that chain before
 * starting a new one, and onDestroyView clears it when the view goes away. The scheduled-snooze
 * summary is built once per refresh from the start and end offsets in PreferencesHelper.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.activity.ScheduleSnoozeActivity;
import com.zalvono.dschat.ui.activity.SnoozeActivity;
import com.zalvono.dschat.ui.mvpview.SnoozeSettingMvpView;
import com.zalvono.dschat.ui.presenter.SnoozeSettingPresenter;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SnoozeSettingFragment extends BasePrefFragment implements SnoozeSettingMvpView {
    private static final String TAG = "SnoozeSettingFragment";

    /**
     * The presenter is attached in onCreateView and detached in onDestroyView, so it only calls
     * back into this fragment while a view exists.
     */
    @Inject SnoozeSettingPresenter mPresenter;
    @Inject ApiManager mApiManager;
    @Inject PreferencesHelper mPreferencesHelper;

    private PreferenceScreen mSnoozePref;
    private PreferenceScreen mScheduleSnoozePref;

    /**
     * Created in onCreate on the thread that creates the fragment, so countdown ticks run on that
     * thread. The ticks touch the preference summaries, so that thread must be the UI thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
        addPreferencesFromResource(R.xml.pref_snooze_setting);

        mHandler = new Handler();
        mSnoozePref = (PreferenceScreen) findPreference("snooze");
        mScheduleSnoozePref = (PreferenceScreen) findPreference("schedule_snooze");

        mSnoozePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), SnoozeActivity.class);
                // The option extra and the request code use the same constant, so a result can be
                // matched to the preference that was tapped.
                intent.putExtra("snoozeOption", SnoozeActivity.SNOOZE);
                startActivityForResult(intent, SnoozeActivity.SNOOZE);
                return true;
            }
        });

        mScheduleSnoozePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), ScheduleSnoozeActivity.class);
                intent.putExtra("snoozeOption", ScheduleSnoozeActivity.SCHEDULE_SNOOZE);
                startActivityForResult(intent, ScheduleSnoozeActivity.SCHEDULE_SNOOZE);
                return true;
            }
        });

        // When mApiManager reports that this preference API is not supported at version 3, the
        // whole schedule category is removed. mScheduleSnoozePref then stays in memory but is
        // detached from the screen, so its summary updates have no visible effect.
        if (!mApiManager.support("SYNO.Chat.User.Preference", 3)) {
            getPreferenceScreen().removePreference(findPreference("schedule_snooze_category"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mPresenter.attachView(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume also picks up changes made in SnoozeActivity or
        // ScheduleSnoozeActivity, since those activities return here.
        invalidate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        // pending countdown callbacks would keep referencing this fragment,
        // so remove them all to prevent a handler leak
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Above 1000 ms the remaining time is split into hours, minutes and seconds. For example,
     * 3725000 ms gives 1 hour with 125000 left, then 2 minutes with 5000 left, then 5 seconds,
     * shown as "01:02:05". Hours are not capped, so 100 hours prints as "100:00:00".
     */
    private void invalidateSnooze(final long diff) {
        if (diff > 1000) {
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long remainMillis = diff - TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(remainMillis);
            remainMillis = remainMillis - TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(remainMillis);
            String timeLeft = getString(R.string.snooze_left) + " " + String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            mSnoozePref.setSummary(timeLeft);
        } else {
            mSnoozePref.setSummary(getString(R.string.str_off));
        }

        // The threshold here (>= 1000) differs from the one above (> 1000). At exactly 1000 ms the
        // summary already reads off, but one more tick is posted with 0, which shows off again and
        // posts nothing. A negative diff, meaning the snooze time has passed, shows off and stops
        // right away.
        if (diff >= 1000) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The next tick subtracts a fixed 1000 ms instead of re-reading the clock, so
                    // the displayed time can drift from the real time until the next invalidate().
                    invalidateSnooze(diff - 1000);
                }
            }, 1000L);
        }
    }

    private void invalidateScheduleSnooze() {
        if (mPreferencesHelper.isScheduleSnoozeEnable()) {
            // parse to human readable time string
            int startTimeOffset = mPreferencesHelper.getScheduleSnoozeStart();
            // The offset is treated as seconds. For example, 30600 gives 30600 / 3600 = 8 hours,
            // and (30600 - 28800) / 60 = 30 minutes, shown as "08:30". Leftover seconds are
            // dropped.
            int startTimeH = startTimeOffset / 3600;
            int startTimeM = (startTimeOffset - (startTimeH * 3600)) / 60;
            String startTime = String.format(Locale.US, "%02d:%02d", startTimeH, startTimeM);

            int endTimeOffset = mPreferencesHelper.getScheduleSnoozeEnd();
            int endTimeH = endTimeOffset / 3600;
            int endTimeM = (endTimeOffset - (endTimeH * 3600)) / 60;
            String endTime = String.format(Locale.US, "%02d:%02d", endTimeH, endTimeM);

            // show custom string
            String summary = getString(R.string.snooze_schedule_period);
            // The localized template carries two placeholders, replaced in order by the start time
            // and the end time.
            summary = summary.replace("[_SUBST_1_]", startTime).replace("[_SUBST_2_]", endTime);
            mScheduleSnoozePref.setSummary(summary);
        } else {
            mScheduleSnoozePref.setSummary(R.string.str_off);
        }
    }

    @Override
    public void invalidate() {
        // Without this reset, every resume would start another countdown chain alongside the old
        // one, and the summary would be rewritten several times per second.
        mHandler.removeCallbacksAndMessages(null);
        // getSnooze() is compared with System.currentTimeMillis(), so it is read as an
        // epoch-millisecond end time. A value in the past gives a negative diff.
        long diff = mPreferencesHelper.getSnooze() - System.currentTimeMillis();
        invalidateSnooze(diff);
        invalidateScheduleSnooze();
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
    }
}
