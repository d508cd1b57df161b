/*
 * Dialog screen for creating a vote in one channel: it collects a title, option names, an optional
 * attached file, three flags and an optional expiry, validates them, and passes them to a
 * presenter. onCreate reads the channel id and injects dependencies, and onCreateView binds views,
 * attaches the presenter and sets up the toolbar, spinners, default expiry and progress dialog.
 * User events update visibility and the expiry state held in the date, time and seconds fields.
 * The toolbar's create item runs createVote, which shows the progress dialog and calls the
 * presenter. The presenter answers through createVoteSuccess or showError, and onDestroyView
 * detaches the presenter before unbinding the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.mvpview.CreateVoteMvpView;
import com.zalvono.dschat.ui.presenter.CreateVotePresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class CreateVoteFragment extends BaseDialogFragment implements CreateVoteMvpView {

    private static final String TAG = CreateVoteFragment.class.getSimpleName();

    /**
     * Request code that onActivityResult matches to recognise the file picker started by
     * addAttachment.
     */
    private static final int REQUEST_FILE = 1234;

    @Inject
    VoteEmptyOptionAdapter mAdapter;

    @Inject
    CreateVotePresenter mPresenter;

    @Inject
    ApiManager mApiManager;

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Not bound by ButterKnife; it is looked up after the toolbar menu is inflated, and
     * afterInputChanged toggles it.
     */
    MenuItem mMenuCreate;

    @Bind(R.id.scroll_view)
    NestedScrollView mScrollView;

    @Bind(R.id.title_input_Layout)
    TextInputLayout mTitleInputLayout;

    @Bind(R.id.title)
    EditText mTitleText;

    @Bind(R.id.add_attachment_layout)
    View mAddAttachmentLayout;

    @Bind(R.id.attachment_layout)
    View mAttachmentLayout;

    @Bind(R.id.attachment)
    TextView mAttachment;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.allow_multiple_switch)
    SwitchCompat mMultipleChoiceSwitch;

    @Bind(R.id.anonymous_switch)
    SwitchCompat mAnonymousSwitch;

    @Bind(R.id.allow_add_switch)
    SwitchCompat mAllowAddSwitch;

    @Bind(R.id.expire_switch)
    SwitchCompat mWillExpireSwitch;

    @Bind(R.id.due_time_layout)
    LinearLayout mDueTimeLayout;

    @Bind(R.id.due_at_layout)
    View mDueAtLayout;

    @Bind(R.id.due_after_layout)
    View mDueAfterLayout;

    @Bind(R.id.due_time_type)
    Spinner mDueTypeSpinner;

    @Bind(R.id.due_after)
    Spinner mDueAfterSpinner;

    @Bind(R.id.due_date)
    TextView mDueDateTextView;

    @Bind(R.id.due_time)
    TextView mDueTimeTextView;

    @Bind(R.id.time_title)
    TextView mTimeTitleView;

    @Bind(R.id.time_bottom_line)
    View mTimeBottomView;

    private Callbacks mCallbacks;

    /**
     * Selected attachment; null means none, and it is passed to the presenter as it is.
     */
    private Uri mUri;

    private int mChannelId;

    /**
     * Absolute expiry date; month is zero-based as in Calendar, and initTime sets the defaults.
     */
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    private int mHourOfDay;
    private int mMinute;

    /**
     * Relative expiry delay in seconds, set by onDueAfterSelected; it stays 0 until a selection is
     * reported.
     */
    private int mAfterSecs;

    private ProgressDialog mProgressDialog;

    @SuppressWarnings("UnusedDeclaration")
    public interface Callbacks {

    }

    /**
     * The channel id goes into the arguments Bundle so it survives fragment recreation; onCreate
     * reads it back, and without arguments mChannelId stays 0.
     */
    public static CreateVoteFragment newInstance(int channelId) {
        CreateVoteFragment fragment = new CreateVoteFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    public CreateVoteFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle args = getArguments();
        if (null != args) {
            mChannelId = args.getInt("channelId");
        }

        // Injection must precede onCreateView, which uses mAdapter, mPresenter and
        // mPreferencesHelper.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_create_vote, container, false);
        // Binding comes before attachView and before any field access below, since the presenter
        // may call back into these views.
        ButterKnife.bind(this, root);

        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View root = view.getRootView();
                // Sends a full back key press (down, then up) through the root view, so the
                // toolbar's navigation arrow behaves like the hardware back key.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_create_vote);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.create) {
                    createVote();
                }
                // Returns true for every item, so the toolbar treats all menu clicks as handled.
                return true;
            }
        });

        mTimeTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mTimeBottomView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        mMenuCreate = mToolbar.getMenu().findItem(R.id.create);
        // Disabled until afterInputChanged sees a title that is not blank.
        mMenuCreate.setEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // start with two empty options
        mAdapter.addEmptyOption();
        mAdapter.addEmptyOption();

        // Position 0 of this array means relative expiry and position 1 means a fixed date and
        // time, as read by onDueTimeTypeSelected and getExpireTime.
        String[] types = getContext().getResources().getStringArray(R.array.time_type);
        ArrayAdapter<String> timeTypeAdapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, types);
        mDueTypeSpinner.setAdapter(timeTypeAdapter);

        Locale locale = Locale.getDefault();
        // The seven labels must stay in the same order as the cases in onDueAfterSelected; for
        // example, position 2 is labelled 1 hour and maps to 3600 seconds.
        String[] afterTypes = new String[]{
            String.format(locale, getString(R.string.minutes), 10),
            String.format(locale, getString(R.string.minutes), 20),
            String.format(locale, getString(R.string.hour), 1),
            String.format(locale, getString(R.string.hour), 2),
            String.format(locale, getString(R.string.hour), 4),
            String.format(locale, getString(R.string.hour), 8),
            String.format(locale, getString(R.string.hour), 24)
        };
        ArrayAdapter<String> afterTypeAdapter = new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, afterTypes);
        mDueAfterSpinner.setAdapter(afterTypeAdapter);

        // Runs after the spinners get their adapters, because updateDateText calls getExpireTime,
        // which reads mDueTypeSpinner's selected position.
        initTime();

        mProgressDialog = new ProgressDialog(getContext());
        // The user can cancel with back but not by touching outside; cancelling dismisses the
        // whole fragment rather than just the spinner.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismiss();
            }
        });

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard that the title or option fields may have left open.
        KeyboardUtil.hideKeyboard(getActivity());

        // Detached before unbinding, so later presenter callbacks do not reach views that are
        // about to be cleared.
        mPresenter.detachView();

        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns early and leaves any earlier attachment in place.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only a file result that carries a URI replaces mUri and swaps the add layout for the
        // attachment layout.
        if (requestCode == REQUEST_FILE && data.getData() != null) {
            mUri = data.getData();

            mAddAttachmentLayout.setVisibility(View.GONE);
            mAttachmentLayout.setVisibility(View.VISIBLE);
            parseUri();
        }
    }

    /**
     * Queries only the display-name column; if the cursor is null or empty, mAttachment keeps its
     * previous text.
     */
    private void parseUri() {
        ContentResolver contentResolver = getContext().getContentResolver();
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        Cursor cursor = contentResolver.query(mUri, projection, null, null, null);
       
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                mAttachment.setText(displayName);
            }
            cursor.close();
        }
    }

    @OnTextChanged(value = R.id.title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable text) {
        // single line
        if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
            // Deleting here fires this handler again with shorter text, e.g. "Lunch\n" becomes
            // "Lunch", and the second call finds no trailing newline.
            text.delete(text.length() - 1, text.length());
        }

        // Trimmed so a whitespace-only title counts as empty; it shows the error and keeps create
        // disabled.
        String title = text.toString().trim();
        boolean enable = title.length() != 0;
        if (!enable) {
            mTitleInputLayout.setError(getString(R.string.error_empty_message));
        } else {
            mTitleInputLayout.setError(null);
        }

        mMenuCreate.setEnabled(enable);
    }

    @OnClick(R.id.add_attachment_layout)
    void addAttachment() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE);
    }

    @OnClick(R.id.remove_attachment)
    void removeAttachment() {
        // Clearing mUri is what removes the file from createVote; the old name stays in
        // mAttachment but is hidden.
        mUri = null;

        mAddAttachmentLayout.setVisibility(View.VISIBLE);
        mAttachmentLayout.setVisibility(View.GONE);
    }

    @OnClick(R.id.add_option)
    void addOption() {
        mAdapter.addEmptyOption(true);
    }

    @OnCheckedChanged(R.id.expire_switch)
    void onExpireChange() {
        if (mWillExpireSwitch.isChecked()) {
            mDueTimeLayout.setVisibility(View.VISIBLE);
            // Posted so the scroll runs after layout has measured the newly visible due-time
            // section; scrolling right away would use the old content height.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        } else {
            mDueTimeLayout.setVisibility(View.GONE);
        }
    }

    @OnItemSelected(R.id.due_time_type)
    void onDueTimeTypeSelected(AdapterView<?> parent, int position) {
        // Positions other than 0 and 1 change nothing. Case 1 refreshes the date label because
        // getExpireTime only uses the picked date in that branch.
        switch (position) {
            case 0:
                mDueAfterLayout.setVisibility(View.VISIBLE);
                mDueAtLayout.setVisibility(View.GONE);
                break;
            case 1:
                mDueAfterLayout.setVisibility(View.GONE);
                mDueAtLayout.setVisibility(View.VISIBLE);
                updateDateText();
                break;
        }
    }

    @OnItemSelected(R.id.due_after)
    void onDueAfterSelected(int position) {
        // Maps the spinner position to seconds, e.g. position 3 gives 60 * 60 * 2 = 7200; any
        // other position leaves mAfterSecs unchanged.
        switch (position) {
            case 0:
                mAfterSecs = 10 * 60; // 10 minutes
                break;
            case 1:
                mAfterSecs = 20 * 60;
                break;
            case 2:
                mAfterSecs = 60 * 60; // 1 hour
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

    @OnClick(R.id.due_date)
    void onDueDateClick() {
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDayOfMonth = dayOfMonth;

                updateDateText();
            }
        }, mYear, mMonth, mDayOfMonth);
        // Days before today cannot be picked, but a past time on today can still be chosen;
        // createVote rejects it later.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @OnClick(R.id.due_time)
    void onDueTimeClick() {
        // The last argument opens the picker in 24-hour mode, matching the HH:mm label from
        // updateTimeText.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                mHourOfDay = hourOfDay;
                mMinute = minute;

                updateTimeText();
            }
        }, mHourOfDay, mMinute, true);
        timePickerDialog.show();
    }

    @Override
    public void createVoteSuccess() {
        // The progress dialog is hidden here; it is fully dismissed in onDestroyView.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void showError(Throwable t) {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), t);
    }

    private void initTime() {
        // Default is tomorrow at 12:00 local time; for example, a call at 15:40 gives the next day
        // at 12:00. Seconds are left as they are here, but getExpireTime zeroes them.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DATE);

        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        // The date label comes from getExpireTime, so it reflects mYear, mMonth and mDayOfMonth
        // only while spinner position 1 is selected.
        updateDateText();
        updateTimeText();
    }

    private void updateDateText() {
        String date = TimeUtil.getDate(getContext(), getExpireTime());
        mDueDateTextView.setText(date);
    }

    private void updateTimeText() {
        // Zero-padded, e.g. hour 9 and minute 5 give "09:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d", mHourOfDay, mMinute);
        mDueTimeTextView.setText(time);
    }

    /**
     * Returns epoch milliseconds: position 1 builds a local date and time from the picked fields
     * with seconds zeroed, position 0 gives now plus mAfterSecs plus the stored time difference,
     * and any other position gives 0. For example, with mAfterSecs 3600 and a time difference of
     * 0, the result is now + 3,600,000 ms.
     */
    private long getExpireTime() {
        int type = mDueTypeSpinner.getSelectedItemPosition();
        long result = 0;
        Calendar calendar = Calendar.getInstance();
        switch (type) {
            case 1:
                // at
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DAY_OF_MONTH, mDayOfMonth);

                calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                result = calendar.getTimeInMillis();
                break;
            case 0:
                // after
                calendar.add(Calendar.SECOND, mAfterSecs);
                long timeDiff = mPreferencesHelper.getTimeDiff();
                result = calendar.getTimeInMillis() + timeDiff;
                break;
        }
        return result;
    }

    private void createVote() {
        String title = mTitleText.getText().toString().trim();

        boolean hasError = false;
        // check empty title
        if (TextUtils.isEmpty(title)) {
            mTitleInputLayout.setError(getString(R.string.error_empty_message));
            hasError = true;
        }

        // check choice
        List<String> names = mAdapter.getNames();
        // Holds trimmed names already seen; a repeat only sets hasError, and unlike an empty name
        // it sends no payload to the adapter.
        Set<String> nextName = new HashSet<>();
        for (int i = 0; i < names.size(); ++i) {
            String name = names.get(i).trim();
            if (TextUtils.isEmpty(name)) {
                // The "empty" flag travels as a notifyItemChanged payload, so only that row is
                // re-bound with the flag.
                Bundle payload = new Bundle();
                payload.putBoolean("empty", true);
                mAdapter.notifyItemChanged(i, payload);
                hasError = true;
            } else {
                if (nextName.contains(name)) {
                    hasError = true;
                    continue;
                }
                nextName.add(name);
            }
        }

        // has error
        if (hasError) {
            return;
        }

        List<VoteChoice> choices = new ArrayList<>();
        // The names are trimmed again and keep the adapter's order, so the choices match the rows
        // on screen.
        for (String title1 : names) {
            VoteChoice voteChoice = new VoteChoice.Builder()
                .text(title1.trim())
                .build();
            choices.add(voteChoice);
        }

        // Stays 0 when the expire switch is off.
        long expireAt = 0;

        if (mWillExpireSwitch.isChecked()) {
            expireAt = getExpireTime();

            // Compared with the device clock; a fixed date and time that is not strictly in the
            // future shows a dialog and stops.
            if (expireAt <= System.currentTimeMillis()) {
                new AlertDialog.Builder(getContext())
                    .setMessage(R.string.time_must_in_future)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
                return;
            }
        }

        VoteOptions options = new VoteOptions.Builder()
            .addOption(mAllowAddSwitch.isChecked())
            .anonymous(mAnonymousSwitch.isChecked())
            .multiple(mMultipleChoiceSwitch.isChecked())
            .expireAt(expireAt)
            .build();

        // Hidden again by createVoteSuccess or showError.
        mProgressDialog.show();

        // mUri may be null when no file is attached.
        mPresenter.createVote(mChannelId, title, choices, options, getContext(), mUri);
    }
}
