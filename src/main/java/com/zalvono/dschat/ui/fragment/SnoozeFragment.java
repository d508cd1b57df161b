/*
 * Shows a dialog of fixed snooze durations, sends the chosen one to the presenter and, on success,
 * stores the end time and schedules a SnoozeJob. While a snooze is running, the dialog shows an
 * hours:minutes:seconds countdown and an off option, driven by a Handler that reposts itself every
 * second. A cancelable progress dialog covers the request, and cancelling it asks the presenter to
 * cancel the setSnooze call. Views are bound in onCreateDialog; onDestroyView detaches the
 * presenter, dismisses the progress dialog and drops pending countdown ticks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.job.SnoozeJob;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.SnoozeMvpView;
import com.zalvono.dschat.ui.presenter.SnoozePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class SnoozeFragment extends BaseDialogFragment implements SnoozeMvpView
{

    public interface Callbacks
    {
        void onDismiss();
    }

    private static final String TAG = "SnoozeFragment";
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject SnoozePresenter mPresenter;
    @Bind(R.id.twenty_mins) TextView mTwentyMinsView;
    @Bind(R.id.one_hour) TextView mOneHourView;
    @Bind(R.id.two_hours) TextView mTwoHoursView;
    @Bind(R.id.four_hours) TextView mFourHoursView;
    @Bind(R.id.eight_hours) TextView mEightHoursView;
    @Bind(R.id.twenty_four_hours) TextView mTwentyFourHoursView;
    @Bind(R.id.off) TextView mOffView;
    @Bind(R.id.remain) TextView mRemainView;
    private Callbacks mCallbacks;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;

    public static SnoozeFragment newInstance()
    {
        return new SnoozeFragment();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The parent fragment is assigned second, so it overrides the activity when both implement
        // Callbacks; with neither, dismissal is simply not reported.
        if (context instanceof Callbacks) mCallbacks = (Callbacks) context;
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof Callbacks)
            mCallbacks = (Callbacks) parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
        // This Handler runs every countdown tick on the thread that created it, which is why
        // onDestroyView clears its queue.
        mHandler = new Handler();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getContext(), R.layout.fragment_snooze, null);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        Locale locale = Locale.getDefault();
        // Labels come from format strings filled with a count, e.g. 20 in the minutes string and
        // 2, 4, 8 or 24 in the hours string.
        mTwentyMinsView.setText(String.format(locale, getString(R.string.minutes), 20));
        mOneHourView.setText(String.format(locale, getString(R.string.hour), 1));
        mTwoHoursView.setText(String.format(locale, getString(R.string.hours), 2));
        mFourHoursView.setText(String.format(locale, getString(R.string.hours), 4));
        mEightHoursView.setText(String.format(locale, getString(R.string.hours), 8));
        mTwentyFourHoursView.setText(String.format(locale, getString(R.string.hours), 24));

        // The stored snooze is an end time on the System.currentTimeMillis clock, so subtracting
        // now gives the time left; an end time already past gives zero or less and hides the
        // countdown.
        long snooze = mPreferencesHelper.getSnooze();
        long until = snooze - System.currentTimeMillis();
        invalidate(until);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The progress dialog is built once per fragment instance, and later onStart calls reuse
        // it.
        if (mProgressDialog != null) return;
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mPresenter.cancel("setSnooze");
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mPresenter.detachView();

        if (mProgressDialog != null) mProgressDialog.dismiss();
        ButterKnife.unbind(this);
        // Removing all callbacks stops the self-reposting countdown so it cannot touch unbound
        // views.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (mCallbacks != null)
        {
            mCallbacks.onDismiss();
        }
    }

    @OnClick({R.id.twenty_mins, R.id.one_hour, R.id.two_hours, R.id.four_hours, R.id.eight_hours, R.id.twenty_four_hours, R.id.off})
    public void onSnoozeClicked(View view)
    {
        // Durations are in milliseconds, e.g. two hours is 7,200,000; off sends 0, and so would
        // any id not listed in the switch.
        long duration = 0L;
        switch (view.getId())
        {
            case R.id.twenty_mins:
                duration = TimeUnit.MILLISECONDS.convert(20, TimeUnit.MINUTES);
                break;
            case R.id.one_hour:
                duration = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
                break;
            case R.id.two_hours:
                duration = TimeUnit.MILLISECONDS.convert(2, TimeUnit.HOURS);
                break;
            case R.id.four_hours:
                duration = TimeUnit.MILLISECONDS.convert(4, TimeUnit.HOURS);
                break;
            case R.id.eight_hours:
                duration = TimeUnit.MILLISECONDS.convert(8, TimeUnit.HOURS);
                break;
            case R.id.twenty_four_hours:
                duration = TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS);
                break;
            case R.id.off:
                duration = 0;
                break;
        }
        mPresenter.setSnooze(duration);
        // The progress dialog already exists here because onStart runs before any click can
        // arrive.
        mProgressDialog.show();
    }

    @Override
    public void setSuccess(long until, long offset)
    {
        // until is stored for the next countdown and offset goes to SnoozeJob.schedule; hide keeps
        // the progress dialog for reuse, while dismiss closes the snooze dialog.
        mPreferencesHelper.setSnooze(until);
        SnoozeJob.schedule(offset);
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void invalidateSnooze()
    {
        // Pending ticks are cleared first so only one countdown chain runs after the stored end
        // time changes.
        mHandler.removeCallbacksAndMessages(null);
        long until = mPreferencesHelper.getSnooze() - System.currentTimeMillis();
        invalidate(until);
    }

    @Override public void showEmpty()
    {
    }

    @Override
    public void showError(Throwable throwable)
    {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), throwable);
    }

    /**
     * Splits the remaining milliseconds into whole hours, minutes and seconds, each taken from the
     * remainder of the larger unit. For example, 3,723,500 ms gives 1 hour with 123,500 left, then
     * 2 minutes with 3,500 left, then 3 seconds, shown as 01:02:03.
     */
    private void invalidate(final long until)
    {

        if (until > 1000L)
        {
            long hours = TimeUnit.MILLISECONDS.toHours(until);
            long hoursLeft = until - TimeUnit.MILLISECONDS.convert(hours, TimeUnit.HOURS);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(hoursLeft);
            long minutesLeft = hoursLeft - TimeUnit.MILLISECONDS.convert(minutes, TimeUnit.MINUTES);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(minutesLeft);

            String left = getString(R.string.snooze_left) + " " + String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            mRemainView.setText(left);
            mRemainView.setVisibility(View.VISIBLE);
            mOffView.setVisibility(View.VISIBLE);
        }
        else
        {
            mRemainView.setVisibility(View.GONE);
            mOffView.setVisibility(View.GONE);
        }

        // The reschedule test uses >= while the display test uses >, so at exactly 1000 the
        // countdown is hidden, one more tick runs with 0, and then the chain stops. Each tick
        // subtracts 1000 from the previous value instead of rereading the clock.
        if (until >= 1000L)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    invalidate(until - 1000L);
                }
            }, 1000L);
        }
    }
}
