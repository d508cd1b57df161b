/*
 * Keeps the screen for a daily snooze window: an on/off switch plus start and end times, each held
 * as seconds since midnight and shown as HH:MM. Values are read from PreferencesHelper into the
 * switch and the two time fields, the time pickers edit only those fields, and nothing is stored
 * until setScheduleSnooze hands them to the presenter. The presenter reports back through
 * onSetScheduleSnoozeSuccess, which closes the activity, or through showError. The host can call
 * needSaveScheduleSnooze to learn whether the edits differ from the stored values.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ScheduleSnoozeMvpView;
import com.zalvono.dschat.ui.presenter.ScheduleSnoozePresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.widget.CustomTimePickerDialog;

import java.util.Locale;

import javax.inject.Inject;

public class ScheduleSnoozeFragment extends BasePrefFragment implements ScheduleSnoozeMvpView {

    private static final String TAG = "ScheduleSnoozeFragment";
    @Inject
    ScheduleSnoozePresenter mPresenter;
    @Inject
    PreferencesHelper mPreferencesHelper;

    private SwitchPreference mScheduleSnoozePref;
    private PreferenceScreen mStartPref;
    private PreferenceScreen mEndPref;
    private PreferenceScreen mTimezonePref;
    private ProgressDialog mProgressDialog;
    /**
     * Seconds since midnight for the start time, as edited. It is loaded by invalidate and
     * compared against the stored value in needSaveScheduleSnooze.
     */
    private int mStartTimeSecond;
    private int mEndTimeSecond;

    public static ScheduleSnoozeFragment newInstance() {
        Bundle args = new Bundle();

        ScheduleSnoozeFragment fragment = new ScheduleSnoozeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the preference reads below, because mPresenter and
        // mPreferencesHelper are null until then.
        getFragmentComponent().inject(this);

        addPreferencesFromResource(R.xml.pref_schedule_snooze);

        mProgressDialog = new ProgressDialog(getActivity());
        // Cancelling the dialog (for example with Back) runs the listener below, which asks the
        // presenter to cancel the pending "setScheduleSnooze" request; touching outside cannot
        // cancel it.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("setScheduleSnooze");
            }
        });

        mScheduleSnoozePref = (SwitchPreference) findPreference("schedule_snooze");
        mStartPref = (PreferenceScreen) findPreference("start");
        mEndPref = (PreferenceScreen) findPreference("end");
        mTimezonePref = (PreferenceScreen) findPreference("timezone");

        mScheduleSnoozePref.setChecked(mPreferencesHelper.isScheduleSnoozeEnable());
        final int sTimeSecond = mPreferencesHelper.getScheduleSnoozeStart();
        // Integer division splits the seconds into hours and minutes and drops any leftover
        // seconds; for example 27045 gives hour 7, minute 30 and the summary "07:30".
        final int sHour = sTimeSecond / 3600;
        final int sMinute = (sTimeSecond - sHour * 3600) / 60;
        final String sText = String.format(Locale.US, "%02d:%02d", sHour, sMinute);
        mStartPref.setSummary(sText);

        final int eTimeSecond = mPreferencesHelper.getScheduleSnoozeEnd();
        final int eHour = eTimeSecond / 3600;
        final int eMinute = (eTimeSecond - eHour * 3600) / 60;
        final String eText = String.format(Locale.US, "%02d:%02d", eHour, eMinute);
        mEndPref.setSummary(eText);

        mStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens at the time currently in the field, not at the stored one, so a
                // second edit starts where the first one ended.
                int hour = mStartTimeSecond / 3600;
                int minute = (mStartTimeSecond - hour * 3600) / 60;
                new CustomTimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                int second = hourOfDay * 3600 + minute * 60;
                                // A start equal to the end would give an empty window, so the pick
                                // is refused with a dialog and the field and summary are left
                                // unchanged.
                                if (second == mEndTimeSecond) {
                                    showStartEndEqualError();
                                    return;
                                }

                                mStartTimeSecond = second;
                                String text = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                                mStartPref.setSummary(text);
                            }
                        }, hour, minute, true).show();
                return true;
            }
        });

        mEndPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                int hour = mEndTimeSecond / 3600;
                int minute = (mEndTimeSecond - hour * 3600) / 60;
                new CustomTimePickerDialog(getActivity(),
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                int second = hourOfDay * 3600 + minute * 60;
                                // Mirrors the start check: an end equal to the start is refused.
                                if (second == mStartTimeSecond) {
                                    showStartEndEqualError();
                                    return;
                                }
                                mEndTimeSecond = second;
                                String text = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                                mEndPref.setSummary(text);
                            }
                        }, hour, minute, true).show();
                return true;
            }
        });
        // Loads mStartTimeSecond and mEndTimeSecond, which the click listeners above read; until
        // this runs both fields are 0.
        invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The presenter is attached only after the base view exists, and it is detached again in
        // onDestroyView.
        mPresenter.attachView(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The user's timezone reaches the screen through onGetUser.
        mPresenter.queryUser(mPreferencesHelper.getMyUserId());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here means the progress dialog does not stay on screen after the fragment's
        // view is gone.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mPresenter.detachView();
    }

    @Override
    public void onGetUser(User user) {
        // An empty timezone string leaves the title from the preference XML in place.
        if (!TextUtils.isEmpty(user.timezoneUTC())) {
            mTimezonePref.setTitle(user.timezoneUTC());
        }
    }

    @Override
    public void onSetScheduleSnoozeSuccess() {
        mProgressDialog.hide();
        // Success closes the whole host activity, not just this fragment.
        getActivity().finish();
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void invalidate() {
        // Resets the switch and both times from the stored preferences, which throws away any
        // unsaved edits.
        mScheduleSnoozePref.setChecked(mPreferencesHelper.isScheduleSnoozeEnable());

        mStartTimeSecond = mPreferencesHelper.getScheduleSnoozeStart();
        final int sHour = mStartTimeSecond / 3600;
        final int sMinute = (mStartTimeSecond - sHour * 3600) / 60;
        final String sText = String.format(Locale.US, "%02d:%02d", sHour, sMinute);
        mStartPref.setSummary(sText);

        mEndTimeSecond = mPreferencesHelper.getScheduleSnoozeEnd();
        final int eHour = mEndTimeSecond / 3600;
        final int eMinute = (mEndTimeSecond - eHour * 3600) / 60;
        final String eText = String.format(Locale.US, "%02d:%02d", eHour, eMinute);
        mEndPref.setSummary(eText);
    }

    @Override
    public void showError(Throwable error) {
        // Only hides the dialog, so the user stays on the screen with their edits and can try
        // again.
        mProgressDialog.hide();
        ErrorUtil.showError(getActivity(), error);
    }

    private void showStartEndEqualError() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.validate_snooze_schedule_duplicate)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * True when the switch or either time differs from the stored value; for example, moving the
     * start from 07:30 to 08:00 makes the start check 28800 != 27000.
     */
    public boolean needSaveScheduleSnooze() {
        return (mScheduleSnoozePref.isChecked() != mPreferencesHelper.isScheduleSnoozeEnable()) ||
               mStartTimeSecond != mPreferencesHelper.getScheduleSnoozeStart() ||
               mEndTimeSecond != mPreferencesHelper.getScheduleSnoozeEnd();

    }

    public void setScheduleSnooze() {
        // The dialog stays up until the presenter answers through onSetScheduleSnoozeSuccess or
        // showError, or until the user cancels it.
        mProgressDialog.show();
        boolean scheduleSnooze = mScheduleSnoozePref.isChecked();
        mPresenter.setScheduleSnooze(scheduleSnooze, mStartTimeSecond, mEndTimeSecond);
    }
}
