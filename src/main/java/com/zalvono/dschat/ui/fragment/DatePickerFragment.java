/*
 * Shows a date picker as a dialog fragment and reports the chosen day to its parent fragment as a
 * timestamp at the start or the end of that day. newInstance packs the mode, initial time and
 * optional bounds into arguments, and onCreate reads them back. onCreateDialog opens the picker on
 * the initial day with the bounds applied, and onDateSet turns the picked day into milliseconds
 * for Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = DatePickerFragment.class.getSimpleName();

    private static final String ARG_WHEN = "when";
    private static final String ARG_TIME = "time";
    private static final String ARG_MAX = "max";
    private static final String ARG_MIN = "min";

    /**
     * AFTER reports 00:00:00 of the picked day and BEFORE reports 23:59:59, so the value works as
     * a lower or an upper bound.
     */
    public static final int AFTER = 0;
    public static final int BEFORE = 1;

    private int mWhen;
    private long mTimeInMillis;
    private long mMaxTimeInMillis;
    private long mMinTimeInMillis;
    private Callbacks mCallbacks;
    /**
     * Guards onDateSet so that the listener reports at most once per fragment instance.
     */
    private boolean isDateSelected;

    public static DatePickerFragment newInstance(int when, long time, long max, long min) {
        DatePickerFragment fragment = new DatePickerFragment();

        // A time of 0 means no initial time, so midnight of today in local time is used instead.
        if (time == 0) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            GregorianCalendar date = new GregorianCalendar(year, month, day);
            time = date.getTimeInMillis();
        }

        Bundle args = new Bundle();
        args.putInt(ARG_WHEN, when);
        args.putLong(ARG_TIME, time);
        args.putLong(ARG_MAX, max);
        args.putLong(ARG_MIN, min);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parentFragment = getParentFragment();
        // Only a parent fragment can receive the result. When an activity hosts this fragment
        // directly, mCallbacks stays null and onDateSet reports nothing.
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            mWhen = args.getInt(ARG_WHEN);
            mTimeInMillis = args.getLong(ARG_TIME);
            mMaxTimeInMillis = args.getLong(ARG_MAX);
            mMinTimeInMillis = args.getLong(ARG_MIN);
        }

        isDateSelected = false;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mTimeInMillis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        GregorianCalendar date = new GregorianCalendar(year, month, day);
        int y = date.get(Calendar.YEAR);
        int m = date.get(Calendar.MONTH);
        int d = date.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, y, m, d);

        // Set date limit
        DatePicker datePicker = dialog.getDatePicker();
        // A bound of zero or less means that side has no limit.
        if (mMaxTimeInMillis > 0) {
            datePicker.setMaxDate(mMaxTimeInMillis);
        }
        if (mMinTimeInMillis > 0) {
            datePicker.setMinDate(mMinTimeInMillis);
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (isDateSelected) {
            return;
        }

        isDateSelected = true;

        if (mCallbacks == null) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        switch (mWhen) {
            case AFTER:
                // The six-argument Calendar.set leaves MILLISECOND at the current clock's value,
                // so BEFORE gives 23:59:59 plus up to 999 ms.
                calendar.set(year, month, day, 0, 0, 0);
                break;
            case BEFORE:
                calendar.set(year, month, day, 23, 59, 59);
                break;
        }

        mCallbacks.onDateChanged(mWhen, calendar.getTimeInMillis());
    }

    public interface Callbacks {
        void onDateChanged(int when, long timeInMillis);
    }
}
