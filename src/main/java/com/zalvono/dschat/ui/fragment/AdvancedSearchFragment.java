package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.RecipientAdapter;
import com.zalvono.dschat.ui.mvpview.AdvancedSearchMvpView;
import com.zalvono.dschat.ui.presenter.AdvancedSearchPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.dschat.widget.RecipientEditText;
import com.zalvono.dschat.widget.SpanEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AdvancedSearchFragment extends BaseDialogFragment implements AdvancedSearchMvpView,
        DatePickerFragment.Callbacks {
    private static final String TAG = AdvancedSearchFragment.class.getSimpleName();
    @Inject PreferencesHelper mPreferencesHelper;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.keyword) EditText mKeywordText;
    @Bind(R.id.in_channel) RecipientEditText mInChannelText;
    @Bind(R.id.from_user) RecipientEditText mFromUserText;
    @Bind(R.id.mention) RecipientEditText mMentionUserText;
    @Bind(R.id.hashtag) SpanEditText mHashTagText;
    @Bind(R.id.filetype) SpanEditText mFiletypeText;
    @Bind(R.id.has) TextView mHasView;
    @Bind(R.id.after) TextView mAfterView;
    @Bind(R.id.before) TextView mBeforeView;

    @Inject AdvancedSearchPresenter mPresenter;
    @Inject RecipientAdapter mUserAdapter;
    @Inject RecipientAdapter mMentionAdapter;
    @Inject RecipientAdapter mChannelAdapter;
    @Inject ApiManager mApiManager;

    private Callbacks mCallbacks;
    private boolean[] mHasArray;
    private Query mQuery;
    private boolean mHasSearchApi3;

    public static AdvancedSearchFragment newInstance() {
        return newInstance(Query.EMPTY);
    }

    public static AdvancedSearchFragment newInstance(Query query) {
        AdvancedSearchFragment fragment = new AdvancedSearchFragment();
        Bundle args = new Bundle();
        args.putParcelable("searchQuery", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle arg = getArguments();
        if (arg != null) mQuery = arg.getParcelable("searchQuery");

        getFragmentComponent().inject(this);

        mHasSearchApi3 = mApiManager.get("SYNO.Chat.Post").maxVersion >= 3;
        if (mHasSearchApi3) mHasArray = new boolean[6];
        else mHasArray = new boolean[5];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_search, container, false);
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_advanced_search);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.search) search();
                return true;
            }
        });

        mChannelAdapter.bind(mInChannelText);
        mInChannelText.setAdapter(mChannelAdapter);
        mUserAdapter.bind(mFromUserText);
        mFromUserText.setAdapter(mUserAdapter);
        mMentionAdapter.bind(mMentionUserText);
        mMentionUserText.setAdapter(mMentionAdapter);

        mKeywordText.setText(mQuery.keyword);
        showHashTags(mQuery.hashtags);
        showFileTypes(mQuery.filetypes);
        showHas(mQuery.has);

        if (mQuery.before != 0) {
            mBeforeView.setText(TimeUtil.getDate(getContext(), mQuery.before));
        }
        if (mQuery.after != 0) {
            mAfterView.setText(TimeUtil.getDate(getContext(), mQuery.after));
        }
        onDateChanged(0, mQuery.after);
        onDateChanged(1, mQuery.before);

        if (savedInstanceState == null) {
            mPresenter.init();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override public void onStart() {
        super.onStart();
        Dialog rootDialog = getDialog();
        if (rootDialog != null && rootDialog.getWindow() != null) {
            rootDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @OnTextChanged(value = R.id.keyword, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED) public void afterInputChanged(Editable editable) {
        if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
            editable.delete(editable.length() - 1, editable.length());
        }
    }

    @OnClick(R.id.has_layout) public void onClickHas() {
        int optionId;
        if (mHasSearchApi3) {
            // Has api >= 3, has 6 options (including "pin" and "vote")
            optionId = R.array.has_option_2;
        } else {
            // Has api < 3, has 5 options (excluding "pin" and "vote")
            optionId = R.array.has_option;
        }

        final String[] options = getResources().getStringArray(optionId);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.has)
                .setMultiChoiceItems(optionId, mHasArray, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
                        mHasArray[i] = b;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        StringBuilder sb = new StringBuilder();
                        mHasView.setText("");
                        for (int j = 0; j < mHasArray.length; j++) {
                            if (mHasArray[j]) {
                                if (sb.length() != 0) sb.append(", ");
                                sb.append(options[j]);
                            }
                            mHasView.setText(sb.toString());
                        }
                    }
                })
                .show();
    }

    @OnClick({R.id.after_layout, R.id.after}) public void onClickFrom() {
        DatePickerFragment.newInstance(0, mQuery.after, mQuery.before, -1L)
                .show(getChildFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    @OnClick({R.id.before_layout, R.id.before}) public void onClickTo() {
        DatePickerFragment.newInstance(1, mQuery.before, -1L, mQuery.after)
                .show(getChildFragmentManager(), DatePickerFragment.class.getSimpleName());
    }

    @OnClick(R.id.reset) public void onReset() {
        mQuery = Query.EMPTY;

        mKeywordText.setText("");
        mInChannelText.setText("");
        mFromUserText.setText("");
        mMentionUserText.setText("");
        mHashTagText.setText("");
        mFiletypeText.setText("");
        mHasView.setText("");
        for (int i = 0; i < mHasArray.length; i++) {
            mHasArray[i] = false;
        }
        mAfterView.setText("");
        mBeforeView.setText("");

    }

    @Override
    public void showChannels(List<Channel> channels) {
        if (channels == null) return;
        mChannelAdapter.addAll(channels);
        Observable.from(channels)
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        return mQuery.inChannels.contains(channel.channelId());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        mInChannelText.setRecipients(channels);
                    }
                });
    }

    @Override
    public void showUsers(List<User> users) {
        if (users == null) return;

        List<User> mentions = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (user.isChatBot()) {
                // Bots are listed under the user name "bot:<name>"
                users.set(i, user.newBuilder().username("bot:" + user.name()).build());
            } else {
                // Bots are left out of the mention candidates
                mentions.add(user);
            }
        }

        mUserAdapter.addAll(users);
        Observable.from(users)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return mQuery.fromUsers.contains(user.userId());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        mFromUserText.setRecipients(users);
                    }
                });

        showMentions(mentions);
    }

    private void showMentions(List<User> users) {
        if (users == null) return;
        mMentionAdapter.addAll(users);
        Observable.from(users)
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return mQuery.mentions.contains(user.userId());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        mMentionUserText.setRecipients(users);
                    }
                });
    }

    private void showHashTags(List<String> hashTags) {
        if (hashTags == null || hashTags.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (String s : hashTags) {
            if (sb.length() != 0) sb.append(", ");
            sb.append(s);
        }
        mHashTagText.setText(sb.toString());
    }

    private void showFileTypes(List<String> filetypes) {
        if (filetypes == null || filetypes.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (String s : filetypes) {
            if (sb.length() != 0) sb.append(", ");
            sb.append(s);
        }
        mFiletypeText.setText(sb.toString());
    }

    private void showHas(List<String> has) {
        if (has == null || has.size() == 0) return;
        StringBuilder sb = new StringBuilder();
        int optionId;
        String[] options;
        List<String> choices;
        if(mHasSearchApi3){
            optionId = R.array.has_option_2;
            options = getResources().getStringArray(optionId);
            choices = new ArrayList<>(Arrays.asList("star", "url", "file", "reaction", "pin", "vote"));
        } else {
            optionId = R.array.has_option;
            options = getResources().getStringArray(optionId);
            choices = new ArrayList<>(Arrays.asList("star", "url", "file", "reaction", "thread"));
        }

        for(String hasKey: has) {
            if(choices.contains(hasKey)) {
                int index = choices.indexOf(hasKey);
                mHasArray[index] = true;
                if (sb.length() != 0) sb.append(", ");
                sb.append(options[index]);
            }
        }

        mHasView.setText(sb.toString());
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showError(Throwable e) {
        ErrorUtil.showError(getContext(), e);
    }

    @Override
    public void onDateChanged(int type, long time) {
        if (time <= 0) return;

        // type 0 is the "after" date, type 1 the "before" date
        switch (type) {
            case 0:
                mQuery = mQuery.newBuilder().after(time).build();
                mAfterView.setText(TimeUtil.getDate(getContext(), time));
                break;
            case 1:
                mQuery = mQuery.newBuilder().before(time).build();
                mBeforeView.setText(TimeUtil.getDate(getContext(), time));
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void search() {
        if (mCallbacks != null) {
            final Query.Builder builder = new Query.Builder();

            String keyword = mKeywordText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                builder.keyword(keyword);
                UDCHelper.collectSearchField("keyword");
            }

            List<Channel> channels = (List<Channel>) mInChannelText.getRecipients();
            @SuppressWarnings("unchecked")
            Observable<Channel> channelObservable =
                    fetchRecipient(channels, mInChannelText.getText().toString(), mChannelAdapter);
            List<Integer> inChannels =
                    Observable.from(channels)
                            .mergeWith(channelObservable)
                            .map(new Func1<Channel, Integer>() {
                                @Override public Integer call(Channel channel) {
                                    return channel.channelId();
                                }
                            })
                            .toList()
                            .toBlocking()
                            .firstOrDefault(Collections.<Integer>emptyList());
            if (!inChannels.isEmpty()) {
                builder.inChannels(inChannels);
                UDCHelper.collectSearchField("channel");
            }

            List<User> users = (List<User>) mFromUserText.getRecipients();
            @SuppressWarnings("unchecked")
            Observable<User> userObservable =
                    fetchRecipient(users, mFromUserText.getText().toString(), mUserAdapter);
            List<Integer> fromUsers =
                    Observable.from(users)
                            .mergeWith(userObservable)
                            .map(new Func1<User, Integer>() {
                                @Override public Integer call(User user) {
                                    return user.userId();
                                }
                            })
                            .toList()
                            .toBlocking()
                            .firstOrDefault(Collections.<Integer>emptyList());
            if (!fromUsers.isEmpty()) {
                builder.fromUsers(fromUsers);
                UDCHelper.collectSearchField("user");
            }

            List<User> mentions = (List<User>) mMentionUserText.getRecipients();
            @SuppressWarnings("unchecked")
            Observable<User> mentionObservable =
                    fetchRecipient(mentions, mMentionUserText.getText().toString(), mMentionAdapter);
            List<Integer> ids =
                    Observable.from(mentions)
                            .mergeWith(mentionObservable)
                            .map(new Func1<User, Integer>() {
                                @Override public Integer call(User user) {
                                    return user.userId();
                                }
                            })
                            .toList()
                            .toBlocking()
                            .firstOrDefault(Collections.<Integer>emptyList());
            if (!ids.isEmpty()) {
                builder.mentions(ids);
                UDCHelper.collectSearchField("mention");
            }

            List<String> hashtags = Observable.from(mHashTagText.getRecipients())
                    .map(new Func1<Recipient, String>() {
                        @Override public String call(Recipient recipient) {
                            return recipient.recipientName();
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<String>emptyList());
            if (!hashtags.isEmpty()) {
                builder.hashtags(hashtags);
                UDCHelper.collectSearchField("hashtag");
            }

            List<String> filetypes = Observable.from(mFiletypeText.getRecipients())
                    .map(new Func1<Recipient, String>() {
                        @Override public String call(Recipient recipient) {
                            return recipient.recipientName();
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<String>emptyList());
            if (!filetypes.isEmpty()) {
                builder.filetypes(filetypes);
                UDCHelper.collectSearchField("file_type");
            }

            String[] etc;
            if(mHasSearchApi3){
                etc = new String[]{"star", "url", "file", "reaction", "pin", "vote"};
            }else{
                etc = new String[]{"star", "url", "file", "reaction", "thread"};
            }

            List<String> hasResults = new ArrayList<>();
            for (int i = 0; i < mHasArray.length; i++) {
                if (mHasArray[i]) hasResults.add(etc[i]);
            }
            if (!hasResults.isEmpty()) {
                builder.has(hasResults);
                UDCHelper.collectSearchField("has");
            }

            builder.before(mQuery.before);
            builder.after(mQuery.after);

            if (mQuery.before > 0)
                UDCHelper.collectSearchField("from");
            if (mQuery.after > 0)
                UDCHelper.collectSearchField("to");

            mQuery = builder.build();
            mCallbacks.onSearch(mQuery);
            UDCHelper.recordSearch();
        }
        dismiss();
    }

    @SuppressWarnings("unchecked")
    private <T> Observable<T> fetchRecipient(List<? extends Recipient> initList, String raw, final RecipientAdapter adapterHelper) {
        String text = raw;
        for (Recipient recipient : initList) {
            String target = recipient.recipientName() + "\u000B";
            text = text.replace(target, " ");
        }

        return Observable.from(text.split("\\s+"))
                .map(new Func1<String, T>() {
                    @Override public T call(String s) {
                        return (T) adapterHelper.find(s);
                    }
                })
                .filter(new Func1<T, Boolean>() {
                    @Override public Boolean call(T t) {
                        return t != null;
                    }
                });
    }

    public interface Callbacks {
        void onSearch(Query query);
    }
}
