/*
 * Shows a full-screen dialog for creating or editing a scheduled chat post. It has a message field
 * with mention and emoji support, plus a due time chosen either as an offset from now or as a
 * calendar date and time. The factories put the mode and ids in the arguments and onCreate reads
 * them. onCreateView builds the toolbar, progress dialog, autocomplete and spinners, and
 * onActivityCreated starts the presenter, whose results come back through the MvpView methods.
 * Saving turns the spinners and picker fields into an expiry time in milliseconds for the
 * presenter. The success and delete callbacks dismiss the dialog, while the error callbacks only
 * hide the progress. An emoji pane lives on the child fragment manager's back stack, and
 * tryPopBackStack is where the code pops it.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.mvpview.CreateSchedulePostMvpView;
import com.zalvono.dschat.ui.presenter.CreateSchedulePostPresenter;
import com.zalvono.dschat.util.ActivityUtil;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CreateSchedulePostFragment extends BaseDialogFragment implements CreateSchedulePostMvpView, EmojiPagerFragment.Callbacks, AutocompleteAdapter.CallBacks {
    private static final String TAG = CreateSchedulePostFragment.class.getSimpleName();
    /**
     * Mode values stored under the "mode" argument. Create mode has no delete menu item and no
     * cronjob id.
     */
    private static final int MODE_CREATE = 0;
    private static final int MODE_EDIT = 1;
    /**
     * Row indexes of the due-type spinner, matched against the time_type array order: first the
     * relative offset, then the fixed date and time.
     */
    private static final int POS_AFTER = 0;
    private static final int POS_AT = 1;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.due_after_layout)
    View mDueAfterLayout;
    @Bind(R.id.due_at_layout)
    View mDueAtLayout;
    @Bind(R.id.due_time_type)
    Spinner mDueTypeSpinner;
    @Bind(R.id.due_after)
    Spinner mDueAfterSpinner;
    @Bind(R.id.due_date)
    TextView mDueDateTextView;
    @Bind(R.id.due_time)
    TextView mDueTimeTextView;
    @Bind(R.id.message)
    MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.keyboard)
    KeyboardImageView mMentionView;
    @Bind(R.id.sticker)
    ToggleImageView mStickerView;
    @Bind(R.id.time_title)
    TextView mTimeTitleView;
    @Bind(R.id.time_bottom_line)
    View mTimeBottomView;

    @Inject ApiManager mApiManager;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager mAccountManager;
    @Inject AutocompleteAdapter mAutocompleteAdapter;
    @Inject SpannableParser mSpannableParser;
    @Inject CreateSchedulePostPresenter mPresenter;

    private int mMode;
    private int mChannelId;
    /**
     * Id of the post being edited. It stays 0 in create mode and is compared with delete
     * notifications in onDeleteSchedulePost.
     */
    private int mCronjobId;
    /**
     * Thread to post into on create. It is -1 when the arguments carry no threadId, and neither
     * factory here adds one.
     */
    private long mThreadId;
    /**
     * False until the presenter reports otherwise; save uses it to turn off markdown for encrypted
     * channels.
     */
    private boolean mIsChannelEncrypted;

    /**
     * Seconds added to now for the relative due type, set from the due-after spinner. It is 0
     * until that spinner reports a selection.
     */
    private int mAfterSecs;
    /**
     * Date and time picked for the fixed due type. mMonth is zero-based as in Calendar and
     * DatePicker, so 0 means January.
     */
    private int mYear, mMonth, mDayOfMonth, mHourOfDay, mMinute;
    private MenuItem mMenuSave;
    private ProgressDialog mProgressDialog;
    private Callbacks mCallbacks;
    /**
     * Guards tryPopBackStack against re-entering itself while it pops.
     */
    private boolean mIsPoppingBackStack;

    /**
     * Lets the host react to create and delete; the edit path never calls it.
     */
    public interface Callbacks {
        void onSchedulePostCreated();
        void onSchedulePostDelete(int schedulePostId);
    }

    public static CreateSchedulePostFragment newInstance(int channelId) {
        CreateSchedulePostFragment fragment = new CreateSchedulePostFragment();
        Bundle args = new Bundle();
        args.putInt("mode", MODE_CREATE);
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit-mode factory. The message is shown again in the field, and expireTime seeds the date
     * and time pickers through initTime.
     */
    public static CreateSchedulePostFragment newInstance(int channelId, int cronjobId, String message, long expireTime) {
        CreateSchedulePostFragment fragment = new CreateSchedulePostFragment();
        Bundle args = new Bundle();
        args.putInt("mode", MODE_EDIT);
        args.putInt("channelId", channelId);
        args.putInt("cronjob_id", cronjobId);
        args.putString("message", message);
        args.putLong("time", expireTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both the activity and a parent fragment may implement Callbacks. The parent fragment is
        // checked second, so it wins when both do.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        Fragment fragment = getParentFragment();
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The style has to be set here, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        // get args
        Bundle args = getArguments();
        // Without a "mode" key all ids stay 0, and mMode keeps its default 0, which is
        // MODE_CREATE.
        if (args != null && args.containsKey("mode")) {
            mMode = args.getInt("mode");
            if (mMode == MODE_CREATE) {
                mChannelId = args.getInt("channelId");
                mThreadId = args.getLong("threadId", -1);
            } else {
                mCronjobId = args.getInt("cronjob_id");
                mChannelId = args.getInt("channelId");
            }
        }

        // Injection has to happen before onCreateView, which uses the presenter and the
        // autocomplete adapter.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_schedule_post, container, false);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        if (mMode == MODE_CREATE) {
            mToolbar.setTitle(R.string.create_schedule_post);
        } else if (mMode == MODE_EDIT) {
            mToolbar.setTitle(R.string.edit_schedule_post);
        }

        // Sends a full back-key press, down then up, to the root view. The toolbar arrow is then
        // handled like the device back key, so the dialog's onBackPressed closes an open pane
        // before the dialog itself.
        mToolbar.setNavigationOnClickListener(v -> {
            View rootView = v.getRootView();
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });

        mToolbar.inflateMenu(R.menu.menu_create_schedule_post);

        mMenuSave = mToolbar.getMenu().findItem(R.id.done);
        // Save starts disabled; afterInputChanged enables it once the message has non-blank text.
        mMenuSave.setEnabled(false);

        mToolbar.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.done:
                    save();
                    break;
                case R.id.delete:
                    delete();
                    break;
            }
            return true;
        });
        if (mMode == MODE_CREATE) {
            mToolbar.getMenu().removeItem(R.id.delete);
        }

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        // Cancelling the progress dialog asks the presenter to cancel by tag. The same tag is used
        // whether creating or editing.
        mProgressDialog.setOnCancelListener(dialogInterface -> {
            mPresenter.cancel("createSchedulePost");
        });

        mTimeTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mTimeBottomView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));

        // setup autocomplete adapter
        mAutocompleteAdapter.setCallBacks(this);
        mMessageView.setAdapter(mAutocompleteAdapter);
        mMessageView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMessageView.setDropDownAnchor(R.id.chipBorder);
        // Only a User entry is turned into an image span for the mention; other entries skip it.
        // The mention button is reset 100 ms later through a new Handler.
        mMessageView.setOnItemClickListener((parent, view1, position, id) -> {
            Object adapterData = parent.getItemAtPosition(position);
            if (!(adapterData instanceof User)) {
                return;
            }
            MentionUtil.createUserImageSpanInTextView(getContext(), (User) adapterData, mMessageView);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMentionView.toStateNone();
                }
            }, 100);
        });
        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());
        mMessageView.setOnBackKeyPressListener(new MsgMultiAutoCompleteTextView.OnBackKeyPressListener() {
            @Override
            public void onBackKeyPress() {
                mMentionView.toStateNone();
            }
        });

        // When a message argument exists, as in edit mode, the stored text is parsed back into
        // spans and shown with its emoji.
        if (getArguments() != null && getArguments().containsKey("message")) {
            String message = getArguments().getString("message");
            ChatUtil.showEmojiInTextView(mSpannableParser.parseNormal(message, false), mMessageView, mAccountManager, this);
        }

        // set due time
        String[] times = getContext().getResources().getStringArray(R.array.time_type);
        mDueTypeSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, times));

        Locale locale = Locale.getDefault();
        // The order of these labels must match the cases in onDueAfterSelected. For example, index
        // 2 is one hour, which that method turns into 3600 seconds.
        String[] afters = {
                String.format(locale, getString(R.string.minutes), 10),
                String.format(locale, getString(R.string.minutes), 20),
                String.format(locale, getString(R.string.hour), 1),
                String.format(locale, getString(R.string.hour), 2),
                String.format(locale, getString(R.string.hour), 4),
                String.format(locale, getString(R.string.hour), 8),
                String.format(locale, getString(R.string.hour), 24)
        };
        mDueAfterSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item, afters));

        initTime();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter was attached in onCreateView, so init runs with a view already set.
        mPresenter.init(mChannelId);
    }

    @Override
    public void onDestroyView() {
        // hideKeyboard still uses the bound views, so ButterKnife.unbind must come last.
        super.onDestroyView();
        hideKeyboard();
        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ButterKnife.unbind(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // The back key first closes an open child pane such as the emoji picker. Only with an
        // empty child back stack does it fall through to the default, which closes the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (tryPopBackStack()) { return; }
                super.onBackPressed();
            }
        };
        Window window = dialog.getWindow();
        if (window != null) {
            // Resize mode shrinks the window when the keyboard opens, so the form is laid out in
            // the space left above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        // Without a time argument the default is tomorrow at 12:00. Calendar.add rolls over month
        // ends, so from the 31st it moves to the 1st of the next month.
        if (getArguments() != null && getArguments().containsKey("time")) {
            calendar.setTimeInMillis(getArguments().getLong("time"));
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
        Context context = getContext();
        // The date label is formatted from the full expiry time, so it goes through getExpireTime
        // rather than the separate fields.
        long expireTime = getExpireTime();
        String expireDate = TimeUtil.getDate(context, expireTime);
        mDueDateTextView.setText(expireDate);
    }

    private void updateTimeText() {
        // Zero-pads both fields in 24-hour form, so 9 and 5 become "09:05".
        String time = String.format(Locale.getDefault(), "%02d:%02d", mHourOfDay, mMinute);
        mDueTimeTextView.setText(time);
    }

    /**
     * Builds the fixed-time expiry in local time from the picker fields. Milliseconds are zeroed,
     * but seconds keep the current clock's value.
     */
    private long getExpireTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mYear);
        calendar.set(Calendar.MONTH, mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    @OnItemSelected(R.id.due_time_type)
    void onDueTypeSelected(AdapterView<?> parent, int position) {
        // Shows only the layout for the chosen due type. Any other position leaves both layouts as
        // they were.
        switch (position) {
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

    @OnItemSelected(R.id.due_after)
    void onDueAfterSelected(int position) {
        // Maps the spinner row to seconds; for example, row 4 gives 60 * 60 * 4 = 14400. An
        // unmatched row keeps the previous value.
        switch (position) {
            case 0:
                mAfterSecs = 10 * 60;
                break;
            case 1:
                mAfterSecs = 20 * 60;
                break;
            case 2:
                mAfterSecs = 60 * 60 * 1;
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
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mYear = year;
                mMonth = month;
                mDayOfMonth = dayOfMonth;
                updateDateText();
            }
        }, mYear, mMonth, mDayOfMonth);
        // Days before today are blocked in the picker, but an earlier time today can still be
        // chosen, and save rejects it.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    @OnClick(R.id.due_time)
    void onDueTimeClick() {
        // The final true asks for a 24-hour picker, matching the label format.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                mHourOfDay = hour;
                mMinute = minute;
                updateTimeText();
            }
        }, mHourOfDay, mMinute, true);
        timePickerDialog.show();
    }

    @OnClick(R.id.keyboard)
    public void onKeyboardClick() {
        // Each state gets its own action. In state 0 the code closes any pane and resets. In state
        // 1 it resets and clears the suggestions. In state 2 it closes any pane, appends mention
        // text and switches to mention. Every case ends by showing the keyboard.
        switch (mMentionView.getState()) {
            case 0:
                tryPopBackStack();
                mMentionView.toStateNone();
                break;
            case 1:
                mMentionView.toStateNone();
                mAutocompleteAdapter.clearResult();
                break;
            case 2:
                tryPopBackStack();
                MentionUtil.appendMentionText(mMessageView);
                mMentionView.toStateMention();
                break;
        }
        KeyboardUtil.showKeyboard(mMessageView);
    }

    @Override
    public void getAutoCompleteUserCount(int count) {
        // A count of zero sends the mention button back to none; any other count switches it to
        // mention.
        if (count == 0) {
            mMentionView.toStateNone();
            return;
        }

        mMentionView.toStateMention();
    }

    @OnClick(R.id.sticker)
    public void onShowEmoji() {
        // A checked toggle hides the keyboard and swaps in the emoji pane, first closing any pane
        // already open. An unchecked toggle just closes the pane.
        if (mStickerView.isChecked()) {
            hideKeyboard();
            tryPopBackStack();
            showEmoji();
        } else {
            tryPopBackStack();
        }
    }

    @Override
    public void showSticker() {
        // no-op for CreateSchedulePostFragment
    }

    public void showEmoji() {
        FragmentManager fm = getChildFragmentManager();
        mMentionView.toStateNone();
        Fragment fragment = EmojiPagerFragment.newInstance();
        // The replacement is added to the back stack so that tryPopBackStack and the back key can
        // remove it.
        ActivityUtil.replaceFragmentWithBackStackAndAnimation(fm, fragment, R.id.widget_container, EmojiPagerFragment.TAG);
    }

    @OnClick(R.id.message)
    public void onClickMessage() {
        tryPopBackStack();
        mMentionView.toStateNone();
    }

    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterInputChanged(Editable editable) {
        // Whitespace-only text such as "   " trims to empty and keeps save disabled.
        boolean enabled = editable.toString().trim().length() != 0;
        mMenuSave.setEnabled(enabled);
    }

    @OnFocusChange(R.id.message)
    public void onMessageFocusChange(boolean hasFocus) {
        // Gaining focus closes any open pane and resets the mention button; losing focus does
        // nothing.
        if (hasFocus) {
            tryPopBackStack();
            mMentionView.toStateNone();
        }
    }

    @Override
    public void showUsers(@Nullable List<User> users) {
        // A null list leaves the adapter's current users in place.
        if (users != null) {
            mAutocompleteAdapter.setUsers(users);
        }
    }

    @Override
    public void showIsChannelEncrypted(Boolean isEncrypted) {
        mIsChannelEncrypted = isEncrypted;
    }

    @Override
    public void showHashtags(@Nullable List<String> hashtags) {
        // A null list leaves the adapter's current hashtags in place.
        if (hashtags != null) {
            mAutocompleteAdapter.setHashtags(hashtags);
        }
    }

    /**
     * Clears the field, hides the progress and dismisses before telling the host. Of the two
     * success paths, only this one notifies mCallbacks.
     */
    @Override
    public void createSuccess(int postId) {
        mMessageView.setText("");
        mProgressDialog.hide();
        dismiss();
        if (mCallbacks != null) {
            mCallbacks.onSchedulePostCreated();
        }
    }

    @Override
    public void editSuccess() {
        mMessageView.setText("");
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void editSticker(Sticker sticker) {
        if (sticker.isEmoji()) {
            ChatUtil.showEmojiInTextView(ChatUtil.insertEmojiInEditText(sticker, mMessageView), mMessageView, mAccountManager, this);
        }
    }

    @Override
    public void onDeleteSchedulePost(int channelId, int schedulePostId) {
        // Delete events for other posts are ignored, so only the post this dialog edits closes it.
        if (mCronjobId == schedulePostId) {
            mProgressDialog.hide();
            if (mCallbacks != null) {
                mCallbacks.onSchedulePostDelete(schedulePostId);
            }
            dismiss();
        }
    }

    @Override
    public void showEmpty() {
        mProgressDialog.hide();
    }

    @Override
    public void showError(Throwable e) {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), e);
    }

    @Override
    public void deleteEmoji() {
        // Sends only the key-down of a delete key, which removes the character before the cursor
        // as a keyboard backspace would.
        mMessageView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Uses the manager that holds it and allows state loss, so removal works even after the
     * activity saved its state.
     */
    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this).commitAllowingStateLoss();
    }

    private boolean tryPopBackStack() {
        // A nested call during the pop returns false instead of popping again.
        if (mIsPoppingBackStack) {
            return false;
        }

        FragmentManager fm = getChildFragmentManager();
        Log.e(TAG, "tryPopBackStack(): " + fm.getBackStackEntryCount());

        // popBackStack is asynchronous, so the pane is still present when the flag is cleared. A
        // true result means a pop was queued.
        if (fm.getBackStackEntryCount() > 0) {
            Fragment fragment = fm.findFragmentById(R.id.widget_container);
            // Unchecks the sticker toggle when the pane being closed is the emoji picker, keeping
            // the toggle in step with what is shown.
            if (fragment instanceof EmojiPagerFragment) {
                mStickerView.setChecked(false);
            }

            mIsPoppingBackStack = true;
            mMentionView.toStateNone();
            fm.popBackStack();
            mIsPoppingBackStack = false;
            return true;
        }

        return false;
    }

    private void save() {
        if (TextUtils.isEmpty(mMessageView.toString())) {
            return;
        }

        // Markdown is kept only when the "SYNO.Chat.Post" API's max version is at least 4 and the
        // channel is not encrypted.
        boolean supportMarkdown = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4 && !mIsChannelEncrypted;
        String message = ChatUtil.getMessageInEditText(mMessageView, supportMarkdown).toString();
        long expireTime = 0;

        // If neither position is selected, expireTime stays 0 and the future check below rejects
        // it.
        switch (mDueTypeSpinner.getSelectedItemPosition()) {
            case POS_AFTER:
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, mAfterSecs);
                // make it to server time
                long diff = mPreferencesHelper.getTimeDiff();
                // For example, mAfterSecs 3600 gives now plus 3,600,000 ms plus getTimeDiff() as
                // returned. The fixed-time branch below adds no difference.
                expireTime = calendar.getTimeInMillis() + diff;
                break;
            case POS_AT:
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(Calendar.YEAR, mYear);
                calendar1.set(Calendar.MONTH, mMonth);
                calendar1.set(Calendar.DAY_OF_MONTH, mDayOfMonth);
                calendar1.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                calendar1.set(Calendar.MINUTE, mMinute);
                calendar1.set(Calendar.MILLISECOND, 0);
                expireTime = calendar1.getTimeInMillis();
                break;
        }

        // A time equal to now counts as past, so a request is only sent for a strictly later time.
        if (expireTime <= System.currentTimeMillis()) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.time_must_in_future)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
            return;
        }
        // Create sends the channel and thread; edit needs only the post id.
        if (mMode == MODE_CREATE) {
            mPresenter.createSchedulePost(mChannelId, mThreadId, message, expireTime);
        } else {
            mPresenter.editSchedulePost(mCronjobId, message, expireTime);
        }
        // Shows the spinner right after the request is sent; the text is cleared only once it has
        // succeeded, so a failed or cancelled request keeps it for another try.
        mProgressDialog.show();
    }

    private void delete() {
        // Asks for confirmation first. The dialog closes only when onDeleteSchedulePost later
        // reports this post's id.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_post_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteSchedulePost(mCronjobId);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void hideKeyboard() {
        // Besides hiding the keyboard, clears the field's focus and resets the mention button.
        KeyboardUtil.hideKeyboard(getView());
        mMessageView.clearFocus();
        mMentionView.toStateNone();
    }
}
