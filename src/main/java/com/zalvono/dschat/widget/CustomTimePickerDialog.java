package com.zalvono.dschat.widget;

import android.app.Activity;
import android.app.TimePickerDialog;

/**
 * The time picker of the snooze schedule, drawn in the activity's own theme.
 */
public class CustomTimePickerDialog extends TimePickerDialog {
    public CustomTimePickerDialog(Activity activity, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(activity, listener, hourOfDay, minute, is24HourView);
    }
}
