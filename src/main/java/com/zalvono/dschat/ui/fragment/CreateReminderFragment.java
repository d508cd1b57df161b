/*
 * Shows a dialog for creating, editing or deleting the reminder on one post, with the time given
 * either as a delay from now or as an exact date and time. On each resume it asks the presenter
 * for the post's current reminder time and shows a progress dialog. onGetRemindAt then fills the
 * date, time, mode spinner and delete button from that value, where zero means there is no
 * reminder yet. The OK button builds the target time in setReminder and sends it to the presenter
 * only when it lies in the future. The neutral button asks for confirmation before the presenter
 * deletes. Presenter results come back through the view methods, which hide the progress dialog,
 * close the fragment and notify the host through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.CreateReminderMvpView;
import com.zalvono.dschat.ui.presenter.CreateReminderPresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

public class CreateReminderFragment extends BaseDialogFragment implements CreateReminderMvpView {

    private static final String TAG = CreateReminderFragment.class.getSimpleName();
    /**
     * Positions in the due-type spinner. The order of the time_type string array must match them,
     * because setReminder, onDueTypeSelected and initDueTypeAdapter all switch on these positions.
     */
    private static final int POS_AFTER = 0;
    private static final int POS_AT = 1;

    @Inject
    CreateReminderPresenter mPresenter;

    @Inject
    PreferencesHelper mPreferenceHelper;

    @Bind(R.id.title)
    TextView mTitleTextView;

    @Bind(R.id.due_after_layout)
    View mDueAfterLayout;

    @Bind(R.id.due_at_layout)
    View mDueAtLayout;

    @Bind(R.id.due_after)
    Spinner mDueAfterSpinner;

    @Bind(R.id.due_date)
    TextView mDueDateTextView;

    @Bind(R.id.due_time)
    TextView mDueTimeTextView;

    @Bind(R.id.due_time_type)
    Spinner mDueTypeSpinner;

    private ProgressDialog mProgressDialog;
    /**
     * Host that is told about a save or a delete. It is taken from the parent fragment if that
     * implements Callbacks, otherwise from the attached context, and it may stay null.
     */
    private Callbacks mCallbacks;
    /**
     * Id of the post the reminder belongs to, read from the "postId" argument. It stays 0 when no
     * arguments were set.
     */
    private long mPostId;
    /**
     * Neutral button of the dialog. It exists only once the dialog is shown and is null before
     * that, which is why updateButtonDelete checks it.
     */
    private Button mButtonDelete;

    /**
     * Mutable variables
     */
    private int mAfterSecs;
    /**
     * Fields for the exact-time mode. mMonth is zero-based as in Calendar, so updateDateText adds
     * one for display, and the pickers read and write these fields directly.
     */
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;
    /**
     * Reminder time loaded from the presenter, in epoch milliseconds. 0 means the post has no
     * reminder yet, which selects the delay mode and hides the delete button.
     */
    private long mRemindAt;

    public CreateReminderFragment() {
    }

    /**
     * Stores the post id in the arguments so that it survives when the fragment is re-created.
     */
    public static CreateReminderFragment newInstance(long postId) {
        CreateReminderFragment fragment = new CreateReminderFragment();

        Bundle args = new Bundle();
        args.putLong("postId", postId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        // The parent fragment is checked second, so it wins over the activity when both implement
        // Callbacks.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come before any use of mPresenter or mPreferenceHelper.
        getFragmentComponent().inject(this);

        final Bundle args = getArguments();
        if (args != null) {
            mPostId = args.getLong("postId");
        }

        // Created once here, then shown in onResume while the reminder loads. The back key can
        // cancel it, but a touch outside cannot.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_create_reminder, null);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        // The title stays hidden until onGetRemindAt knows whether this is a create or an edit.
        mTitleTextView.setVisibility(View.INVISIBLE);

        String[] dueTypeList = getContext().getResources().getStringArray(R.array.time_type);
        mDueTypeSpinner.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, dueTypeList));

        Locale locale = Locale.getDefault();
        // The order of these labels must match the positions handled in onDueAfterSelected: index
        // 0 is 10 minutes and index 6 is 24 hours.
        String[] afterList = new String[]{
                String.format(locale, getString(R.string.minutes), 10),
                String.format(locale, getString(R.string.minutes), 20),
                String.format(locale, getString(R.string.hour), 1),
                String.format(locale, getString(R.string.hour), 2),
                String.format(locale, getString(R.string.hour), 4),
                String.format(locale, getString(R.string.hour), 8),
                String.format(locale, getString(R.string.hour), 24)
        };
        mDueAfterSpinner.setAdapter(new ArrayAdapter<String>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, afterList));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.str_ok, null) // listener to override later
                .setNegativeButton(R.string.str_cancel, null)
                .setNeutralButton(R.string.delete, null)
                .create();
        // Dialog buttons exist only after the dialog is shown, so their listeners are attached
        // here. initDueTypeAdapter and updateButtonDelete run again here because onGetRemindAt may
        // already have run while mButtonDelete was still null.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;

                // We override listener in this way to avoid dialog auto dismissed
                Button buttonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                buttonOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog stays open until onSetReminderSuccess dismisses it.
                        setReminder();
                    }
                });

                // Change text color for deleting
                mButtonDelete = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                mButtonDelete.setTextColor(Color.RED);
                mButtonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteReminder();
                    }
                });

                initDueTypeAdapter();
                updateButtonDelete();
            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sets the editable date and time fields from a loaded reminder time, or for a new reminder
     * from tomorrow at 12:00 local time. It then refreshes the mode spinner, the delete button and
     * both labels.
     */
    private void initTime(long remindAt) {
        mRemindAt = remindAt;

        Calendar calendar = Calendar.getInstance();
        if (mRemindAt == 0) {
            // Default remindAt
            calendar.add(Calendar.DATE, 1);
            // For example, on the 31st of a month at 18:40 this gives the 1st of the next month at
            // 12:00.
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
        } else {
            // Edit mode
            calendar.setTimeInMillis(remindAt);
        }

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        initDueTypeAdapter();
        updateButtonDelete();
        updateDateText();
        updateTimeText();
    }

    private void initDueTypeAdapter() {
        if (mDueTypeSpinner != null) {
            // Changing the selection fires the spinner's listener, and onDueTypeSelected then
            // swaps the visible layout.
            mDueTypeSpinner.setSelection(mRemindAt == 0 ? POS_AFTER : POS_AT);
        }
    }

    private void updateButtonDelete() {
        if (mButtonDelete != null) {
            mButtonDelete.setVisibility(mRemindAt == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void updateDateText() {
        // For example, mMonth 0 with day 5 is shown with month 01 and day 05.
        String strDate = String.format(Locale.getDefault(), "%d-%02d-%02d", mYear, mMonth + 1, mDayOfMonth);
        mDueDateTextView.setText(strDate);
    }

    private void updateTimeText() {
        // 24-hour format with zero padding, so hour 9 and minute 5 give 09:05.
        String strTime = String.format(Locale.getDefault(), "%02d:%02d", mHourOfDay, mMinute);
        mDueTimeTextView.setText(strTime);
    }

    /**
     * Builds the target time from the selected mode. If that time is not later than the device
     * clock, an alert is shown and the dialog stays open; otherwise the time goes to the
     * presenter.
     */
    private void setReminder() {
        int posDueType = mDueTypeSpinner.getSelectedItemPosition();

        long timeInMillis = 0;
        Calendar calendar = Calendar.getInstance();
        switch (posDueType) {
            case POS_AFTER:
                // Current system time + mAfterSecs + time diff
                calendar.add(Calendar.SECOND, mAfterSecs);
                // Example: with mAfterSecs 600 and a stored difference of 2000 ms, the result is
                // now plus 602000 ms.
                long timeDiff = mPreferenceHelper.getTimeDiff();
                timeInMillis = calendar.getTimeInMillis() + timeDiff;
                break;

            case POS_AT:
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                calendar.set(Calendar.MINUTE, mMinute);
                // SECOND is not set, so it keeps the current clock's seconds; only the
                // milliseconds are cleared.
                calendar.set(Calendar.MILLISECOND, 0);
                timeInMillis = calendar.getTimeInMillis();
                break;
        }

        // A time exactly equal to now also counts as past.
        if (timeInMillis <= System.currentTimeMillis()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.time_must_in_future)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        } else {
            mPresenter.setReminder(mPostId, timeInMillis);
        }
    }

    /**
     * Asks for confirmation first. The presenter's result arrives in onDeleteReminder or in
     * showError.
     */
    private void deleteReminder() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_reminder_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteReminder(mPostId);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    @OnItemSelected(value = R.id.due_time_type, callback = OnItemSelected.Callback.ITEM_SELECTED)
    void onDueTypeSelected(AdapterView<?> adapterView, int pos) {
        // Shows only the layout for the chosen mode. Any other position leaves both layouts
        // unchanged.
        switch (pos) {
            case POS_AFTER:
                mDueAfterLayout.setVisibility(View.VISIBLE);
                mDueAtLayout.setVisibility(View.GONE);
                break;
            case POS_AT:
                mDueAfterLayout.setVisibility(View.GONE);
                mDueAtLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @OnItemSelected(value = R.id.due_after, callback = OnItemSelected.Callback.ITEM_SELECTED)
    void onDueAfterSelected(int pos) {
        // Maps the delay spinner position to seconds; for example, position 3 gives 7200. For any
        // other position mAfterSecs keeps its previous value, and it is 0 until the first
        // selection.
        switch (pos) {
            case 0:
                mAfterSecs = 60 * 10;
                break;
            case 1:
                mAfterSecs = 60 * 20;
                break;
            case 2:
                mAfterSecs = 60 * 60;
                break;
            case 3:
                mAfterSecs = 60 * 60 * 2;
                break;
            case 4:
                mAfterSecs = 60 * 60 * 4;
                break;
            case 5:
                mAfterSecs = 60 * 60 * 8;
                break;
            case 6:
                mAfterSecs = 60 * 60 * 24;
                break;
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.due_date)
    void onDueDateClick() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        mYear = year;
                        mMonth = month;
                        mDayOfMonth = dayOfMonth;
                        updateDateText();
                    }
                }, mYear, mMonth, mDayOfMonth);
        // Past days cannot be picked. An earlier time on today's date can still be chosen in the
        // time picker and is then rejected in setReminder.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        dialog.show();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.due_time)
    void onDueTimeClick() {
        // The true argument selects the 24-hour clock, which matches the label format in
        // updateTimeText.
        TimePickerDialog dialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mHourOfDay = hourOfDay;
                        mMinute = minute;
                        updateTimeText();
                    }
                },
                mHourOfDay, mMinute, true);
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment reloads the reminder, and initTime
        // overwrites any date or time picked but not yet saved.
        mPresenter.getReminder(mPostId);
        mProgressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached and the views unbound here; onCreateDialog binds and attaches
        // them again if the dialog is rebuilt.
        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public void onGetRemindAt(long remindAt) {
        // Called after getReminder. A remindAt of zero means no reminder exists yet.
        initTime(remindAt);

        if (remindAt == 0) {
            mTitleTextView.setText(R.string.title_create_reminder);
        } else {
            mTitleTextView.setText(R.string.title_edit_reminder);
        }

        mTitleTextView.setVisibility(View.VISIBLE);

        // Loading is finished, so the progress dialog shown in onResume is closed.
        mProgressDialog.dismiss();
    }

    @Override
    public void onSetReminderSuccess() {
        mProgressDialog.hide();
        dismiss();

        // mCallbacks may be null, and in that case nothing is reported.
        if (mCallbacks != null) {
            mCallbacks.onReminderCreated();
        }
    }

    @Override
    public void onDeleteReminder(Post post) {
        // Delete results for other posts are ignored, so only a result for this fragment's post
        // closes the dialog.
        if (post.postId() != mPostId) {
            return;
        }

        mProgressDialog.hide();

        if (mCallbacks != null) {
            mCallbacks.onReminderDelete(mPostId);
        }

        dismiss();
    }

    @Override
    public void showError(Throwable t) {
        // Only the progress dialog is hidden; the reminder dialog stays open so the user can try
        // again.
        mProgressDialog.hide();

        ErrorUtil.showError(getContext(), t);
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // commitAllowingStateLoss lets the removal happen even after the host's state has been
        // saved, where a plain commit would throw.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /**
     * Implemented by the parent fragment or the activity to learn that a reminder was saved or
     * removed.
     */
    public interface Callbacks {
        void onReminderCreated();

        void onReminderDelete(long postId);
    }
}
