/*
 * Shows one thread of a chat channel as a dialog-style fragment: the parent post and its comments
 * in a RecyclerView, with a compose bar holding mention, sticker/emoji, photo, camera, record,
 * video and file buttons. It is the view side of CommentPresenter. onCreateView binds views and
 * attaches the presenter, init asks it for comments, hashtags, members and channel updates, and
 * results come back through the show, update and delete methods. Sticker, emoji and photo panels
 * are stacked on the child back stack in widget_container. tryPopBackStack closes them and
 * restores the compose bar and toggle states. Dialogs for uploads, downloads, votes, editing and
 * forwarding are opened here, and their callbacks are implemented here. The host context must
 * implement Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.ActionSheetConfiguration;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Comment;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.adapter.CommentAdapter;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.mvpview.CommentMvpView;
import com.zalvono.dschat.ui.presenter.CommentPresenter;
import com.zalvono.dschat.util.ActivityUtil;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.NavigationController;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.util.VideoUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.LinearLayoutManagerWrapper;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Implements the callback interfaces of the adapters and dialogs it creates, so each of them can
 * call back into this fragment.
 */
public class CommentFragment extends BaseDialogFragment implements
        CommentMvpView,
        CommentAdapter.Callbacks,
        EmojiFragment.Callbacks,
        HashtagFragment.Callbacks,
        EditPostFragment.Callbacks,
        ActionSheetConfiguration.Callbacks,
        ImagePreviewFragment.Callbacks,
        ImagePagerFragment.Callbacks,
        EmojiPagerFragment.Callbacks,
        UploadProgressFragment.Callbacks,
        MsgMultiAutoCompleteTextView.OnImageContentCommitListener,
        TabForwardFragment.Callbacks,
        StickerPagerFragment.Callbacks,
        AutocompleteAdapter.CallBacks {
    private static final String TAG = CommentFragment.class.getSimpleName();

    /**
     * Request codes for startActivityForResult; onActivityResult reads the camera result from
     * mCameraFileUri and the other three from the returned intent.
     */
    public final static int REQUEST_CAMERA = 7600;
    public final static int REQUEST_RECORD = 7601;
    public final static int REQUEST_FILE = 7602;
    public final static int REQUEST_FILE_VIDEO = 7603;

    /**
     * Page size for both the first fetch and loadMoreComments; in showComments a page shorter than
     * this removes the "view more" row, a full page keeps it.
     */
    public final static int PER_LOAD_COUNT = 20;

    private int mChannelId;
    private long mThreadId;
    /**
     * -1 means no jump target; only the three-argument newInstance supplies a "postId" argument
     * that replaces it.
     */
    private long mJumpPostId = -1;
    /**
     * Anchor post id passed to loadMoreComments; stays -1 until a non-empty page arrives, and
     * onLoadMore does nothing while it is -1.
     */
    private long mFirstPostId = -1;
    /**
     * Makes the jump to mJumpPostId happen only on the first showComments call, not again when the
     * list is reloaded.
     */
    private boolean mHasJumped = false;
    /**
     * Set on touch down in the list and cleared when a drag starts, so only a tap (down then up
     * with no scroll in between) hides the keyboard and closes the bottom panel.
     */
    private boolean mShouldHideKeyBoard = false;
    private boolean mRequestKeyboardFocus = false;

    private LinearLayoutManager mLayoutManager;
    private SynoActionSheet mSynoActionSheet;
    private Post mActionSheetPost;
    /**
     * Id of the post the presenter reports through showEditable; the action sheet offers Edit only
     * for the post with this id.
     */
    private long mEditablePostId;
    private int mShortAnimationDuration;
    /**
     * The pending delayed scroll, kept so a newer scroll request can cancel it and onDestroy can
     * remove it.
     */
    private Runnable mScrollRunnable;

    /**
     * Set while an UploadProgressFragment runs, cleared by uploadFinish and uploadCancel;
     * onImageContentCommit refuses new images while it is true.
     */
    private boolean mIsUpoading = false;
    /**
     * Holds the inverse of the last setInputEnabled call; passed to the action sheet
     * configuration.
     */
    private boolean mIsChannelDisable = false;

    private Callbacks mCallbacks;

    /**
     * Hides the job-done banner when posted 5 seconds after it was shown; the null check covers a
     * run after the views were unbound.
     */
    private Runnable mJobDoneDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mJobDoneView != null) {
                mJobDoneView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Created with the fragment, so it posts to the thread that constructed it; used only for the
     * delayed scrolls in scrollTo.
     */
    private Handler mScrollHandler = new Handler();

    @Inject ApiManager mApiManager;
    @Inject AccountManager mAccountManager;
    @Inject CommentPresenter mPresenter;
    @Inject CommentAdapter mAdapter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject CommonViewBinder mCommonViewBinder;
    @Inject AutocompleteAdapter mAutocompleteAdapter;

    /* Bind view */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    /**
     * The toolbar id belongs to the other resource package, matching the binder.
     */
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.keyboard) KeyboardImageView mMentionView;
    @Bind(R.id.message) MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.send) TextView mSendView;
    @Bind(R.id.sticker) ToggleImageView mStickerView;
    @Bind(R.id.camera) ImageView mCameraView;
    @Bind(R.id.photo) ToggleImageView mPhotoView;
    @Bind(R.id.record) ImageView mRecordView;
    @Bind(R.id.video) ImageView mVideoView;
    @Bind(R.id.file) ImageView mFileView;
    @Bind(R.id.vote) ImageView mVoteView;
    @Bind(R.id.schedule_send) ImageView mScheduleSendView;
    @Bind(R.id.loading_spinner) ProgressBar mLoadingBar;
    @Bind(R.id.job_done_view) View mJobDoneView;
    @Bind(R.id.job_done_text) TextView mJobTextView;
    @Bind(R.id.job_done_jump_view) TextView mJobJumpView;
    /**
     * Nullable because these lines exist only in some layout variants; hideSendView and
     * showSendView check them before use.
     */
    @Nullable @Bind(R.id.left_split_line) View mLeftSplitLine;
    @Nullable @Bind(R.id.right_split_line) View mRightSplitLine;

    private Channel mChannel;
    /**
     * File Uri of the pending camera capture; saved in onSaveInstanceState so it survives the
     * activity being recreated while the camera app is in front.
     */
    private Uri mCameraFileUri;
    /**
     * Copy of channel.encrypted() taken in showChannel; gates input in allowEncryption and the
     * image and streaming choices in onOpen.
     */
    private boolean mEncrypt;

    public CommentFragment() {
    }

    /**
     * Opens the thread without asking for keyboard focus.
     */
    public static CommentFragment newInstance(int channelId, long threadId) {
        return newInstance(channelId, threadId, false);
    }

    /**
     * When requestKeyboardFocus is true, onCreateView puts focus in the message box.
     */
    public static CommentFragment newInstance(int channelId, long threadId, boolean requestKeyboardFocus) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("threadId", threadId);
        args.putBoolean("requestKeyboardFocus", requestKeyboardFocus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the thread scrolled to postId; showComments scrolls to that post once and highlights
     * it. Keyboard focus is not requested.
     */
    public static CommentFragment newInstance(int channelId, long postId, long threadId) {
        CommentFragment fragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        args.putLong("threadId", threadId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with ClassCastException when the host does not implement Callbacks, so later
     * onJump calls can rely on mCallbacks.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera Uri is saved; everything else is rebuilt from the arguments and from
        // presenter queries.
        outState.putParcelable("cameraFileUri", mCameraFileUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment uses a no-title style and the app's dialog theme when it is shown as a
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle args = getArguments();
        if (args != null) {
            mChannelId = args.getInt("channelId");
            // A missing "postId" reads as -1, which means no jump.
            mJumpPostId = args.getLong("postId", -1);
            mThreadId = args.getLong("threadId");
            mRequestKeyboardFocus = args.getBoolean("requestKeyboardFocus");
        }
        if (savedInstanceState != null) {
            mCameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
        }
        // Injection must happen here, before onCreateView uses the presenter and the adapters.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_thread, container, false);
        // Binding must come before any field use below; attaching the view lets the presenter call
        // back into this fragment.
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        // The navigation icon sends a Back key down and up to the root view, so it goes through
        // the same back handling as the hardware key, including the dialog's panel-closing
        // onBackPressed.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.tool_more));
        mToolbar.inflateMenu(R.menu.menu_comment_action);
        // Only the subscribe and unsubscribe items are handled; refactorMenuItems decides which
        // one is visible. Every click is reported as consumed.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem toolbarItem) {
                switch (toolbarItem.getItemId()) {
                    case R.id.subscribe:
                        mPresenter.subscribePost(mThreadId, mChannelId);
                        break;
                    case R.id.unsubscribe:
                        mPresenter.unsubscribePost(mThreadId, mChannelId);
                        break;
                }
                return true;
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Watches touches without ever consuming them (always returns false). A down followed by
        // an up with no drag in between hides the keyboard and closes any open sticker, emoji or
        // photo panel.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mShouldHideKeyBoard = true;
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && mShouldHideKeyBoard) {
                        mShouldHideKeyBoard = false;
                        hideKeyboard();
                        tryPopBackStack();
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });

        // A drag cancels the pending tap-to-hide. On each scroll state change, if the last item is
        // visible the thread is reported to the presenter as viewed.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mShouldHideKeyBoard = false;
                }

                if (isScrollToEnd()) {
                    mPresenter.viewChannelSingleThread(mChannelId, mThreadId);
                }
            }
        });

        // Schedule-send and vote buttons are never offered in the thread view.
        mScheduleSendView.setVisibility(View.GONE);
        mVoteView.setVisibility(View.GONE);

        mAutocompleteAdapter.setCallBacks(this);
        mMessageView.setAdapter(mAutocompleteAdapter);
        // Picking a User suggestion turns the typed token into a mention span and resets the
        // mention button 100 ms later; other suggestion types get only the text view's default
        // completion.
        mMessageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof User) {
                    MentionUtil.createUserImageSpanInTextView(getContext(), (User) item, mMessageView);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMentionView.toStateNone();
                        }
                    }, 100);
                }
            }
        });
        // The mention watcher is added alongside the binder's text listener, so both run on every
        // edit.
        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));
        // Tokens are split on spaces, so completion applies to the word being typed.
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());
        // A Back key press inside the text box resets the mention button.
        mMessageView.setOnBackKeyPressListener(new MsgMultiAutoCompleteTextView.OnBackKeyPressListener() {
            @Override
            public void onBackKeyPress() {
                mMentionView.toStateNone();
            }
        });
        mMessageView.setOnImageContentCommitListener(this);
        // Capitalises sentences; setMessageViewProperty then chooses between single-line
        // send-on-enter and multi-line input.
        mMessageView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setMessageViewProperty();

        mLayoutManager = new LinearLayoutManagerWrapper(getContext());
        mLayoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));

        // Focus is requested only when the caller asked for it through newInstance.
        if (mRequestKeyboardFocus) {
            mMessageView.requestFocus();
        }

        // The spinner shows until the first showComments fades the list in.
        mLoadingBar.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        // System short animation time, used for the cross-fade in showComments.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after the activity exists and the views were bound in onCreateView.
        init();
    }

    @Override
    public void init() {
        mPresenter.fetchCommentsAndReset(mChannelId, mThreadId, mJumpPostId, PER_LOAD_COUNT);
        mPresenter.queryHashtags(mChannelId);
        mPresenter.queryMembers(mChannelId);
        mPresenter.observeDBChannel(mChannelId);
        mPresenter.observeOutDatedComments(mChannelId, mThreadId);
        mPresenter.viewChannelSingleThread(mChannelId, mThreadId);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaching before unbinding stops later presenter results from reaching view fields that
        // are about to become null.
        mPresenter.detachView();
        hideKeyboard();
        ButterKnife.unbind(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removes a pending delayed scroll that would otherwise touch the recycler after
        // destruction.
        mScrollHandler.removeCallbacks(mScrollRunnable);
    }

    /**
     * Non-OK results are ignored. A camera result uses the stored file Uri because the capture app
     * wrote to that file; record and both picker results read the Uri from the returned intent.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Uri uri = null;
        switch (requestCode) {
            case REQUEST_CAMERA:
                uri = mCameraFileUri;
                break;
            case REQUEST_RECORD:
            case REQUEST_FILE:
            case REQUEST_FILE_VIDEO:
                uri = data.getData();
                break;
        }

        if (uri != null) {
            // The upload runs in an UploadFragment added without a container, so it has no view
            // slot in this layout.
            UploadFragment fragment = UploadFragment.newInstance(mChannelId, mThreadId, uri);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(fragment, UploadFragment.class.getSimpleName());
            // Allows state loss so the commit does not throw when the state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    @NonNull public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back first closes an open bottom panel; the dialog's own back handling runs only when no
        // panel was open.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override public void onBackPressed() {
                if (!tryPopBackStack())
                    super.onBackPressed();
            }
        };
        Window window = dialog.getWindow();
        if (window != null)
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void showOutDatedCommentsMap(Map<Long, Integer> map) {
        // A null map is ignored and the adapter keeps its previous map.
        if (map != null) {
            mAdapter.setOutDatedCommentsMap(map);
        }
    }

    @Override public void showEmpty() {

    }

    @Override public void showError(Throwable e) {

    }

    /**
     * When the server lacks the subscribe API, both items are hidden; otherwise exactly one is
     * shown. Example: subscribes [12, 40] and mThreadId 40 shows only Unsubscribe, while thread 41
     * shows only Subscribe. A null subscribes list counts as not subscribed.
     */
    private void refactorMenuItems(Channel channel) {
        if (!mAccountManager.isSupportSubscribeApi()) {
            mToolbar.getMenu().findItem(R.id.subscribe).setVisible(false);
            mToolbar.getMenu().findItem(R.id.unsubscribe).setVisible(false);
        } else {
            Boolean alreadySubscribed = false;
            if (channel.subscribes() != null) {
                for (Long threadId : channel.subscribes()) {
                    if (mThreadId == threadId) {
                        alreadySubscribed = true;
                        break;
                    }
                }
            }

            if (alreadySubscribed) {
                mToolbar.getMenu().findItem(R.id.subscribe).setVisible(false);
                mToolbar.getMenu().findItem(R.id.unsubscribe).setVisible(true);
            } else {
                mToolbar.getMenu().findItem(R.id.subscribe).setVisible(true);
                mToolbar.getMenu().findItem(R.id.unsubscribe).setVisible(false);
            }
        }

    }

    /**
     * Acts on the mention button's current state: 0 closes any panel and resets the button, 1
     * resets it and clears the suggestions, 2 closes any panel, inserts a mention trigger into the
     * text and switches the button to mention. Every path then shows the keyboard; other states
     * only show the keyboard.
     */
    @OnClick(R.id.keyboard)
    public void onKeyboardClick() {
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

    /**
     * The autocomplete adapter reports how many users match: zero resets the button, any match
     * puts it in mention state. The null check covers calls after unbind.
     */
    @Override
    public void getAutoCompleteUserCount(int count) {
        if (mMentionView == null) return;

        if(count == 0) {
            mMentionView.toStateNone();
        } else {
            mMentionView.toStateMention();
        }
    }

    /**
     * When the toggle is checked, hides the keyboard and opens whichever of emoji or sticker the
     * preference marks as last used; when unchecked, it closes the open panel.
     */
    @OnClick(R.id.sticker)
    public void onShowStickerOrEmoji() {
        if (mStickerView.isChecked()) {
            hideKeyboard();
            tryPopBackStack();

            if (mPreferencesHelper.getLastInEmojiPage()) {
                showEmoji();
            } else {
                showSticker();
            }
        } else {
            tryPopBackStack();
        }
    }

    /**
     * Pops any open panel first so only one panel sits on the back stack. The sticker panel hides
     * the text box and send button because stickers are posted directly in createSticker.
     */
    @Override
    public void showSticker() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

        hideSendView();
        mMentionView.toStateKeyboard();
        ActivityUtil.replaceFragmentWithBackStackAndAnimation(fm, StickerPagerFragment.newInstance(),
                R.id.widget_container, StickerPagerFragment.TAG);
    }

    /**
     * Unlike the sticker panel, the emoji panel keeps the text box and send button visible,
     * because emoji are inserted into the text.
     */
    @Override
    public void showEmoji() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

        showSendView();
        mMentionView.toStateNone();
        ActivityUtil.replaceFragmentWithBackStackAndAnimation(fm, EmojiPagerFragment.newInstance(),
                R.id.widget_container, EmojiPagerFragment.TAG);
    }

    /**
     * When the toggle is checked, the photo panel opens only after read-storage permission is
     * granted. Denial unchecks the toggle, restores the compose bar and shows an error; a
     * rationale request simply continues the request.
     */
    @OnClick(R.id.photo)
    public void onShowPhotoSelect() {
        if (mPhotoView.isChecked()) {
            hideKeyboard();
            tryPopBackStack();

            mMentionView.toStateKeyboard();
            hideSendView();
            EmptyPermissionListener dialogPermissionListener =
                    new EmptyPermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            NavigationController.replaceFragmentToActivityWithBackStack(
                                    getChildFragmentManager(),
                                    ImagePreviewFragment.newInstance(true),
                                    R.id.widget_container,
                                    true,
                                    true
                            );
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            mPhotoView.setChecked(false);
                            showSendView();

                            new AlertDialog.Builder(getContext())
                                    .setTitle(R.string.error)
                                    .setMessage(R.string.error_no_external_read_perm)
                                    .setPositiveButton(R.string.str_ok, null)
                                    .show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    };
            DexterUtil.checkPermission(dialogPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            tryPopBackStack();
        }
    }

    /**
     * Does nothing when the text is empty or before showChannel has delivered a channel. Custom
     * emoji are kept only if the post API's max version is at least 4 and the channel is not
     * encrypted. The box is cleared right after the text goes to the presenter, without waiting
     * for the result.
     */
    @OnClick(R.id.send)
    public void onCreatePost() {
        if (TextUtils.isEmpty(mMessageView.getText().toString()) ||
                mChannel == null) {
            return;
        }
        boolean allowUserEmoji = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4 && !mChannel.encrypted();
        Spannable text = ChatUtil.getMessageInEditText(mMessageView, allowUserEmoji);
        mPresenter.createPost(mChannelId, mThreadId, text.toString(), "normal");
        mMessageView.setText("");
    }

    /**
     * Tapping the text box closes any panel so the keyboard can take its place.
     */
    @OnClick(R.id.message)
    public void onClickMessage() {
        tryPopBackStack();
        mMentionView.toStateNone();
    }

    @OnFocusChange(R.id.message)
    public void onMessageFocusChange(boolean gainFocus) {
        if (gainFocus) {
            tryPopBackStack();
            mMentionView.toStateNone();
        }
    }

    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterMessageChanged(Editable input) {
        // Send is enabled only while there is text; for example, deleting the last character
        // disables it.
        mSendView.setEnabled(input.length() != 0);
    }

    @Override
    public void showChannel(Channel channel) {
        // A null channel is ignored, so mChannel keeps the last delivered value.
        if (channel == null) return;

        mChannel = channel;
        mEncrypt = channel.encrypted();
        // Must come after mEncrypt is set, because allowEncryption acts only on encrypted
        // channels.
        allowEncryption(mPreferencesHelper.allowEncryption());

        checkInputEnable(channel);
        refactorMenuItems(channel);
    }

    /**
     * Handles the first page. It cross-fades the list in and the spinner out, adds the parent,
     * shows "view more" only for a full page, then appends the comments. The first time a jump
     * target is set, it scrolls to and highlights that post, or scrolls to the end when keyboard
     * focus was requested. Otherwise it scrolls to the end only if the list was already at the
     * bottom.
     */
    @Override
    public void showComments(Post parent, List<Post> posts) {
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration);

        mLoadingBar.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        // The fade can end after the views were unbound, so the spinner field may
                        // be null.
                        if (mLoadingBar != null) {
                            mLoadingBar.setVisibility(View.GONE);
                        }
                    }
                });

        mAdapter.addParent(parent);
        // Read before the posts are added, so it reflects whether the user was at the bottom
        // before the new items arrived.
        final boolean forceScroll = isScrollToEnd();
        final boolean focusToMessageView = mRequestKeyboardFocus;
        if (posts != null && !posts.isEmpty()) {
            if (posts.size() < PER_LOAD_COUNT) mAdapter.removeViewMore();
            else mAdapter.addViewMore();
            mAdapter.addAll(posts);
            // The first post of the page becomes the anchor that onLoadMore passes to
            // loadMoreComments.
            mFirstPostId = posts.get(0).postId();
        }
        // The editable post id is refreshed after every change to the list.
        mPresenter.fetchEditable(mChannelId, mThreadId);
        List<Comment> commentList = mAdapter.getComments();
        if (!mHasJumped && mJumpPostId != -1) {
            mHasJumped = true;
            if (!focusToMessageView) {
                // Searches the adapter's comments for the Post with the jump id. If none matches,
                // nothing scrolls, and mHasJumped stays true, so it is not retried.
                Observable.from(commentList)
                        .filter(new Func1<Comment, Boolean>() {
                            @Override
                            public Boolean call(Comment comment) {
                                return comment instanceof Post && ((Post) comment).postId() == mJumpPostId;
                            }
                        })
                        .subscribe(new Action1<Comment>() {
                            @Override
                            public void call(Comment comment) {
                                scrollTo(comment, true);
                            }
                        });
            } else {
                scrollToEnd(commentList);
            }
        } else if (forceScroll) {
            scrollToEnd(commentList);
        }
    }

    /**
     * True when the last adapter item is visible; for example, 25 items with last visible position
     * 24. With no laid-out children the layout manager returns NO_POSITION (-1), so an empty
     * adapter (count 0, 0 - 1 = -1) also counts as at the end.
     */
    private boolean isScrollToEnd() {
        int lastVisibleItemPos = mLayoutManager.findLastVisibleItemPosition();
        return mAdapter.getItemCount() - 1 == lastVisibleItemPos;
    }

    /**
     * An empty list leaves the scroll position unchanged.
     */
    private void scrollToEnd(List<Comment> postList) {
        if (postList.isEmpty()) return;
        scrollTo(postList.get(postList.size() - 1), false);
    }

    /**
     * Skipped entirely while a smooth scroll is running. The position is looked up now and
     * scrolled to 200 ms later; a newer request cancels the pending one. Exceptions thrown during
     * the delayed scroll are only printed.
     */
    private void scrollTo(final Comment post, final boolean shouldLight) {
        if (mLayoutManager.isSmoothScrolling()) return;

        final int scrollPos = mAdapter.getComments().indexOf(post);
        if (mScrollRunnable != null) {
            mScrollHandler.removeCallbacks(mScrollRunnable);
        }
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mRecyclerView.smoothScrollToPosition(scrollPos);
                    if (shouldLight) {
                        mAdapter.activate(post);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mScrollHandler.postDelayed(mScrollRunnable, 200);
    }

    /**
     * Later pages from loadMoreComments: the posts are added, the anchor moves to the page's first
     * post and the editable id is refreshed. An empty page changes nothing.
     */
    @Override
    public void showComments(List<Post> posts) {
        if (posts != null && !posts.isEmpty()) {
            mAdapter.addAll(posts);
            mFirstPostId = posts.get(0).postId();
            mPresenter.fetchEditable(mChannelId, mThreadId);
        }
    }

    /**
     * Single new post; null posts and posts of other threads are ignored. It scrolls and marks the
     * thread viewed only when forced or when the user was at the bottom before the add.
     */
    @Override
    public void showComment(Post post, boolean forceScroll) {
        if (post == null || post.threadId() != mThreadId) return;
        boolean isScrollToEnd = isScrollToEnd();
        mAdapter.add(post);
        mPresenter.fetchEditable(mChannelId, mThreadId);
        if (forceScroll || isScrollToEnd) {
            mPresenter.viewChannelSingleThread(mChannelId, mThreadId);
            scrollTo(post, false);
        }
    }

    @Override
    public void showHashtags(List<String> hashtags) {
        // Null lists are ignored, so the autocomplete adapter keeps its previous hashtags and
        // users.
        if (hashtags != null) {
            mAutocompleteAdapter.setHashtags(hashtags);
        }
    }

    @Override
    public void showUsers(List<User> users) {
        if (users != null) {
            mAutocompleteAdapter.setUsers(users);
        }
    }

    @Override
    public void updateComment(Post post) {
        // Updates a post that is already in the adapter; null is ignored.
        if (post != null) {
            mAdapter.update(post);
            mPresenter.fetchEditable(mChannelId, mThreadId);
        }
    }

    @Override
    public void deleteComment(int channelId, long postId, long threadId) {
        // Removal applies only when both channel and thread match this screen.
        if (channelId == mChannelId && threadId == mThreadId) {
            mAdapter.remove(postId);
            mPresenter.fetchEditable(mChannelId, mThreadId);
        }
    }

    @Override
    public void createSticker(Sticker sticker) {
        // Emoji stickers are inserted into the text box as inline images; any other sticker is
        // posted at once as ":name:" with type "sticker".
        String message = ":" + sticker.name() + ":";
        if (sticker.isEmoji()) {
            Spannable text = ChatUtil.insertEmojiInEditText(sticker, mMessageView);
            ChatUtil.showEmojiInTextView(text, mMessageView, mAccountManager, this);
        } else {
            mPresenter.createPost(mChannelId, mThreadId, message, "sticker");
        }
    }

    @Override
    public void deletePost(int channelId, long postId) {
        // Unlike deleteComment, this checks only the channel.
        if (channelId != mChannelId)
            return;
        mAdapter.remove(postId);
    }

    @Override
    public void allowEncryption(boolean allowUserInput) {
        // Acts only on encrypted channels; for them, allowUserInput enables or disables the text
        // box and every attach button, but not the send button.
        if (mEncrypt) {
            mMessageView.setEnabled(allowUserInput);
            mMentionView.setEnabled(allowUserInput);
            mStickerView.setEnabled(allowUserInput);
            mCameraView.setEnabled(allowUserInput);
            mRecordView.setEnabled(allowUserInput);
            mPhotoView.setEnabled(allowUserInput);
            mVideoView.setEnabled(allowUserInput);
            mFileView.setEnabled(allowUserInput);
        }
    }

    @Override
    public void scrollTo(Post post) {
        scrollTo(post, false);
    }

    /**
     * With send-by-enter the box is single-line and the IME action sends. The listener checks the
     * preference again on each action and returns false when it is off, so the default handling
     * runs. Otherwise the box is multi-line and has no action listener.
     */
    @Override
    public void setMessageViewProperty() {
        if (mPreferencesHelper.sendByEnter()) {
            mMessageView.setImeOptions(EditorInfo.IME_ACTION_SEND);
            mMessageView.setSingleLine(true);
            mMessageView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (mPreferencesHelper.sendByEnter()) {
                        onCreatePost();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            mMessageView.setImeOptions(EditorInfo.IME_ACTION_NONE);
            mMessageView.setSingleLine(false);
            mMessageView.setOnEditorActionListener(null);
        }
    }
    /**
     * Only conversations and chatbots with a known member list get an input check from the
     * presenter; other channels keep their current enabled state.
     */
    public void checkInputEnable(Channel channel) {
        if (channel.isConversation() && channel.members() != null) {
            mPresenter.checkInputEnable(channel);
        } else if (channel.isChatBot() && channel.members() != null) {
            mPresenter.checkChatBotInputEnable(channel);
        }
    }

    /**
     * Covers the text box and attach buttons but not send; the inverse is kept for the action
     * sheet.
     */
    @Override
    public void setInputEnabled(boolean enabled) {
        mMessageView.setEnabled(enabled);
        mMentionView.setEnabled(enabled);
        mStickerView.setEnabled(enabled);
        mCameraView.setEnabled(enabled);
        mRecordView.setEnabled(enabled);
        mPhotoView.setEnabled(enabled);
        mVideoView.setEnabled(enabled);
        mFileView.setEnabled(enabled);
        mIsChannelDisable = !enabled;
    }

    @Override
    public void showEditable(long postId) {
        mEditablePostId = postId;
    }

    /**
     * Emoji, hashtag and forward dialogs are shown on the child fragment manager; download, share,
     * profile and member dialogs use the parent manager.
     */
    @Override public void onShowEmoji(long postId) {
        FragmentManager fm = getChildFragmentManager();
        EmojiFragment dialog = EmojiFragment.newInstance(postId);
        dialog.show(fm, EmojiFragment.class.getSimpleName());
    }

    @Override public void onShowHashtag(long postId) {
        FragmentManager fm = getChildFragmentManager();
        HashtagFragment dialog = HashtagFragment.newInstance(mChannelId, postId);
        dialog.show(fm, HashtagFragment.class.getSimpleName());
    }

    /**
     * Optimistic update: the adapter shows the new star state at once, before the presenter's
     * request completes; onRemoveBookmark does the same in reverse.
     */
    @Override
    public void onAddBookmark(Post post) {
        Post newPost = post.newBuilder()
                .isStar(true)
                .build();
        mAdapter.update(newPost);
        mPresenter.starPost(post.postId());
    }

    @Override
    public void onRemoveBookmark(Post post) {
        Post newPost = post.newBuilder()
                .isStar(false)
                .build();
        mAdapter.update(newPost);
        mPresenter.unstarPost(post.postId());
    }

    /**
     * Posts without a file are ignored; download and share differ only in the final mode argument
     * passed to DownloadFragment.
     */
    @Override public void onDownload(Post post) {
        FileProp file = post.file();
        if (file != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment dialog = DownloadFragment.newInstance(mChannelId, post.postId(), file.name(), 1);
            dialog.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override public void onShare(Post post) {
        FileProp file = post.file();
        if (file != null) {
            FragmentManager fm = getFragmentManager();
            DownloadFragment dialog = DownloadFragment.newInstance(mChannelId, post.postId(), file.name(), 2);
            dialog.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    @Override public void onSelectAvatar(int userId) {
        NavigationController.showDialogFragment(getFragmentManager(), ProfileFragment.newInstance(userId));
    }

    @Override public void onDeleteHashtag(long postId, Hashtag hashtag) {
        mPresenter.deleteHashtag(postId, hashtag);
    }

    /**
     * Reactions are identified to the presenter by sticker name and id plus the acting user.
     */
    @Override public void onDeleteReaction(long postId, Reaction reaction, int userId) {
        String stickerName = reaction.stickerName();
        int stickerId = reaction.stickerId();
        mPresenter.deleteReaction(postId, stickerName, stickerId, userId);
    }

    @Override public void onSetReaction(long postId, Reaction reaction, int userId) {
        String stickerName = reaction.stickerName();
        int stickerId = reaction.stickerId();
        mPresenter.setReaction(postId, stickerName, stickerId, userId);
    }

    /**
     * Added through a transaction that allows state loss rather than through show(), so the commit
     * does not throw after the state is saved; the reminder and read-status dialogs use the same
     * pattern.
     */
    @Override public void onEditPost(Post post) {
        EditPostFragment dialog = EditPostFragment.newInstance(post.channelId(), post.postId(), post.state());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, EditPostFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override public void onSetReminder(Post post) {
        CreateReminderFragment dialog = CreateReminderFragment.newInstance(post.postId());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, CreateReminderFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    @Override public void onForward(Post post) {
        FragmentManager fm = getChildFragmentManager();
        TabForwardFragment dialog = TabForwardFragment.newInstance(post.postId());
        dialog.show(fm, TabForwardFragment.class.getSimpleName());
    }

    /**
     * A forward to exactly one target jumps there through the host, with post id -1, and closes
     * this dialog. Several targets show the banner for 5 s instead; removing the pending runnable
     * first restarts the timer when it is already showing.
     */
    @Override public void onForwardSuccess(List<Integer> ids) {
        if (ids.size() == 1) {
            if (mCallbacks != null) {
                mCallbacks.onJump(ids.get(0), -1, true);
            }
            dismiss();
        } else {
            mJobDoneView.setVisibility(View.VISIBLE);
            mJobTextView.setText(R.string.toast_msg_forwarded);
            mJobJumpView.setText("");
            mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
            mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
        }
    }

    @Override public void onResendTemp(Post post) {
        mPresenter.resendPost(post);
    }

    @Override public void onDeleteTemp(Post post) {
        mPresenter.deleteTemp(post.postId());
    }

    /**
     * Pictures in unencrypted channels open the image pager. Streamable media open a
     * DownloadFragment when cached; otherwise the encrypted handler, then the certificate handler
     * for HTTPS without an accepted certificate, otherwise direct streaming. Anything else,
     * including pictures in encrypted channels, goes to a DownloadFragment.
     */
    @Override
    public void onOpen(long fileId, long postId, String sourceUrl, boolean isForce, String name) {
        FragmentManager fm = getChildFragmentManager();
        if (FileUtil.isPicture(sourceUrl) && !mEncrypt) {
            ImagePagerFragment dialog = ImagePagerFragment.newInstance(mChannelId, fileId, postId, name);
            dialog.show(fm, ImagePagerFragment.class.getSimpleName());
        } else if (FileUtil.isStreaming(sourceUrl)) {
            if (VideoUtil.ExistInDownloadCache(fileId, mAccountManager)) {
                DownloadFragment dialog = DownloadFragment.newInstance(mChannelId, fileId, sourceUrl, false);
                dialog.show(fm, DownloadFragment.class.getSimpleName());
            } else if (mEncrypt) {
                VideoUtil.handleEncryptedStreaming(getActivity(), fm, fileId, sourceUrl, mChannelId, mPreferencesHelper);
            } else if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, fileId, sourceUrl, mChannelId, mPreferencesHelper);
            } else {
                VideoUtil.openStreaming(getContext(), mAccountManager, fileId, sourceUrl);
            }
        } else {
            DownloadFragment dialog = DownloadFragment.newInstance(mChannelId, fileId, sourceUrl, isForce);
            dialog.show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    /**
     * The sheet is rebuilt for each post. Phones anchor the popup to the tapped view; other
     * devices centre it after a 100 ms delay. The keyboard is hidden first.
     */
    @Override public void onShowOption(Post post, final View anchorView) {
        mActionSheetPost = post;
        generateActionSheet();
        if (mSynoActionSheet != null) {
            hideKeyboard();
            if (DeviceUtil.isMobile(getContext())) {
                mSynoActionSheet.showPopupWindow(anchorView);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSynoActionSheet.showPopupWindowInCenterForTablet(anchorView);
                    }
                }, 100);
            }
        }
    }

    /**
     * Same 5-second banner as a multi-target forward, with the hashtag-deleted text and an empty
     * jump label.
     */
    @Override public void onHashtagDeleted() {
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(R.string.toast_hashtag_deleted);
        mJobJumpView.setText("");
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
    }

    /**
     * Builds the sheet only when both a post and a channel are known. The permission flags are set
     * before the set* calls build the header and the button groups; empty groups are not passed to
     * the sheet.
     */
    private void generateActionSheet() {
        if (mActionSheetPost == null || mChannel == null)
            return;

        mSynoActionSheet = new SynoActionSheet(getActivity());
        ActionSheetConfiguration config = new ActionSheetConfiguration(
                getContext(),
                mApiManager,
                mCommonViewBinder,
                mActionSheetPost,
                mChannel,
                mIsChannelDisable,
                this);

        setEnableActions(config);

        config.setHeader();
        config.setImageButtons();
        config.setTextButtons();
        if (config.getHeader() != null)
            mSynoActionSheet.setHeader(config.getHeader());

        if (config.getImageButtons() != null && config.getImageButtons().size() > 0)
            mSynoActionSheet.setImageButtonGroups(config.getImageButtons());

        if (config.getTextButtons() != null && config.getTextButtons().size() > 0)
            mSynoActionSheet.setTextButtonGroups(config.getTextButtons());
    }

    /**
     * Decides which actions the sheet offers for mActionSheetPost. Copy needs a non-vote post with
     * text. Hashtags are blocked on encrypted posts. Edit is allowed only for the editable post.
     * Reminder and forward need server support, an unencrypted channel, a non-vote post and no
     * attachments. Reactions, and with them several other actions, depend on encryption permission
     * and, for conversations and chatbots, on other members being available.
     */
    private void setEnableActions(ActionSheetConfiguration config) {
        Post post = mActionSheetPost;
        final int userId = mPreferencesHelper.getMyUserId();
        boolean allowEncryption = mPreferencesHelper.allowEncryption();

        FileProp fileProp = post.file();
        Prop prop = post.prop();

        boolean isAllowCopy = !post.isVote() &&
                post.spannable() != null && post.spannable().length() != 0;
        boolean isAllowHashTag = prop == null || !prop.encrypted();
        boolean isAllowAddBookmark = !post.isStar();
        boolean isAllowRemoveBookmark = post.isStar();
        boolean isAllowDownload = !post.isVote() && fileProp != null && fileProp.size() != 0;
        boolean isAllowEdit = !post.isVote() && post.postId() == mEditablePostId;
        boolean isAllowReminder =
                mApiManager.support("SYNO.Chat.Post.Reminder", 1) &&
                        !mChannel.encrypted() && !post.isVote();
        boolean isAllowForward =
                mApiManager.support("SYNO.Chat.Post", 3) &&
                        !mChannel.encrypted() && !post.isVote();

        if (prop != null && prop.attachments() != null && prop.attachments().size() > 0) {
            isAllowReminder = false;
            isAllowForward = false;
        }

        boolean isAllowReaction;
        if ((mChannel.isConversation() || mChannel.isChatBot()) && mChannel.users() != null) {
            // true when every other member is disabled, deleted or (for a chatbot) has no outgoing URL
            boolean isOthersUnavailable = Observable.from(mChannel.users())
                    .filter(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return user.userId() != userId;
                        }
                    })
                    .map(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return mChannel.isConversation() ?
                                    (user.isDisabled() || user.isDeleted()) :
                                    (user.isDisabled() || user.isDeleted() || !user.hasChatBotOutgoingUrl());
                        }
                    })
                    .reduce(true, new Func2<Boolean, Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                            return aBoolean & aBoolean2;
                        }
                    }).toBlocking().firstOrDefault(false);

            // For example, available members in an encrypted channel without the encryption
            // preference gives false, which then also removes hashtag, edit, reminder and forward.
            isAllowReaction = !isOthersUnavailable && (allowEncryption || !mChannel.encrypted());

            if (!isAllowReaction) {
                isAllowHashTag = false;
                isAllowEdit = false;
                isAllowReminder = false;
                isAllowForward = false;
            }
        } else {
            // Other channel types lose only hashtag and edit when reactions are blocked; reminder
            // and forward keep their earlier values.
            isAllowReaction =  allowEncryption || !mChannel.encrypted();
            if (!isAllowReaction) {
                isAllowHashTag = false;
                isAllowEdit = false;
            }
        }

        boolean isAllowShowReadStatus;
        // Read status is offered only for the current user's own posts, and only when the
        // preference allows it.
        if (mPreferencesHelper.allowReadStatus() &&
                post.user() != null &&
                post.user().userId() == userId) {
            isAllowShowReadStatus = true;
        } else {
            isAllowShowReadStatus = false;
        }

        config.isAllowCopy = isAllowCopy;
        // Commenting and pinning are never offered inside the thread view.
        config.isAllowComment = false;
        config.isAllowReaction = isAllowReaction;
        config.isAllowHashTag = isAllowHashTag;
        config.isAllowPin = false;
        config.isAllowUnPin = false;
        config.isAllowEdit = isAllowEdit;
        config.isAllowForward = isAllowForward;
        config.isAllowReminder = isAllowReminder;
        config.isAllowBookmark = isAllowAddBookmark;
        config.isAllowRemoveBookmark = isAllowRemoveBookmark;
        config.isAllowDownload = isAllowDownload;
        config.isAllowShowReadStatus = isAllowShowReadStatus;
    }

    @Override public void onDismissActionSheet() {
        // Dismisses only a sheet that is currently showing.
        if (mSynoActionSheet != null && mSynoActionSheet.isShowing()) {
            mSynoActionSheet.dismiss();
        }
    }

    @Override public void onLoadMore() {
        // -1 means no page has loaded yet, so there is no anchor.
        if (mFirstPostId != -1) {
            mPresenter.loadMoreComments(mChannelId, mThreadId, mFirstPostId, PER_LOAD_COUNT);
        }
    }

    @Override public void onShowVote(Post post) {
        // An open vote shows the voting dialog and a closed one the results; any other state does
        // nothing.
        Vote vote = post.prop().vote();
        if (vote.isOpen()) {
            FragmentManager fm = getChildFragmentManager();
            VoteFragment dialog = VoteFragment.newInstance(mChannelId, post.postId());
            dialog.show(fm, VoteFragment.class.getSimpleName());
        } else if (vote.isClose()) {
            FragmentManager fm = getChildFragmentManager();
            VoteResultFragment dialog = VoteResultFragment.newInstance(mChannelId, post.postId());
            dialog.show(fm, VoteResultFragment.class.getSimpleName());
        }
    }

    @Override public void onEditVote(Post post) {
        FragmentManager fm = getChildFragmentManager();
        EditVoteFragment dialog = EditVoteFragment.newInstance(mChannelId, post.postId());
        dialog.show(fm, EditVoteFragment.class.getSimpleName());
    }

    @Override public void onCloseVote(Post post) {
        mPresenter.closeVote(post.postId());
    }

    @Override public void onDeleteVote(final Post post) {
        // The vote is deleted only after the user confirms with Yes.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.warn_del_vote)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deleteVote(post.postId());
                    }
                })
                .setNegativeButton(R.string.str_no, null)
                .show();
    }

    @Override public void onAddComment(Post post, boolean requestKeyboardFocus) {
    }

    @Override public void onClickUnsafeUrl(Post post) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsafe_website_title)
                .setMessage(R.string.unsafe_website_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    @Override public void onLongClickReaction(Reaction reaction) {
        // Null or empty reactions are ignored; the ids are copied into an ArrayList for
        // newInstance.
        if (reaction == null ||
                reaction.userIds().size() == 0) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.addAll(reaction.userIds());
        SelectedMemberFragment.newInstance(userIds)
                .show(fm, SelectedMemberFragment.class.getSimpleName());
    }

    @Override public void onClickHashTag() {
        // Closes the thread when a hashtag is tapped.
        dismiss();
    }

    @Override public void onUpdatePost(long postId) {
        // Refetches one post of this thread from the presenter.
        mPresenter.fetchComment(mChannelId, mThreadId, postId);
    }

    @Override public void onPinPost(long postId) {

    }

    @Override public void onUnpinPost(long postId) {

    }

    @Override
    public void editSuccess(Post updatedPost) {
        // The edited post replaces the old one, and any post whose state is not Post.CREATED is
        // also sent again.
        updateComment(updatedPost);
        if (updatedPost.state() != Post.CREATED) {
            mPresenter.resendPost(updatedPost);
        }
    }

    @Override public void deleteSuccess(int channelId, long postId, long threadId) {
        // Unlike deleteComment, this checks only the channel.
        if (channelId == mChannelId) {
            mAdapter.remove(postId);
        }
    }

    @Override
    public void subscribeSuccess() {
        Toast.makeText(getContext(), R.string.post_subscribed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void unsubscribeSuccess() {
        Toast.makeText(getContext(), R.string.post_unsubscribed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deleteEmoji() {
        // Simulates one backspace press, which removes the character or emoji span before the
        // cursor.
        mMessageView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Hides the keyboard and closes the panel first, and returns quietly when no camera app can
     * handle the intent. The photo goes to a temp file in the external cache. Its file Uri is kept
     * for onActivityResult, while the camera app receives a FileProvider Uri with read/write
     * permission. The intent starts only after camera permission is granted.
     */
    @OnClick(R.id.camera)
    void launchCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        hideKeyboard();
        tryPopBackStack();

        if (intent.resolveActivity(getContext().getPackageManager()) == null) return;

        File file;
        try {
            String timeStamp = new SimpleDateFormat(TimeUtil.getBestDateTimePattern(), Locale.getDefault())
                    .format(new Date());
            String fileName = "JPEG_" + timeStamp + "_";
            // createTempFile inserts a unique part between prefix and suffix, so captures in the
            // same second do not overwrite each other.
            file = File.createTempFile(fileName, ".jpg", getContext().getExternalCacheDir());
        } catch (final IOException e) {
            // A file that cannot be created shows the exception message and aborts the capture.
            new AlertDialog.Builder(getContext())
                    .setMessage(e.getMessage())
                    .show();
            return;
        }

        mCameraFileUri = Uri.fromFile(file);
        Uri photoUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", file);
        PackageUtil.addReadWriteUriPermission(getContext(), photoUri, intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        EmptyPermissionListener dialogPermissionListener =
                new EmptyPermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startActivityForResult(intent, REQUEST_CAMERA);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        String msg = String.format(
                                getString(R.string.str_error_no_camera_permission),
                                getString(R.string.app_name)
                        );
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(msg)
                                .show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                };
        DexterUtil.checkPermission(dialogPermissionListener, Manifest.permission.CAMERA);
    }

    /**
     * Video capture, guarded like the camera: no matching app returns quietly, and camera
     * permission is required. The result Uri comes from the returned intent.
     */
    @OnClick(R.id.record)
    void launchRecord() {
        hideKeyboard();

        tryPopBackStack();
        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        if (intent.resolveActivity(getContext().getPackageManager()) == null) return;

        EmptyPermissionListener dialogPermissionListener =
                new EmptyPermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        startActivityForResult(intent, REQUEST_RECORD);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        String msg = String.format(
                                getString(R.string.str_error_no_camera_permission),
                                getString(R.string.app_name)
                        );
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.error)
                                .setMessage(msg)
                                .show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                };
        DexterUtil.checkPermission(dialogPermissionListener, Manifest.permission.CAMERA);
    }

    /**
     * The picker is limited to openable video content; the result arrives under
     * REQUEST_FILE_VIDEO. No permission check is made here.
     */
    @OnClick(R.id.video)
    void launchVideo() {
        hideKeyboard();

        tryPopBackStack();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        startActivityForResult(intent, REQUEST_FILE_VIDEO);
    }

    /**
     * Same as the video picker but accepts any MIME type, with the result under REQUEST_FILE.
     */
    @OnClick(R.id.file)
    void launchFile() {
        hideKeyboard();

        tryPopBackStack();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, REQUEST_FILE);
    }

    /**
     * Returns false when no panel is on the child back stack, so callers such as the dialog's back
     * handler can fall back. Otherwise it unchecks the toggle that matches the shown panel, resets
     * the mention button, restores the compose bar and pops one entry.
     */
    private boolean tryPopBackStack() {
        FragmentManager fm = getChildFragmentManager();
        Log.e(TAG, "tryPopBackStack(): " + fm.getBackStackEntryCount());

        if (fm.getBackStackEntryCount() <= 0)
            return false;

        Fragment currFragment = fm.findFragmentById(R.id.widget_container);
        if (currFragment instanceof StickerPagerFragment ||
                currFragment instanceof EmojiPagerFragment) {
            mStickerView.setChecked(false);
        } else if (currFragment instanceof ImagePreviewFragment) {
            mPhotoView.setChecked(false);
        }
        mMentionView.toStateNone();

        showSendView();
        fm.popBackStack();

        return true;
    }

    /**
     * Hides the text box, send button and any split lines while a sticker or photo panel takes the
     * space; showSendView restores exactly the same views.
     */
    private void hideSendView() {
        mMessageView.setVisibility(View.GONE);
        mSendView.setVisibility(View.GONE);

        if (mLeftSplitLine != null)
            mLeftSplitLine.setVisibility(View.GONE);
        if (mRightSplitLine != null)
            mRightSplitLine.setVisibility(View.GONE);
    }

    private void showSendView() {
        mMessageView.setVisibility(View.VISIBLE);
        mSendView.setVisibility(View.VISIBLE);

        if (mLeftSplitLine != null)
            mLeftSplitLine.setVisibility(View.VISIBLE);
        if (mRightSplitLine != null)
            mRightSplitLine.setVisibility(View.VISIBLE);
    }

    /**
     * Also clears focus, so the next touch on the box fires the focus handler again, and resets
     * the mention button.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getView());
        mMessageView.clearFocus();
        mMentionView.toStateNone();
    }

    @Override
    public void uploadSuccess() {
        // Scrolls to the end 500 ms after an upload; the null check covers a run after unbind.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView == null) return;
                int lastPosition = mAdapter.getItemCount();
                mRecyclerView.smoothScrollToPosition(lastPosition);
            }
        }, 500);
    }

    @Override
    public void uploadFinish() {
        mIsUpoading = false;
    }

    @Override
    public void uploadCancel() {
        mIsUpoading = false;
    }

    @Override
    public void onMediaSelected(ArrayList<Uri> list) {
        // An empty selection is ignored; otherwise uploading is marked so keyboard images are
        // refused until uploadFinish or uploadCancel.
        if (list.size() == 0) return;
        mIsUpoading = true;
        tryPopBackStack();
        UploadProgressFragment dialog = UploadProgressFragment.newInstance(mChannelId, mThreadId, list);
        dialog.show(getChildFragmentManager(), UploadProgressFragment.class.getSimpleName());
    }

    /**
     * Images committed from the keyboard are ignored while an upload runs. The extension comes
     * from the MIME type, falling back to "tmp". The content is copied to a file on an IO thread
     * and handled on the main thread; a null file ends silently.
     */
    @Override public void onImageContentCommit(final Uri uri, @NonNull final String mimeType) {
        if (mIsUpoading) return;

        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        if (extension == null) {
            extension = "tmp";
        }

        final String finalExtension = extension;
        Observable.just(uri)
                .map(new Func1<Uri, File>() {
                    @Override
                    public File call(Uri uri) {
                        return FileUtil.getFileFromUri(getContext(), getContext().getContentResolver(), uri, finalExtension);
                    }
                })
                .map(new Func1<File, Uri>() {
                    @Override
                    public Uri call(File file) {
                        if (file == null) {
                            return null;
                        } else {
                            return Uri.fromFile(file);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        if (uri == null) return;
                        tryPopBackStack();

                        ArrayList<Uri> uriList = new ArrayList<>();
                        uriList.add(uri);
                        mIsUpoading = true;
                        UploadProgressFragment dialog = UploadProgressFragment.newInstance(mChannelId, mThreadId, uriList);
                        dialog.show(getChildFragmentManager(), UploadProgressFragment.class.getSimpleName());
                    }
                });
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // Removes this fragment from the manager that holds it, allowing state loss so a late
        // disjoin event cannot make the commit throw.
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    @Override
    public void onShowReadStatus(Post post, boolean isHotNewsFeed) {
        ReadStatusFragment dialog = ReadStatusFragment.newInstance(post.postId(), isHotNewsFeed);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(dialog, ReadStatusFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Implemented by the host; onJump is used after a single-target forward, with post id -1 and
     * focus requested.
     */
    public interface Callbacks {
        void onJump(int channelId, long postId, boolean requestFocus);
    }
}
