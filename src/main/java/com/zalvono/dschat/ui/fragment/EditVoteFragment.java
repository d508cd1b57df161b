/*
 * Dialog-style screen for changing an existing vote post. It reads the channel and post ids from
 * its arguments, asks the presenter for the post on every resume, and fills the title, option
 * rows, switches and expiry controls when showPost receives it. If any choice already has votes,
 * the title, the options and the anonymous and multiple switches are locked. The save menu item
 * runs editVote, which checks the title and options, builds the choices and options, turns a delay
 * or a picked date and time into an absolute expiry, and hands everything to the presenter.
 * editVoteSuccess or showError then hide the progress dialog that each request shows.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.adapter.VoteEmptyOptionAdapter;
import com.zalvono.dschat.ui.mvpview.EditVoteMvpView;
import com.zalvono.dschat.ui.presenter.EditVotePresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

/**
 * Fragment for editing vote.
 */
public class EditVoteFragment extends BaseDialogFragment
        implements EditVoteMvpView {
    private static final String TAG = EditVoteFragment.class.getSimpleName();

    /**
     * Read from the arguments in onCreate; mPostId picks the post observed in onResume, and both
     * ids are sent with the edit.
     */
    private int mChannelId;
    private long mPostId;

    /**
     * Vote carried by the loaded post; showPost reads its choices and options from here.
     */
    private Vote mVote;

    /**
     * Expiry picker state shared by the pickers, initTime, the text updaters and getExpireTime;
     * mMonth is zero-based as Calendar uses it.
     */
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;
    /**
     * Delay in seconds picked in the due-after spinner; it stays 0 until onDueAfterSelected runs,
     * and getExpireTime adds it to the current time.
     */
    private int mAfterSecs;

    /**
     * Filled by the inject call in onCreate, so none of these can be used before that call.
     */
    @Inject ApiManager mApiManager;
    @Inject EditVotePresenter mPresenter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject VoteEmptyOptionAdapter mAdapter;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.scroll_view) NestedScrollView mScrollView;
    @Bind(R.id.title_input_Layout) TextInputLayout mTitleInputLayout;
    @Bind(R.id.title) EditText mTitleText;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.add_option) TextView mAddOptionView;
    @Bind(R.id.vote_options_content_layout) LinearLayout mVoteOptionContentLayout;

    @Bind(R.id.allow_multiple_switch) SwitchCompat mMultipleChoiceSwitch;
    @Bind(R.id.anonymous_switch) SwitchCompat mAnonymousSwitch;
    @Bind(R.id.allow_add_switch) SwitchCompat mAllowAddSwitch;

    @Bind(R.id.expire_switch) SwitchCompat mWillExpireSwitch;
    @Bind(R.id.due_time_layout) LinearLayout mDueTimeLayout;
    @Bind(R.id.due_at_layout) View mDueAtLayout;
    @Bind(R.id.due_after_layout) View mDueAfterLayout;
    @Bind(R.id.due_time_type) Spinner mDueTypeSpinner;
    @Bind(R.id.due_after) Spinner mDueAfterSpinner;
    @Bind(R.id.due_date) TextView mDueDateTextView;
    @Bind(R.id.due_time) TextView mDueTimeTextView;
    @Bind(R.id.time_title) TextView mTimeTitleView;
    @Bind(R.id.time_bottom_line) View mTimeBottomView;

    /**
     * Save action from the toolbar menu; disabled in onCreateView and afterwards enabled or
     * disabled by afterInputChanged.
     */
    MenuItem mMenuSave;
    private ProgressDialog mProgressDialog;
    private Callbacks mCallbacks;

    /**
     * True only when the loaded choices' vote counts add up to zero; showPost uses it to pick
     * which controls stay enabled, and editVote passes it to the presenter.
     */
    private boolean mEditable;

    /**
     * Callbacks for the hosting activity.
     */
    public interface Callbacks {}

    /**
     * The ids go through the arguments Bundle so they survive fragment recreation; the keys must
     * match the ones onCreate reads.
     */
    public static EditVoteFragment newInstance(int channelId, long postId) {
        EditVoteFragment fragment = new EditVoteFragment();

        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style has to be set before the dialog is created, which is why it is set here and
        // not when the view is built.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();

        // Without arguments both ids stay 0.
        if (args != null) {
            mChannelId = args.getInt("channelId");
            mPostId = args.getLong("postId");
        }

        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_vote, container, false);
        // Binding must come first, since every later step uses the bound views.
        ButterKnife.bind(this, view);

        // The view is attached here, before onResume asks the presenter for the post, so results
        // have somewhere to go.
        mPresenter.attachView(this);

        // Back navigation sends a key-down and a key-up BACK event to the root view, so it is
        // handled the same way as the device Back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View rootView = view.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_edit_vote);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.save) {
                    editVote();
                }

                // Returning true marks every item click as handled, not only clicks on save.
                return true;
            }
        });

        mTimeTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mTimeBottomView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // Save starts disabled; setting the title in showPost fires afterInputChanged, which
        // enables it when the title is not blank.
        mMenuSave = mToolbar.getMenu().findItem(R.id.save);
        mMenuSave.setEnabled(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // Position 0 of this array must mean "after a delay" and position 1 "at a fixed time",
        // because onDueTimeTypeSelected and getExpireTime both switch on those positions.
        String[] timeType = getContext().getResources().getStringArray(R.array.time_type);
        mDueTypeSpinner.setAdapter(new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, timeType));

        Locale locale = Locale.getDefault();
        // These seven labels must stay in the same order as the cases in onDueAfterSelected, which
        // map positions 0 to 6 to 600 through 86400 seconds.
        String[] afters = new String[] {
                String.format(locale, getString(R.string.minutes), 10),
                String.format(locale, getString(R.string.minutes), 20),
                String.format(locale, getString(R.string.hour), 1),
                String.format(locale, getString(R.string.hour), 2),
                String.format(locale, getString(R.string.hour), 4),
                String.format(locale, getString(R.string.hour), 8),
                String.format(locale, getString(R.string.hour), 24),
        };
        mDueAfterSpinner.setAdapter(new ArrayAdapter<>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, afters));

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        // The cancel handler is empty, so Back only closes the progress dialog.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: the post is loaded again and showPost refills the whole form,
        // replacing any changes not yet saved.
        mProgressDialog.show();
        mPresenter.observePost(mPostId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is detached before the views are unbound, so no later result reaches views
        // that are already cleared.
        mPresenter.detachView();

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        ButterKnife.unbind(this);
    }

    /**
     * Runs after each title change, including the setText in showPost. Deleting the trailing
     * newline changes the text, so this method runs once more, nested, with the newline gone; the
     * outer call then repeats the same blank check.
     */
    @OnTextChanged(value = R.id.title, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable editable) {
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            // Remove the trailing '\n'
            editable.delete(editable.length() - 1, editable.length());
        }

        boolean valid = true;

        // Text made only of spaces, such as "  ", trims to length 0 and counts as empty.
        if (editable.toString().trim().length() == 0) {
            valid = false;
            mTitleInputLayout.setError(getString(R.string.error_empty_message));
        } else {
            mTitleInputLayout.setError(null);
        }

        mMenuSave.setEnabled(valid);
    }

    @OnClick(R.id.add_option)
    void addOption() {
        // Adds a blank option row to the adapter; editVote later rejects it if it is still empty
        // when saving.
        mAdapter.addEmptyOption(true);
    }

    @OnCheckedChanged(R.id.expire_switch)
    void onExpireChange() {
        if (mWillExpireSwitch.isChecked()) {
            mDueTimeLayout.setVisibility(View.VISIBLE);
            // The scroll is posted so it runs after the newly visible layout has been measured;
            // scrolling right away would use the old content height.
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
        // Position 0 shows the delay controls and position 1 the date and time controls; any other
        // position changes nothing.
        switch (position) {
            case 0:
                mDueAfterLayout.setVisibility(View.VISIBLE);
                mDueAtLayout.setVisibility(View.GONE);
                break;
            case 1:
                mDueAfterLayout.setVisibility(View.GONE);
                mDueAtLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @OnItemSelected(R.id.due_after)
    void onDueAfterSelected(int position) {
        // For example, position 3 sets 2 * 60 * 60 = 7200 seconds; any position outside 0 to 6
        // keeps the previous value.
        switch (position) {
            case 0:
                mAfterSecs = 10 * 60;
                break;
            case 1:
                mAfterSecs = 20 * 60;
                break;
            case 2:
                mAfterSecs = 60 * 60;
                break;
            case 3:
                mAfterSecs = 2 * 60 * 60;
                break;
            case 4:
                mAfterSecs = 4 * 60 * 60;
                break;
            case 5:
                mAfterSecs = 8 * 60 * 60;
                break;
            case 6:
                mAfterSecs = 24 * 60 * 60;
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.due_date)
    void onDueDateClick() {
        // The picker opens at the stored date, and choosing a date updates the fields and the date
        // text.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker,
                                          int year,
                                          int month,
                                          int dayOfMonth) {
                        mYear = year;
                        mMonth = month;
                        mDayOfMonth = dayOfMonth;

                        updateDateText();
                    }
                },
                mYear,
                mMonth,
                mDayOfMonth);

        // Dates before today cannot be picked; the time picker has no such limit, which is why
        // editVote checks the final time again.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    @OnClick(R.id.due_time)
    void onDueTimeClick() {
        // The final true argument makes the time picker use a 24-hour clock, matching the
        // %02d:%02d text.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        mHourOfDay = hourOfDay;
                        mMinute = minute;

                        updateTimeText();
                    }
                },
                mHourOfDay,
                mMinute,
                true);

        timePickerDialog.show();
    }

    @Override
    public void showPost(Post post) {
        // hide keeps the dialog so onResume and editVote can show it again; onDestroyView
        // dismisses it.
        mProgressDialog.hide();

        mVote = post.prop().vote();
        // Clearing first keeps a repeated load, such as on the next resume, from adding the same
        // options twice.
        mAdapter.clear();

        int totalCount = 0;

        // Vote counts are added up to decide whether editing is allowed: counts 0, 0, 0 give 0 and
        // keep everything editable, while 2, 0 give 2 and lock the choices.
        for (VoteChoice choice : mVote.voteChoices()) {
            totalCount += choice.count();
            mAdapter.addOption(choice.id(), choice.text());
        }

        mEditable = totalCount == 0;
        mAdapter.setEditable(mEditable);

        mTitleText.setText(post.message());
        mTitleText.setEnabled(mEditable);
        mAddOptionView.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        VoteOptions voteOptions = mVote.options();

        mAnonymousSwitch.setChecked(voteOptions.isAnonymous());
        mAnonymousSwitch.setEnabled(mEditable);

        mMultipleChoiceSwitch.setChecked(voteOptions.isMultiple());
        mMultipleChoiceSwitch.setEnabled(mEditable);

        // Allow-add is set from the vote but never disabled, so it stays changeable even when
        // votes exist.
        mAllowAddSwitch.setChecked(voteOptions.isAddOption());

        // An expiry of 0 means none; otherwise the switch is turned on and the spinner is moved to
        // the fixed-time position, so the stored moment appears in the date and time fields.
        // setChecked also fires onExpireChange, which shows or hides the expiry layout.
        if (voteOptions.expireAt() == 0) {
            mWillExpireSwitch.setChecked(false);
        } else {
            mWillExpireSwitch.setChecked(true);
            mDueTypeSpinner.setSelection(1);
        }

        initTime(voteOptions.expireAt());
    }

    @Override
    public void editVoteSuccess() {
        // Closes the whole fragment once the presenter reports a successful save.
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void showError(Throwable e) {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), e);
    }

    /**
     * Loads the picker fields from a stored expiry, or with none defaults to tomorrow at 12:00
     * local time. For example, at 23:30 with expireAt 0 it picks the next day at 12:00, with that
     * day's seconds left unchanged.
     */
    private void initTime(long expireAt) {
        Calendar calendar = Calendar.getInstance();

        if (expireAt > 0) {
            calendar.setTimeInMillis(expireAt);
        } else {
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
        }

        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        mHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

        updateDateText();
        updateTimeText();
    }

    private void updateDateText() {
        // The month is shown 1-based: mMonth 0 with day 5 is written as "-01-05".
        String date = String.format(Locale.getDefault(), "%d-%02d-%02d", mYear, mMonth + 1, mDayOfMonth);
        mDueDateTextView.setText(date);
    }

    private void updateTimeText() {
        String time = String.format(Locale.getDefault(), "%02d:%02d", mHourOfDay, mMinute);
        mDueTimeTextView.setText(time);
    }

    private long getExpireTime() {
        // Position 1 builds the chosen date and time with seconds cleared; position 0 adds
        // mAfterSecs to now and then adds the stored time difference. For example, a 600-second
        // delay gives now plus 600000 ms plus timeDiff. Any other position returns 0, which
        // editVote rejects as not in the future.
        int timeType = mDueTypeSpinner.getSelectedItemPosition();

        Calendar calendar = Calendar.getInstance();
        long time = 0;

        switch (timeType) {
            case 1: // At
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
                calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                calendar.set(Calendar.MINUTE, mMinute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                time = calendar.getTimeInMillis();

                break;
            case 0: // After
                calendar.add(Calendar.SECOND, mAfterSecs);

                long timeDiff = mPreferencesHelper.getTimeDiff();

                time = calendar.getTimeInMillis() + timeDiff;
                break;
            default:
        }

        return time;
    }

    /**
     * Checks are collected into hasError instead of returning at the first problem, so the title
     * error and every empty row are all marked in a single tap.
     */
    private void editVote() {
        String title = mTitleText.getText().toString().trim();

        boolean hasError = false;

        if (TextUtils.isEmpty(title)) {
            hasError = true;
            mTitleInputLayout.setError(getString(R.string.error_empty_message));
        }

        List<VoteEmptyOptionAdapter.VoteOptionItem> itemList = mAdapter.getItems();

        Set<String> itemSet = new HashSet<>();
        for (int i = 0; i < itemList.size(); i++) {
            String name = itemList.get(i).name.trim();

            // Empty rows get an "empty" payload, so the adapter can flag just that row without
            // rebinding the whole list.
            if (TextUtils.isEmpty(itemList.get(i).name.trim())) {
                Bundle payload = new Bundle();
                payload.putBoolean("empty", true);
                mAdapter.notifyItemChanged(i, payload);

                hasError = true;
            } else if (itemSet.contains(name)) {
                hasError = true;
            } else {
                itemSet.add(name);
            }
        }

        if (hasError) {
            return;
        }

        List<VoteChoice> voteChoices = new ArrayList<>();

        // Each choice keeps the id from its adapter row, along with its trimmed text.
        for (VoteEmptyOptionAdapter.VoteOptionItem item : itemList) {
            VoteChoice voteChoice = new VoteChoice.Builder()
                    .text(item.name.trim())
                    .id(item.id)
                    .build();

            voteChoices.add(voteChoice);
        }

        // 0 means no expiry, the same value showPost treats as none.
        long expireTime = 0;

        if (mWillExpireSwitch.isChecked()) {
            expireTime = getExpireTime();

            // The expiry must be later than the device clock; for example, a fixed time earlier
            // today shows an alert and nothing is sent.
            if (expireTime <= System.currentTimeMillis()) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.time_must_in_future)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
                return;
            }
        }

        VoteOptions voteOptions = new VoteOptions.Builder()
                .addOption(mAllowAddSwitch.isChecked())
                .anonymous(mAnonymousSwitch.isChecked())
                .multiple(mMultipleChoiceSwitch.isChecked())
                .expireAt(expireTime)
                .build();

        // The progress dialog stays up until editVoteSuccess or showError hides it.
        mProgressDialog.show();
        mPresenter.editVote(mChannelId, mPostId, title, voteChoices, voteOptions, mEditable);
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // Allowing state loss lets the fragment be removed even when the host's state has already
        // been saved.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
