/*
 * Runs the chat screen for one channel. It binds the post list, the message composer and the
 * attachment buttons, passes user actions to the injected presenter, and shows whatever the
 * presenter sends back through the view interface. The channel id, an optional post to jump to and
 * an optional thread arrive as arguments and are read once in onCreate. After the view is built,
 * onStart either enters the channel or shows the connecting state, and the presenter later
 * delivers the channel, posts, typing users and connection status. Child dialogs and bottom panels
 * report back through the callback interfaces implemented here, while screen-level navigation goes
 * to the host activity through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.evernote.android.job.JobManager;
import com.eyalbira.loadingdots.LoadingDots;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.Common;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.ActionSheetConfiguration;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.adapter.ChannelAdapter;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.mvpview.ChannelMvpView;
import com.zalvono.dschat.ui.presenter.ChannelPresenter;
import com.zalvono.dschat.util.ActivityUtil;
import com.zalvono.dschat.util.AlertDialogHelper;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.NavigationController;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.util.SlashUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.dschat.util.VideoUtil;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Implements one callback interface for each child fragment or widget it opens, so each of them
 * calls straight back into this instance. The host activity must implement the nested Callbacks
 * interface, or onAttach throws.
 */
public class ChannelFragment extends BaseProgressFragment implements ChannelMvpView,
        ChannelAdapter.Callbacks,
        EmojiFragment.Callbacks,
        HashtagFragment.Callbacks,
        UploadFragment.Callbacks,
        EditPostFragment.Callbacks,
        PassphraseFragment.Callbacks,
        ActionSheetConfiguration.Callbacks,
        ImagePreviewFragment.Callbacks,
        UploadProgressFragment.Callbacks,
        ImagePagerFragment.Callbacks,
        CreateReminderFragment.Callbacks,
        CreateSchedulePostFragment.Callbacks,
        TabForwardFragment.Callbacks,
        EmojiPagerFragment.Callbacks,
        MsgMultiAutoCompleteTextView.OnImageContentCommitListener,
        AlertDialogHelper.ClickCallbacks,
        StickerPagerFragment.Callbacks,
        AutocompleteAdapter.CallBacks {

    private static final String TAG = ChannelFragment.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. The
     * camera result is read from the stored output file; the record and picker results carry their
     * URI in the result intent.
     */
    public static final int REQUEST_CAMERA = 7600;
    public static final int REQUEST_RECORD = 7601;
    public static final int REQUEST_FILE = 7602;
    public static final int REQUEST_FILE_VIDEO = 7603;

    /**
     * Filled by getFragmentComponent().inject(this) in onCreate. None of these may be touched
     * before that call, and the first uses come in onCreateView.
     */
    @Inject ChannelPresenter mPresenter;
    @Inject ChannelAdapter mAdapter;
    @Inject AutocompleteAdapter mAutocompleteAdapter;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager mAccountManager;
    @Inject ApiManager mApiManager;
    @Inject JobManager mJobManager;
    @Inject CommonViewBinder commonViewBinder;

    /**
     * Bound by ButterKnife in onCreateView against the inflated channel layout. The two split-line
     * views are marked nullable, so binding does not fail when a layout lacks them, and every use
     * checks them for null first.
     */
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.typing) TextView mTypingView;
    @Bind(R.id.typing_layout) LinearLayout mTypingLayout;
    @Nullable @Bind(R.id.left_split_line) View mLeftSplitLine;
    @Nullable @Bind(R.id.right_split_line) View mRightSplitLine;
    @Bind(R.id.send) TextView mSendView;
    @Bind(R.id.message) MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.toast_new_post) View mNewPostView;
    @Bind(R.id.camera) ImageView mCameraView;
    @Bind(R.id.keyboard) KeyboardImageView mMentionView;
    @Bind(R.id.photo) ToggleImageView mPhotoView;
    @Bind(R.id.video) ImageView mVideoView;
    @Bind(R.id.file) ImageView mFileView;
    @Bind(R.id.sticker) ToggleImageView mStickerView;
    @Bind(R.id.record) ImageView mRecordView;
    @Bind(R.id.vote) ImageView mVoteView;
    @Bind(R.id.schedule_send) ImageView mScheduleSendView;
    @Bind(R.id.toast_new_post_icon) ImageView mNewPostImageView;
    @Bind(R.id.toast_new_post_text) TextView mNewPostTextView;
    @Bind(R.id.connect_layout) FrameLayout mConnectLayout;
    @Bind(R.id.connect_image) ImageView mConnectImageView;
    @Bind(R.id.status) RelativeLayout mStatusLayout;
    @Bind(R.id.status_text) TextView mStatusView;
    @Bind(R.id.refresh) ImageView mRefreshView;
    @Bind(R.id.dots) LoadingDots mDotsView;
    @Bind(R.id.job_done_view)
    View mJobDoneView;
    @Bind(R.id.job_done_jump_view)
    TextView mJobJumpView;
    @Bind(R.id.job_done_text)
    TextView mJobTextView;

    /**
     * Options menu captured in onCreateOptionsMenu. Presenter callbacks that arrive before it
     * exists see null and skip their menu edits, so those edits are lost rather than queued.
     */
    private Menu mMenu;
    private View mView;
    private StickyRecyclerHeadersDecoration mStickyRecyclerHeadersDecoration;
    private LinearLayoutManager mLayoutManager;

    /**
     * Latest channel delivered by the presenter. It stays null until the first delivery, and
     * sending, action sheets, attachment opening and input checks all return early while it is
     * null.
     */
    private Channel mChannel;
    private int mChannelId;
    /**
     * Post id the adapter last reported through showEditable; setEnableActions offers editing only
     * for this exact post.
     */
    private long mEditablePostId;
    private String mTitle;

    /**
     * Whether a history update may scroll the list to the bottom. It is turned off while the user
     * drags and on again when scrolling stops, after sending, after sending a sticker and after a
     * jump completes.
     */
    private boolean mEnableAutoScroll;
    /**
     * The value -1 means there is no jump target. A target comes from the arguments or from jumpTo
     * and is cleared when scrollTo reaches it or jumpToPost cannot find it; mJumping covers the
     * span between finding the post and reaching it.
     */
    private long mJumpPostId = -1;
    private boolean mJumping = false;
    /**
     * Thread whose comments should open on entry. A value of -1, or one equal to the jump post,
     * means nothing to open, and the id is reset to -1 once the comment dialog is shown.
     */
    private long mThreadId = -1;

    /**
     * File URI the camera writes to. It is put into the saved state and read back in onCreate, so
     * the REQUEST_CAMERA result can still find the file after the activity is recreated.
     */
    private Uri mCameraFileUri;

    /**
     * Decrypt-failure dialog. Keeping it lets a second failure see the one already showing instead
     * of stacking another, and lets onDestroyView dismiss it.
     */
    private AlertDialog mSodiumDialog;

    private Callbacks mCallbacks;

    /**
     * Ids equal to -1 are left out of the bundle, and onCreate reads a missing key back as -1, so
     * either way the fragment sees -1 for none. Example: newInstance(5, -1, 42) stores channelId 5
     * and threadId 42 only.
     */
    public static ChannelFragment newInstance(int channelId, long jumpPostId, long threadId) {
        ChannelFragment fragment = new ChannelFragment();

        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        if (jumpPostId != -1) {
            args.putLong("postId", jumpPostId);
        }
        if (threadId != -1) {
            args.putLong("threadId", threadId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callbacks. Checking here makes a wrong host fail at attach time
        // rather than on the first navigation call.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraFileUri", mCameraFileUri);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag onCreateOptionsMenu is never called, and the channel and user
        // observers started there would never run.
        setHasOptionsMenu(true);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mJumpPostId = bundle.getLong("postId", -1);
            mThreadId = bundle.getLong("threadId", -1);
        }

        if (savedInstanceState != null) {
            mCameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
        }

        // Auto-scroll starts off when a jump target exists, so the first history load does not
        // pull the list away from the target. Example: a postId argument of 900 gives false, no
        // postId gives true.
        mEnableAutoScroll = (mJumpPostId == -1);

        // Injection must come before onCreateView, which is the first place the presenter and
        // adapters are used.
        getFragmentComponent().inject(this);

        // A retained instance keeps this object across configuration changes, so onCreate is not
        // run again and the channel, jump state and pending upload fields survive while the views
        // are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The real content view is inflated here and kept in mView, but the method returns the
        // progress layout; onActivityCreated later installs mView through setContentView.
        mView = inflater.inflate(R.layout.fragment_channel, container, false);

        ButterKnife.bind(this, mView);

        // The presenter is attached once the views are bound, so its callbacks can reach them;
        // onDestroyView detaches it again.
        mPresenter.attachView(this);

        // With no item animator, updates, inserts and removals are applied immediately, without
        // animated moves.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // Tells the adapter which channel's posts it renders, before any posts arrive.
        mAdapter.bind(mChannelId);

        // Returning false from onInterceptTouchEvent means this listener only watches taps;
        // scrolling and item clicks still reach their usual handlers.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Hide the keyboard on a tap (down then up without a drag in between).
                if (e.getAction() == MotionEvent.ACTION_DOWN
                        || e.getAction() == MotionEvent.ACTION_UP) {

                    // A down arms the flag and the scroll listener below clears it once a drag
                    // begins, so only a plain tap reaches hideKeyboard and tryPopBackStack on the
                    // up.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        mShouldHideKeyBoard = true;
                    } else if (e.getAction() == MotionEvent.ACTION_UP) {
                        if (mShouldHideKeyBoard) {
                            mShouldHideKeyBoard = false;
                            hideKeyboard();
                            tryPopBackStack();
                        }
                    }
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Clearing the flag here is what tells a drag apart from a tap for the touch
                // listener above.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mShouldHideKeyBoard = false;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The autocomplete adapter reports its user-match count back through
        // getAutoCompleteUserCount, which drives the mention button state.
        mAutocompleteAdapter.setCallBacks(this);
        mMessageView.setAdapter(mAutocompleteAdapter);
        mMessageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only User rows insert a mention span; any other suggestion type, such as a
                // hashtag or slash command row, is ignored by this listener.
                Object object = parent.getItemAtPosition(position);
                if (!(object instanceof User)) { return; }
                User user = (User)object;
                MentionUtil.createUserImageSpanInTextView(getContext(), user, mMessageView);

                // Reset the mention button after a short delay.
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMentionView.toStateNone();
                    }
                }, 100L);
            }
        });

        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));
        // The space tokenizer makes suggestions apply to the current space-separated word rather
        // than to the whole text in the field.
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());
        // Pressing back inside the field resets the mention button, the same as tapping the field
        // does.
        mMessageView.setOnBackKeyPressListener(new MsgMultiAutoCompleteTextView.OnBackKeyPressListener() {
            @Override
            public void onBackKeyPress() {
                mMentionView.toStateNone();
            }
        });
        // Images committed from the soft keyboard arrive at onImageContentCommit, which turns them
        // into uploads.
        mMessageView.setOnImageContentCommitListener(this);
        // Plain text with sentence capitalisation; setMessageViewProperty, called next, may then
        // switch the field to single-line send-on-enter.
        mMessageView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        setMessageViewProperty();

        // The override catches IndexOutOfBoundsException from a layout pass and only logs it, so
        // that pass is skipped instead of ending the app.
        mLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                    Log.e("probe", "meet a IOOBE in RecyclerView");
                }
            }
        };

        // Stacking from the end keeps a short list against the bottom, next to the composer, with
        // the newest post as the resting point.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Reaching the top loads older posts through queryPrev and reaching the bottom loads newer
        // ones through queryNext. Dragging pauses auto-scroll; when scrolling stops it is turned
        // back on, and if the last item is visible the channel is marked as viewed.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {
            @Override
            public void onPrev() {
                // Record UDC event.
                UDCHelper.recordLoadPrev();

                queryPrev();
            }

            @Override
            public void onNext() {
                queryNext();
            }

            @Override
            public void onStateDragging() {
                mEnableAutoScroll = false;
            }

            @Override
            public void onStateIdle() {
                mEnableAutoScroll = true;

                if (isScrollToEnd()) {
                    mPresenter.viewChannel(mChannelId);
                }
            }
        });

        // The sticky header decoration reads its headers from the same adapter; invalidateHeaders
        // clears what it has cached.
        mStickyRecyclerHeadersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(mStickyRecyclerHeadersDecoration);

        // Animated loading image shown in the connecting overlay while the connect status is 0.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(mConnectImageView);
        Glide.with(this).load(R.raw.loading).into(imageViewTarget);
        // Vote and schedule buttons are hidden when the server lacks those APIs at version 1;
        // encrypted channels hide them again in showChannelAndOutDatedCommentsMap.
        if (!mApiManager.support("SYNO.Chat.Post.Vote", 1)) {
            mVoteView.setVisibility(View.GONE);
        }
        if (!mApiManager.support("SYNO.Chat.Post.Schedule", 1)) {
            mScheduleSendView.setVisibility(View.GONE);
        }

        return inflater.inflate(R.layout.fragment_channel_progress, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Swaps in the content view built in onCreateView; showEmpty later calls hideProgress with
        // true instead of false.
        setContentView(mView);
        hideProgress(false);
        // Reshowing the stored title matters after recreation, because a retained instance still
        // holds mTitle while the host's toolbar is new.
        showPreviousTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Entering needs the link to be checked first. Until the preference says it is, only the
        // connecting overlay is shown, and entry waits for enterChannel to be called through the
        // view interface.
        if (mPreferencesHelper.isLinkChecked()) {
            enterChannel();
        } else {
            mPresenter.setConnectStatus(0);
        }
    }

    /** this happens when getting new uri from SAF */
    @Override
    public void onResume() {
        super.onResume();

        // onActivityResult only records the URI; the upload dialog is added here once the fragment
        // is resumed. The flag is cleared first so a later resume does not upload the same file a
        // second time.
        if (mGetUriFromSAF) {
            mGetUriFromSAF = false;
            UploadFragment fragment = UploadFragment.newInstance(mChannelId, mUriToUpload);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, UploadFragment.class.getSimpleName());
            ft.commit();
        }
    }

    @Override
    public void enterChannel() {
        // Both requests run on every entry, including retries from the refresh button.
        mPresenter.enterChannel(mChannelId);
        mPresenter.checkEncrypt(mChannelId);
    }

    @Override
    public void enterChannel(int channelId) {
        // Switching to another channel goes through the host with no jump target (-1) and reset
        // set to true.
        mCallbacks.onJump(channelId, -1, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Teardown order: the typing notice is cleared while the presenter is still attached, then
        // presenter and adapter are detached and both adapters are removed from their views, since
        // the injected adapters outlive this view hierarchy.
        hideKeyboard();
        mPresenter.clearTyping();

        mPresenter.detachView();
        mAdapter.detachView();
        mRecyclerView.setAdapter(null);
        mMessageView.setAdapter(null);

        mDotsView.stopAnimation();

        // The decrypt dialog belongs to the old window, so it is dismissed here instead of being
        // left behind the destroyed view.
        if (mSodiumDialog != null) {
            mSodiumDialog.dismiss();
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_channel, menu);

        // MenuBuilder is an internal support-library class, which is why the RestrictedApi lint
        // check is suppressed; it lets overflow items show their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        mMenu = menu;

        if (mChannelId == 1) {
            mMenu.removeItem(R.id.invite);
        }

        // Menu variants: without the subscribe API the threads entry is removed; with it,
        // bookmarks and mentions are removed and the posts entry is relabelled as pinned posts
        // with a matching icon.
        if (!mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
            mMenu.removeItem(R.id.threads);
        } else {
            mMenu.removeItem(R.id.bookmark);
            mMenu.removeItem(R.id.mention);
            mMenu.findItem(R.id.post).setTitle(R.string.title_pinned_post);
            mMenu.findItem(R.id.post).setIcon(R.drawable.icon_pinned_item);
        }

        // The channel and user observers start here rather than in onCreateView, so their
        // callbacks find mMenu already set and can remove items or change icons. This is also why
        // setHasOptionsMenu in onCreate is needed.
        mPresenter.observeDBChannelAndOutDatedComments(mChannelId);
        int userId = mPreferencesHelper.getMyUserId();
        mPresenter.observeDBUser(userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Bookmarks, files, mentions, posts, threads and URLs are screens owned by the host;
        // invite, members and settings open as dialogs in this fragment's child manager.
        final FragmentManager fragmentManager = getChildFragmentManager();
        switch (item.getItemId()) {
            case R.id.bookmark:
                mCallbacks.showBookmarks(mChannelId);
                return true;
            case R.id.files:
                mCallbacks.showFiles(mChannelId);
                return true;
            case R.id.invite:
                UDCHelper.recordAddMember("add_option");
                InviteFragment.newInstance(mChannelId).show(fragmentManager, InviteFragment.class.getSimpleName());
                return true;
            case R.id.members:
                UDCHelper.recordViewMember("view_option");
                MemberFragment.newInstance(mChannelId).show(fragmentManager, MemberFragment.class.getSimpleName());
                return true;
            case R.id.mention:
                mCallbacks.showMentionMe(mChannelId);
                return true;
            case R.id.post:
                mCallbacks.showPosts(mChannelId);
                return true;
            case R.id.setting:
                // The settings dialog receives the number of posts currently loaded in the
                // adapter.
                ChannelSettingFragment
                        .newInstance(mChannelId, mAdapter.getItemCount())
                        .show(fragmentManager, ChannelSettingFragment.class.getSimpleName());
                return true;
            case R.id.threads:
                mCallbacks.showThreads(mChannelId);
                return true;
            case R.id.urls:
                mCallbacks.showUrls(mChannelId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pending upload handed from onActivityResult to onResume; the flag is what onResume checks
     * before adding the upload dialog.
     */
    private Uri mUriToUpload;
    private boolean mGetUriFromSAF;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks queue nothing. Camera results use the stored file URI because
        // the capture intent was given EXTRA_OUTPUT; record and picker results carry their URI in
        // the result intent.
        if (resultCode != Activity.RESULT_OK) return;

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

        // An unknown request code leaves uri null, so nothing is queued and the pending fields
        // keep their earlier values.
        if (uri != null) {
            mUriToUpload = uri;
            mGetUriFromSAF = true;
        }
    }

    @OnClick(R.id.send)
    public void onCreatePost() {
        String msg = mMessageView.getText().toString();
        // Empty text, or no channel loaded yet, sends nothing and leaves the field as it is.
        if (TextUtils.isEmpty(msg) || mChannel == null) return;

        // Conference slash commands are recognised only in unencrypted channels; in encrypted ones
        // such text goes out as a normal post. Rich text is used when the server supports the post
        // API at version 4 and the channel is not encrypted.
        if (!SlashUtil.isConferenceSlashFormat(msg) || mChannel.encrypted()) {
            final boolean supportRichText =
                    mApiManager.support("SYNO.Chat.Post", 4) && !mChannel.encrypted();
            Spannable editableSpannable = ChatUtil.getMessageInEditText(mMessageView, supportRichText);

            mPresenter.createPost(mChannelId, editableSpannable.toString(), "normal");
        } else {
            mPresenter.createConferenceSlashCommand(mChannelId, msg);
        }

        // Turning auto-scroll back on lets the next history update move to the end and show the
        // new post. Clearing the text then triggers afterMessageChanged, which clears typing and
        // disables the send button.
        mEnableAutoScroll = true;
        mMessageView.setText("");
    }

    @OnClick(R.id.message)
    public void onClickMessage() {
        // Tapping the field closes any sticker, emoji or photo panel so the keyboard can take its
        // place.
        tryPopBackStack();
        mMentionView.toStateNone();
    }

    @OnFocusChange(R.id.message)
    public void onMessageFocusChange(boolean hasFocus) {
        // Gaining focus does the same as a tap; losing focus does nothing here.
        if (hasFocus) {
            tryPopBackStack();
            mMentionView.toStateNone();
        }
    }

    @OnClick(R.id.refresh)
    public void onRefresh() {
        // Retry path: enters the channel again and shows the connecting overlay until a new status
        // arrives.
        enterChannel();
        mPresenter.setConnectStatus(0);
    }

    @OnClick(R.id.keyboard)
    public void onMentionClick() {
        // Mention button states as handled here: 0 switches from a panel back to the keyboard, 1
        // dismisses the current suggestions, and 2 appends mention text and shows the mention
        // state. In every case the keyboard is shown afterwards.
        switch (mMentionView.getState()) {
            case 0:
                UDCHelper.recordPostFunctions("keyboard");
                tryPopBackStack();
                mMentionView.toStateNone();
                break;
            case 1:
                mMentionView.toStateNone();
                mAutocompleteAdapter.clearResult();
                break;
            case 2:
                UDCHelper.recordPostFunctions("mention");
                tryPopBackStack();
                MentionUtil.appendMentionText(mMessageView);
                mMentionView.toStateMention();
                break;
        }
        KeyboardUtil.showKeyboard(mMessageView);
    }

    @Override
    public void getAutoCompleteUserCount(int count) {
        // The mention button follows the suggestion list: no matches puts it back to none, and any
        // match shows the mention state.
        if (count == 0) {
            mMentionView.toStateNone();
        } else {
            mMentionView.toStateMention();
        }
    }

    @OnClick(R.id.sticker)
    public void onShowStickerOrEmoji() {
        // A checked toggle opens the panel and reopens whichever page, emoji or sticker, was last
        // in use; an unchecked toggle closes the open panel.
        if (mStickerView.isChecked()) { // show sticker view
            UDCHelper.recordPostFunctions("sticker");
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

    @Override
    public void showSticker() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Only one panel sits in widget_container at a time, so any existing back-stack entry is
        // popped before the sticker pager replaces it. The composer row is hidden while stickers
        // show, and the mention button is set to offer the keyboard.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
        hideSendView();
        mMentionView.toStateKeyboard(); // to show keyboard

        ActivityUtil.replaceFragmentWithBackStackAndAnimation(
                fragmentManager,
                StickerPagerFragment.newInstance(),
                R.id.widget_container,
                StickerPagerFragment.TAG);
    }

    @Override
    public void showEmoji() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Like showSticker, but the composer stays visible, since createSticker inserts emoji into
        // the text instead of posting them at once.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        }
        showSendView();
        mMentionView.toStateNone();

        ActivityUtil.replaceFragmentWithBackStackAndAnimation(
                fragmentManager,
                EmojiPagerFragment.newInstance(),
                R.id.widget_container,
                EmojiPagerFragment.TAG);
    }

    @OnClick(R.id.photo)
    public void onShowPhotoSelect() {
        // Same pattern as the sticker toggle: checked opens the gallery panel once storage read
        // permission is granted. On denial the toggle is unchecked, the composer comes back and an
        // error dialog explains the missing permission.
        if (mPhotoView.isChecked()) { // show camera roll view
            // Record UDC event.
            UDCHelper.recordPostFunctions("photo");

            hideKeyboard();
            tryPopBackStack();
            mMentionView.toStateKeyboard(); // to show keyboard
            hideSendView();

            DexterUtil.checkPermission(new EmptyPermissionListener(){
                @Override
                public void onPermissionGranted(PermissionGrantedResponse response) {
                    NavigationController.replaceFragmentToActivityWithBackStack(
                            getChildFragmentManager(),
                            ImagePreviewFragment.newInstance(true),
                            R.id.widget_container,
                            true,
                            true);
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
                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                    // The rationale case simply continues the request, so the system permission
                    // dialog appears with no extra explanation first.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            tryPopBackStack();
        }
    }

    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterMessageChanged(Editable s) {
        // Any text, even spaces only, sends a typing notice and enables send; emptying the field
        // clears the typing notice and disables send.
        if (s.length() != 0) {
            mPresenter.typing();

            mSendView.setEnabled(true);
        } else {
            mPresenter.clearTyping();

            mSendView.setEnabled(false);
        }
    }

    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void setAutoCompleteSlashEnable(Editable s) {
        // Slash command suggestions stay on only while the field is empty or the last slash is the
        // first character. Example: "/meet" keeps them on, "hi /meet" turns them off, and text
        // with no slash also turns them off because lastIndexOf returns -1. Encrypted channels
        // never change the setting here.
        if (mChannel == null || mChannel.encrypted()) return;

        if (s.length() == 0 || s.toString().lastIndexOf("/") == 0) {
            mAutocompleteAdapter.setSlashCommandDisable(false);
        } else {
            mAutocompleteAdapter.setSlashCommandDisable(true);
        }
    }

    // ----------------------
    // Receive from presenter
    // ----------------------
    @Override
    public void showSelf(final User me) {
        // The invite entry is removed for users without the invite privilege; if the menu does not
        // exist yet, nothing is removed.
        if (mMenu != null && !me.hasPrivilege("channel_invite")) {
            mMenu.removeItem(R.id.invite);
        }
    }

    @Override
    public void showOutDatedCommentsMap(Map<Long, Integer> outDatedCommentsMap) {
        // A null map is ignored, so the adapter keeps the map it had before.
        if (outDatedCommentsMap != null) {
            mAdapter.setOutDatedCommentsMap(outDatedCommentsMap);
        }
    }

    @Override
    public void showUnreadThreadMap(Map<Long, Integer> unreadThreadMap) {
        if (unreadThreadMap != null) {
            mAdapter.setUnreadThreadMap(unreadThreadMap);
        }
    }

    @Override
    public void showChannelAndOutDatedCommentsMap(Channel channel, Map<Long, Integer> outDatedCommentsMap) {
        // Main update each time the observed channel changes; both arguments must be non-null or
        // the whole update is skipped. It stores the channel, refreshes unread thread counts, and
        // cancels any member observation before the type switch can start it again for anonymous
        // channels.
        if (channel == null || outDatedCommentsMap == null) return;

        showOutDatedCommentsMap(outDatedCommentsMap);
        mChannel = channel;
        mAdapter.setUnreadThreadMap(mChannel.unreadThreadMap());
        mPresenter.cancel("observeChannelMembers");

        // Title and menu by channel type: public and private use the display name; the personal
        // space uses a fixed string and loses members and invite; anonymous channels set no title
        // here, which arrives through showAnonymous; chatbot channels lose invite and members.
        // Unknown types change neither title nor menu.
        switch (mChannel.type()) {
            case "public":
            case "private":
                showTitle(channel.displayName());
                break;
            case "synobot":
                showTitle(getString(R.string.myspace));
                if (mMenu != null) {
                    mMenu.removeItem(R.id.members);
                    mMenu.removeItem(R.id.invite);
                    mMenu.findItem(R.id.setting).setTitle(R.string.conversation_setting);
                }
                break;
            case "anonymous":
                mPresenter.observeChannelMembers(mChannel);
                if (mMenu != null) {
                    mMenu.removeItem(R.id.invite);
                    mMenu.findItem(R.id.setting).setTitle(R.string.conversation_setting);
                }
                break;
            case "chatbot":
                showTitle(channel.displayName());
                if (mMenu != null) {
                    mMenu.removeItem(R.id.invite);
                    mMenu.removeItem(R.id.members);
                    mMenu.findItem(R.id.setting).setTitle(R.string.chatbot_conversation_settings);
                }
                break;
        }

        // Encrypted channels lose URLs and mentions, cannot vote or schedule, and have their
        // composer enabled only when the stored preference allows encryption.
        if (mChannel.encrypted()) {
            if (mMenu != null) {
                mMenu.removeItem(R.id.urls);
                mMenu.removeItem(R.id.mention);
            }
            allowEncryption(mPreferencesHelper.allowEncryption());
            mVoteView.setVisibility(View.GONE);
            mScheduleSendView.setVisibility(View.GONE);
        }

        // The members icon warns when the channel lists broken users. With the subscribe API, the
        // threads icon shows a notification badge when there are unread comments or any outdated
        // comment entries; for example unreadComment 0 with an empty map gives the plain icon.
        if (mMenu != null) {
            MenuItem item = mMenu.findItem(R.id.members);
            if (item != null) {
                if (mChannel.brokenUsers() != null && !mChannel.brokenUsers().isEmpty()) {
                    item.setIcon(R.drawable.icon_member_warning);
                } else {
                    item.setIcon(R.drawable.icon_member);
                }
            }

            if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
                if (mChannel.unreadComment() == 0 && outDatedCommentsMap.size() == 0) {
                    mMenu.findItem(R.id.threads).setIcon(R.drawable.toolbar_thread);
                } else {
                    mMenu.findItem(R.id.threads).setIcon(R.drawable.toolbar_thread_notification);
                }
            }
        }

        // Input checks run after mChannel is set, because checkInputEnable reads it.
        checkInputEnable();
        mCallbacks.showEncrypt(mChannel.encrypted());

        // A positive hideGlobalAt value moves the user to the personal space channel instead.
        if (mChannel.hideGlobalAt() > 0) {
            onFallBackToMySpace();
        }
    }

    @Override
    public void showCommentIfNecessary() {
        // When opened for a thread other than the jump post, the comment dialog opens first and
        // the thread becomes the main list's jump target. Example: jump post 120 in thread 100
        // opens comments at 120, then the list jumps to post 100. The thread id is reset to -1, so
        // this runs once.
        if (mThreadId > 0 && mThreadId != mJumpPostId) {
            FragmentManager fragmentManager = getChildFragmentManager();
            CommentFragment.newInstance(mChannelId, mJumpPostId, mThreadId).show(fragmentManager, CommentFragment.class.getSimpleName());
            mJumpPostId = mThreadId;
            mThreadId = -1;
        }
        // init receives the jump target as it stands after the thread handling above.
        mPresenter.init(mChannelId, mJumpPostId);
    }

    @Override
    public void showPasscodePrompt() {
        PassphraseFragment fragment = PassphraseFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag lookup allows only one passphrase dialog at a time; commitAllowingStateLoss lets
        // the prompt be added even after state has been saved, at the cost of it not being
        // restored.
        PassphraseFragment prev = (PassphraseFragment) fragmentManager.findFragmentByTag(PassphraseFragment.TAG);
        if (prev == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, PassphraseFragment.TAG);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void showAnonymous(String name) {
        showTitle(name);
    }

    @Override
    public void showPostsAndClear(List<Post> posts) {
        // Replaces the list: the adapter is emptied without notifying, showPosts adds the new
        // posts and updates the view, and then a pending jump target is looked up in the new list.
        mAdapter.clearWithoutNotify();
        showPosts(posts);
        jumpToPost();
    }

    @Override
    public void showPostsIfNecessary(List<Post> posts) {
        List<Post> originalPostList = mAdapter.getPosts();

        // With both lists non-empty, the update is applied only when at least one incoming post
        // equals a post already in the adapter; when either list is empty it is applied as is.
        if (!originalPostList.isEmpty() && !posts.isEmpty()) {
            boolean hasNewItem = false;
            for (Post post : posts) {
                if (originalPostList.contains(post)) {
                    hasNewItem = true;
                    break;
                }
            }

            if (hasNewItem) {
                showPosts(posts);
            }
        } else {
            showPosts(posts);
        }
    }

    @Override
    public void showPosts(final List<Post> posts) {
        showPosts(posts, true);
    }

    @Override
    public void showPosts(final List<Post> posts, boolean isHistory) {
        // The position is read before the adapter changes, so being at the end refers to what the
        // user saw. An empty list clears the adapter. Only history updates with no jump pending
        // mark the channel viewed, and only when the user was at the end; scrolling also needs
        // auto-scroll, which is off while the user drags.
        final boolean shouldScrollToLast = isScrollToEnd();

        if (posts.isEmpty()) {
            mAdapter.clear();
        } else {
            mAdapter.addAll(posts);
        }

        if (!mJumping && mJumpPostId == -1 && isHistory) {
            if (shouldScrollToLast) {
                mPresenter.viewChannel(mChannelId);
                if (mEnableAutoScroll) {
                    scrollToEnd();
                }
            }
        }
    }

    private boolean isScrollToEnd() {
        // True when the last visible position is the adapter's last item. Example: 30 items with
        // position 29 visible gives true. An empty adapter gives -1 on both sides, which also
        // counts as at the end.
        int index = mLayoutManager.findLastVisibleItemPosition();
        return (mAdapter.getItemCount() - 1) == index;
    }

    private void jumpToPost() {
        // Looks up the jump target among loaded posts. When found, mJumping blocks repeat lookups
        // and the history auto-scroll until scrollTo reaches it; when absent, first() signals an
        // error and the target is dropped, so later loads scroll normally.
        if (mJumping || mJumpPostId == -1) {
            return;
        }

        Observable
                .from(mAdapter.getPosts())
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return (post.postId() == mJumpPostId);
                    }
                })
                .first()
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        mJumping = true;
                        scrollTo(post);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        mJumpPostId = -1;
                    }
                });
    }

    private void showPreviousTitle() {
        showTitle(mTitle);
    }

    private void showTitle(String title) {
        // A null title is ignored, so the earlier title stays, and showPreviousTitle does nothing
        // before any title is set.
        if (title != null) {
            this.mTitle = title;
            mCallbacks.showTitle(mTitle);
        }
    }

    private void queryPrev() {
        final List<Post> posts = mAdapter.getPosts();

        // Older posts are requested before the first post in state CREATED, 50 at a time; posts in
        // other states are never used as anchors. If none qualifies, take(1) emits nothing and no
        // request is made.
        if (posts == null || posts.isEmpty()) {
            return;
        }

        Observable
                .from(posts)
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return (post.state() == Post.CREATED);
                    }
                })
                .take(1)
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (post != null) {
                            final long postId = post.postId();
                            mPresenter.queryPrev(postId, mChannelId, 50);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "queryPrev() failed: ", throwable);
                    }
                });
    }

    private void queryNext() {
        final List<Post> posts = mAdapter.getPosts();

        // Mirror of queryPrev: the anchor is the last post in state CREATED, and newer posts are
        // requested after it.
        if (posts == null || posts.isEmpty()) {
            return;
        }

        Observable
                .from(posts)
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return (post.state() == Post.CREATED);
                    }
                })
                .takeLast(1)
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (post != null) {
                            final long postId = post.postId();
                            mPresenter.queryNext(postId, mChannelId, 50);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "queryNext() failed: ", throwable);
                    }
                });
    }

    @Override
    public void showHashtags(List<String> hashtags) {
        if (hashtags != null) mAutocompleteAdapter.setHashtags(hashtags);
    }

    @Override
    public void showConferenceSlashCommands(List<User> users, Boolean slashCmdDisable) {
        // An empty or null user list keeps the earlier commands, but the disable flag is applied
        // either way.
        if (users != null && users.size() > 0) mAutocompleteAdapter.setConferenceSlashCommands(users);
        mAutocompleteAdapter.setSlashCommandDisable(slashCmdDisable);
    }

    @Override
    public void showAllUsers(List<User> users) {
        if (users != null) mAutocompleteAdapter.setUsers(users);
        // The post adapter is told to refresh user data even when the incoming list is null.
        mAdapter.userUpdate();
    }

    @Override
    public void updatePost(Post post) {
        mAdapter.update(post);
    }

    @Override
    public void createSticker(Sticker sticker) {
        // Emoji go into the text field as inline images for the user to send later; other stickers
        // are posted at once as ":name:" text with type sticker. Example: a sticker named smile
        // posts ":smile:".
        final String msg = ":" + sticker.name() + ":";
        if (sticker.isEmoji()) {
            ChatUtil.showEmojiInTextView(ChatUtil.insertEmojiInEditText(sticker, mMessageView), mMessageView, mAccountManager,ChannelFragment.this);
        } else {
            mEnableAutoScroll = true;
            mPresenter.createPost(mChannelId, msg, "sticker");
        }
    }

    @Override
    public void pinPostSuccess(Post post) {
        mNewPostImageView.setImageResource(R.drawable.icon_pinned_done);

        // With the subscribe API the action is reported as a pin; without it the same action is
        // reported as a created thread.
        int msgContent = mApiManager.support("SYNO.Chat.Post.Subscribe", 1) ?
                R.string.tip_msg_pinned : R.string.tip_thread_created;

        Toast.makeText(getContext(), getString(msgContent), Toast.LENGTH_SHORT).show();

        updatePost(post);
    }

    @Override
    public void unpinPostSuccess(Post post) {
        mNewPostImageView.setImageResource(R.drawable.icon_unpinned_done);

        // Same choice as pinPostSuccess, with the matching unpin messages.
        int msgContent = mApiManager.support("SYNO.Chat.Post.Subscribe", 1) ?
                R.string.tip_msg_unpinned : R.string.unpin_post;

        Toast.makeText(getContext(), getString(msgContent), Toast.LENGTH_SHORT).show();

        updatePost(post);
    }

    @Override
    public synchronized void scrollTo(final Post post) {
        // indexOf returns -1, which equals NO_POSITION, when the post is not loaded, and then no
        // scroll happens. For the jump target, all jump state is reset even in that case.
        final int position = mAdapter.getPosts().indexOf(post);

        if (position != RecyclerView.NO_POSITION) {
            mRecyclerView.scrollToPosition(position);
        }

        if (post.postId() == mJumpPostId) {
            // The first visible position is read straight after scrollToPosition; when it already
            // equals the target, the negative offset scrolls back so the target is not flush
            // against the top edge.
            if (position == mLayoutManager.findFirstVisibleItemPosition()) {
                // Leave some space above the target post
                final int TOP_OFFSET = -100;
                mRecyclerView.scrollBy(0, TOP_OFFSET);
            }
            mJumpPostId = -1;
            mJumping = false;
            mEnableAutoScroll = true;

            // Highlight the target post after a short delay
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.activate(post);
                }
            }, 200L);
        }
    }

    @Override
    public void scrollToEnd() {
        // Goes through scrollTo with the latest post, so reaching the end also completes a pending
        // jump when that post is the target; an empty adapter does nothing.
        Post post = mAdapter.getLatest();
        if (post != null) {
            scrollTo(post);
        }
    }

    @Override
    public void setupPassphrase() {
        // A passphrase can be created only when no public key is stored; otherwise the user is
        // told one is already set.
        if (SyKeyPair.noPublicKey(mPreferencesHelper.getKeyPair())) {
            CreatePassphraseFragment fragment = CreatePassphraseFragment.newInstance();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(fragment, CreatePassphraseFragment.class.getSimpleName());
            ft.commitAllowingStateLoss();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.password)
                    .setMessage(R.string.error_already_set_password)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }
    }

    @Override
    public void allowEncryption(boolean allow) {
        // Applies only to encrypted channels; other channels keep whatever setInputEnabled last
        // set. Vote and schedule buttons are left alone because encrypted channels hide them.
        if (mChannel == null || !mChannel.encrypted()) return;

        mMessageView.setEnabled(allow);
        mMentionView.setEnabled(allow);
        mStickerView.setEnabled(allow);
        mCameraView.setEnabled(allow);
        mRecordView.setEnabled(allow);
        mPhotoView.setEnabled(allow);
        mVideoView.setEnabled(allow);
        mFileView.setEnabled(allow);
    }

    @Override
    public void selectAvatar(int userId) {
        onSelectAvatar(userId);
    }

    @Override
    public void selectHashtag(String hashtag) {
        // Builds a search limited to this one hashtag in this channel and hands it to the host.
        List<String> hashtags = new ArrayList<>();
        hashtags.add(hashtag);

        List<Integer> channelIds = new ArrayList<>();
        channelIds.add(mChannelId);

        Query query = new Query.Builder()
                .hashtags(hashtags)
                .inChannels(channelIds)
                .build();

        mCallbacks.showSearch(query);
    }

    @Override
    public void deletePost(int channelId, long postId) {
        // Deletions reported for other channels are ignored.
        if (channelId != mChannelId) return;

        mAdapter.remove(postId);
    }

    @Override
    public void showEmpty() {
        hideProgress(true);
    }

    @Override
    public void showError(Throwable throwable) {
        // Decrypt failures get their own handling. With no private key stored, the passphrase
        // prompt is shown, at most once. With a key, a blocking dialog offers to close the
        // conversation or leave the channel, depending on the user's privileges and server support
        // for the channel API at version 2. Other errors go to ErrorUtil.
        if (throwable instanceof SodiumException) {
            if (SyKeyPair.noPrivateKey(mPreferencesHelper.getKeyPair())) {
                PassphraseFragment fragment = PassphraseFragment.newInstance();
                FragmentManager fragmentManager = getChildFragmentManager();
                PassphraseFragment prev = (PassphraseFragment) fragmentManager.findFragmentByTag(PassphraseFragment.TAG);
                if (prev == null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.add(fragment, PassphraseFragment.TAG);
                    ft.commitAllowingStateLoss();
                }
            } else {
                // The user record is read on the calling thread with toBlocking; a missing user
                // gives null and leads to the plain error dialog.
                final User user = mAccountManager
                        .queryUser(mPreferencesHelper.getMyUserId())
                        .toBlocking()
                        .firstOrDefault(null);
                // The channel query is deferred and runs on the io scheduler, while the dialog is
                // built on the main thread.
                Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.queryChannel(mChannelId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        // A dialog already showing wins, so repeated errors do not stack dialogs.
                        if (mSodiumDialog != null && mSodiumDialog.isShowing()) {
                            return;
                        }
                        if (mApiManager.support("SYNO.Chat.Channel", 2) && channel != null && user != null) {
                            if (channel.isConversation() && user.hasPrivilege("channel_close")) { // Conversation
                                mSodiumDialog = createDecryptErrorCloseDialog();
                            } else if (!channel.isConversation() && user.hasPrivilege("channel_disjoin")) { // Channel
                                mSodiumDialog = createDecryptErrorLeaveDialog();
                            } else { // not authorize
                                mSodiumDialog = createDecryptErrorDialog();
                            }
                        } else {
                            mSodiumDialog = createDecryptErrorDialog();
                        }

                        // Touching outside does nothing, and with setCancelable(false) on each
                        // builder only the dialog's buttons close it.
                        mSodiumDialog.setCanceledOnTouchOutside(false);
                        if (!mSodiumDialog.isShowing()) {
                            mSodiumDialog.show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "showError() failed: ", throwable);
                    }
                });
            }
        } else {
            ErrorUtil.showError(getContext(), throwable);
        }
    }

    private AlertDialog createDecryptErrorDialog() {
        // Each button of the three decrypt dialogs leaves the channel: OK or No switch to the
        // personal space channel, while Yes closes the conversation or leaves the channel through
        // the presenter.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.error_broken_channel)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
                        mCallbacks.onSelectChannel(mySpaceChannelId);
                    }
                })
                .setCancelable(false)
                .create();
    }

    private AlertDialog createDecryptErrorLeaveDialog() {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.broken_key_action_leave)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.disjoin(mChannelId);
                    }
                })
                .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
                        mCallbacks.onSelectChannel(mySpaceChannelId);
                    }
                })
                .setCancelable(false)
                .create();
    }

    private AlertDialog createDecryptErrorCloseDialog() {
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.broken_key_action_close)
                .setPositiveButton(R.string.str_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.close(mChannelId);
                    }
                })
                .setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
                        mCallbacks.onSelectChannel(mySpaceChannelId);
                    }
                })
                .setCancelable(false)
                .create();
    }

    @Override
    public void showConnectStatus(@ChannelPresenter.ConnectStatus int status, Throwable throwable) {
        // Status values follow the inline labels. Only the connecting state shows the animated
        // overlay; the failure states show the status bar with a message and, except for
        // authentication failures, the refresh button.
        switch (status) {
            case 0: // connecting
                mConnectLayout.setVisibility(View.VISIBLE);
                mStatusLayout.setVisibility(View.GONE);
                break;
            case 1: // connected
                mConnectLayout.setVisibility(View.GONE);
                mStatusLayout.setVisibility(View.GONE);
                break;
            case 2: { // no network
                mConnectLayout.setVisibility(View.GONE);
                mStatusView.setText(R.string.conn_sts_no_network);
                mStatusLayout.setVisibility(View.VISIBLE);
                mRefreshView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: { // disconnected
                mConnectLayout.setVisibility(View.GONE);

                // Default text for a disconnect. Authentication errors are mapped by
                // getApiAuthErrorCode and error code 414 gets the migration message. A throwable
                // that is not an ApiException keeps the default text and leaves the refresh button
                // as it was.
                int errorId = R.string.conn_sts_disconnect;
                if (throwable instanceof ApiException) {
                    ApiException exception = (ApiException)throwable;
                    if (exception.apiName().equals("SYNO.API.Auth")) {
                        errorId = getApiAuthErrorCode(exception);
                        mRefreshView.setVisibility(View.INVISIBLE);
                    } else if (exception.getError() == 414) {
                        errorId = R.string.error_server_db_migrating;
                        mRefreshView.setVisibility(View.VISIBLE);
                    } else {
                        mRefreshView.setVisibility(View.VISIBLE);
                    }
                }
                mStatusView.setText(errorId);
                mStatusLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 4: // load failed
                mConnectLayout.setVisibility(View.GONE);
                mStatusView.setText(R.string.error_load_fail);
                mStatusLayout.setVisibility(View.VISIBLE);
                mRefreshView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showServerDBMigrateDialog() {
        new AlertDialogHelper.Builder(getContext())
                .setTitle(R.string.error)
                .setMessage(R.string.error_server_db_migrating)
                .setPositiveButton(R.string.str_ok)
                .setCancelable(false)
                .setFragmentManger(getChildFragmentManager())
                .build()
                .show();
    }

    private int getApiAuthErrorCode(ApiException exception) {
        // Maps authentication error codes to message resources. Codes that only break keep the
        // generic auth error; 401 also shows a dialog whose confirmation logs out through
        // onDialogButtonClicked; 403 and 404 report an incorrect one-time password, 406 an
        // enforced one, 407 too many tries; unlisted codes get the disconnect text.
        int errorId = R.string.error_auth;
        switch (exception.getError()) {
            case 400:
            case 402:
            case 405:
            case 408:
            case 409:
            case 410:
            case 411:
                break;
            case 401: // user disabled, logout on confirm
                new AlertDialogHelper.Builder(getContext(), Common.DIALOG_REQUEST_ERROR_LOGOUT)
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_user_is_disabled)
                        .setPositiveButton(R.string.str_ok)
                        .setCancelable(false)
                        .setFragmentManger(getChildFragmentManager())
                        .build()
                        .show();
                break;
            case 403:
            case 404:
                errorId = R.string.error_otp_incorrect;
                break;
            case 406:
                errorId = R.string.error_otp_enforced;
                break;
            case 407:
                errorId = R.string.error_max_tries;
                break;
            default:
                errorId = R.string.conn_sts_disconnect;
        }
        return errorId;
    }

    @Override
    public void onDialogButtonClicked(int dialogMode, int which, @Nullable HashMap<String, Object> data) {
        // Only the logout dialog's request code leads to an action, and any button on that dialog
        // logs out.
        if (dialogMode == Common.DIALOG_REQUEST_ERROR_LOGOUT) {
            ErrorUtil.logout(getActivity(), mAccountManager, mPreferencesHelper, mJobManager);
        }
    }

    @Override
    public void checkCommentParentExist(long jumpPostId, long threadId) {
        mPresenter.checkCommentParentExist(mChannelId, jumpPostId, threadId);
    }

    @Override
    public void showComment(long jumpPostId, long threadId) {
        FragmentManager fragmentManager = getChildFragmentManager();
        CommentFragment.newInstance(mChannelId, jumpPostId, threadId).show(fragmentManager, CommentFragment.class.getSimpleName());
    }

    @Override
    public void showPostNotExistDialog() {
        new AlertDialogHelper.Builder(getContext())
                .setFragmentManger(getFragmentManager())
                .setTitle(R.string.error)
                .setMessage(R.string.error_post_not_found)
                .setPositiveButton(R.string.str_ok)
                .build()
                .show();
    }

    @Override
    public void showTyping(List<User> typingList) {
        // Uses the first typist's nickname, or the username when the nickname is empty. A named
        // message appears only in a two-member conversation with one typist whose name has at most
        // 20 characters; otherwise the text is generic for one typist or carries the count for
        // several. Example: three typists give the plural text with 3. A null or empty list hides
        // the row.
        if (typingList != null && !typingList.isEmpty()) {
            User firstUser = typingList.get(0);

            // Use nickname priority
            String name = firstUser.nickname();
            if (TextUtils.isEmpty(name)) {
                name = firstUser.username();
            }

            String displayText;
            // Show typing names in conversations
            if (mChannel != null
                    && mChannel.isConversation()
                    && mChannel.members() != null
                    && mChannel.members().size() == 2
                    && typingList.size() == 1
                    && name.length() <= 20) {
                displayText = String.format(Locale.getDefault(), getString(R.string.user_typing), name);
            } else {
                if (typingList.size() == 1) { // user is typing
                    displayText = getString(R.string.user_is_typing);
                } else { // users are typing
                    displayText = String.format(Locale.getDefault(), getString(R.string.users_are_typing), typingList.size());
                }
            }

            // The name is passed to the span helper even when the chosen text does not contain it.
            mTypingView.setText(SpanUtil.userSpan(displayText, name));
            mTypingLayout.setVisibility(View.VISIBLE);
        } else {
            mTypingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTyping(int channelId, List<User> typingList) {
        // Typing lists for other channels are ignored.
        if (channelId == mChannelId) {
            showTyping(typingList);
        }
    }

    @Override
    public void checkInputEnable() {
        if (mChannel == null) {
            return;
        }

        // Conversations and chatbot channels with a known member list are checked by the
        // presenter; all other channels just hide the host's subtitle.
        if (mChannel.isConversation() && mChannel.members() != null) {
            mPresenter.checkInputEnable(mChannel);
        } else if (mChannel.isChatBot() && mChannel.members() != null) {
            mPresenter.checkChatBotInputEnable(mChannel);
        } else {
            mCallbacks.hideSubtitle();
        }
    }

    @Override
    public void setMessageViewProperty() {
        // Send-on-enter makes the field single-line with a send action that posts; otherwise Enter
        // inserts a new line and the listener is removed. The listener checks the preference again
        // at each press.
        if (mPreferencesHelper.sendByEnter()) {
            mMessageView.setImeOptions(EditorInfo.IME_ACTION_SEND);
            mMessageView.setSingleLine(true);
            mMessageView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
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

    @Override
    public void onDisjoin() {
        // Leaving a channel or closing a conversation moves the user to the personal space
        // channel.
        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
        mCallbacks.onSelectChannel(mySpaceChannelId);
    }

    @Override
    public void onClose() {
        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
        mCallbacks.onSelectChannel(mySpaceChannelId);
    }

    @Override
    public void jumpTo(final long postId) {
        // The target is stored first, then a loaded post is jumped to at once. Otherwise the
        // presenter is asked to fetch server posts around it and reset; showPostsAndClear looks up
        // the stored target when a replacement list arrives.
        mJumpPostId = postId;
        Observable
                .from(mAdapter.getPosts())
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return (post.postId() == postId);
                    }
                })
                .firstOrDefault(null)
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        if (post != null) {
                            jumpToPost();
                        } else {
                            mPresenter.fetchServerPostsAndReset(mChannelId, postId);
                        }
                    }
                });
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Disables or enables every composer control and informs the host and adapter; the stored
        // flag is also handed to each new action sheet.
        mMessageView.setEnabled(enabled);
        mMentionView.setEnabled(enabled);
        mStickerView.setEnabled(enabled);
        mCameraView.setEnabled(enabled);
        mRecordView.setEnabled(enabled);
        mPhotoView.setEnabled(enabled);
        mVideoView.setEnabled(enabled);
        mFileView.setEnabled(enabled);
        mVoteView.setEnabled(enabled);
        mScheduleSendView.setEnabled(enabled);
        mCallbacks.showDisabled(!enabled);
        mAdapter.setDisabled(!enabled);
        mIsChannelDisable = !enabled;
    }

    @Override
    public void setChatBotInputEnabled(Pair<Boolean, Boolean> isSystemChatBotAndRestricted) {
        boolean isSystemChatbot = isSystemChatBotAndRestricted.first;
        boolean isRestricted = isSystemChatBotAndRestricted.second;
        // Controls are enabled only when both flags are true, while the channel is treated as
        // disabled whenever the restricted flag is false.
        boolean enabled = isSystemChatbot && isRestricted;
        mMessageView.setEnabled(enabled);
        mMentionView.setEnabled(enabled);
        mStickerView.setEnabled(enabled);
        mCameraView.setEnabled(enabled);
        mRecordView.setEnabled(enabled);
        mPhotoView.setEnabled(enabled);
        mVideoView.setEnabled(enabled);
        mFileView.setEnabled(enabled);
        mVoteView.setEnabled(enabled);
        mScheduleSendView.setEnabled(enabled);
        mIsChannelDisable = !isRestricted;
        mCallbacks.showDisabled(mIsChannelDisable);
        mAdapter.setDisabled(mIsChannelDisable);
    }

    // --------------------
    // Receive from adapter
    // --------------------
    @Override
    public void showEditable(long postId) {
        mEditablePostId = postId;
    }

    @Override
    public void onShowEmoji(long postId) {
        EmojiFragment.newInstance(postId).show(getChildFragmentManager(), EmojiFragment.class.getSimpleName());
    }

    @Override
    public void onShowHashtag(long postId) {
        HashtagFragment.newInstance(mChannelId, postId).show(getChildFragmentManager(), HashtagFragment.class.getSimpleName());
    }

    @Override
    public void onAddComment(Post post, boolean isReply) {
        FragmentManager fragmentManager = getChildFragmentManager();
        CommentFragment.newInstance(mChannelId, post.postId(), isReply).show(fragmentManager, CommentFragment.class.getSimpleName());
    }

    @Override
    public void onClickUnsafeUrl(Post post) {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.unsafe_website_title)
                .setMessage(R.string.unsafe_website_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    @Override
    public void onLongClickReaction(Reaction reaction) {
        // Reactions with no users are ignored. The ids are copied into an ArrayList because that
        // is the type the member dialog's factory takes.
        if (reaction == null || reaction.userIds().size() == 0) return;

        FragmentManager fragmentManager = getFragmentManager();

        ArrayList<Integer> userIds = new ArrayList<>();
        userIds.addAll(reaction.userIds());
        SelectedMemberFragment.newInstance(userIds).show(fragmentManager, SelectedMemberFragment.class.getSimpleName());
    }

    @Override
    public void onAddBookmark(Post post) {
        // The adapter shows the new star state before the server call is made; onRemoveBookmark
        // does the same in reverse.
        Post p = post.newBuilder().isStar(true).build();
        mAdapter.update(p);
        mPresenter.starPost(post.postId());
    }

    @Override
    public void onRemoveBookmark(Post post) {
        Post p = post.newBuilder().isStar(false).build();
        mAdapter.update(p);
        mPresenter.unstarPost(post.postId());
    }

    @Override
    public void onUpdatePost(long postId) {
        mPresenter.fetchPost(mChannelId, postId);
    }

    @Override
    public void onSelectAvatar(int userId) {
        ProfileFragment fragment = ProfileFragment.newInstance(userId);
        FragmentManager fragmentManager = getFragmentManager();
        NavigationController.showDialogFragment(fragmentManager, fragment);
    }

    @Override
    public void onDeleteHashtag(long postId, Hashtag hashtag) {
        mPresenter.deleteHashtag(postId, hashtag);
    }

    @Override
    public void onDeleteReaction(long postId, Reaction reaction, int position) {
        final String stickerName = reaction.stickerName();
        final int stickerId = reaction.stickerId();
        mPresenter.deleteReaction(postId, stickerName, stickerId, position);
    }

    @Override
    public void onSetReaction(long postId, Reaction reaction, int position) {
        final String stickerName = reaction.stickerName();
        final int stickerId = reaction.stickerId();
        mPresenter.setReaction(postId, stickerName, stickerId, position);
    }

    @Override
    public void onPinPost(long postId) {
        mPresenter.pinPost(postId);
    }

    @Override
    public void onUnpinPost(long postId) {
        mPresenter.unpinPost(postId);
    }

    @Override
    public void onDownload(Post post) {
        // Posts without a file are ignored. onDownload passes 1 and onShare passes 2 as the
        // download dialog's last argument.
        FileProp prop = post.file();
        if (prop == null) return;

        FragmentManager fragmentManager = getFragmentManager();
        DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 1)
                .show(fragmentManager, DownloadFragment.class.getSimpleName());
    }

    @Override
    public void onShare(Post post) {
        FileProp prop = post.file();
        if (prop == null) return;

        FragmentManager fragmentManager = getFragmentManager();
        DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 2)
                .show(fragmentManager, DownloadFragment.class.getSimpleName());
    }

    @Override
    public void onEditPost(Post post) {
        // The editor gets the post's own channel id and state; editSuccess later resends posts
        // whose state is not CREATED.
        EditPostFragment fragment = EditPostFragment.newInstance(post.channelId(), post.postId(), post.state());
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, EditPostFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onShowReadStatus(Post post, boolean showCompletedTab) {
        ReadStatusFragment fragment = ReadStatusFragment.newInstance(post.postId(), showCompletedTab);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, ReadStatusFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onSetReminder(Post post) {
        CreateReminderFragment fragment = CreateReminderFragment.newInstance(post.postId());
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(fragment, CreateReminderFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onForward(Post post) {
        FragmentManager fragmentManager = getChildFragmentManager();
        TabForwardFragment
                .newInstance(post.postId())
                .show(fragmentManager, TabForwardFragment.class.getSimpleName());
    }

    @Override
    public void onResendTemp(Post post) {
        mPresenter.resendPost(post);
    }

    @Override
    public void onDeleteTemp(Post post) {
        mPresenter.deleteTemp(post.postId());
    }

    @Override
    public void onOpen(long postId, long fileId, String fileName, boolean openOnly) {
        // Pictures in unencrypted channels open in the image pager; pictures in encrypted channels
        // fall through to the checks below. Streamable files play from the download cache when
        // present, take special paths for encrypted channels or an HTTPS server whose certificate
        // is not accepted, and otherwise stream directly. All other files open in the download
        // dialog.
        if (mChannel == null) return;

        FragmentManager fm = getChildFragmentManager();
        if (FileUtil.isPicture(fileName) && !mChannel.encrypted()) { // image
            ImagePagerFragment
                    .newInstance(mChannelId, postId, fileId, "list")
                    .show(fm, ImagePagerFragment.class.getSimpleName());
        } else if (FileUtil.isStreaming(fileName)) {
            if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) { // File in local storage
                DownloadFragment
                        .newInstance(mChannelId, postId, fileName, false)
                        .show(fm, DownloadFragment.class.getSimpleName());
            } else if (mChannel.encrypted()) {
                VideoUtil.handleEncryptedStreaming(getActivity(), fm, postId, fileName, mChannelId, mPreferencesHelper);
            } else if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
                VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, postId, fileName, mChannelId, mPreferencesHelper);
            } else {
                VideoUtil.openStreaming(getContext(), mAccountManager, postId, fileName);
            }
        } else { // File except video and image
            DownloadFragment.newInstance(mChannelId, postId, fileName, openOnly).show(fm, DownloadFragment.class.getSimpleName());
        }
    }

    // ----------------------------
    // ActionSheet menu creation
    // ----------------------------
    private Post mActionSheetPost;
    /**
     * Post and sheet behind the current action sheet, kept so onViewStateRestored can build the
     * sheet again.
     */
    private SynoActionSheet mSynoActionSheet;
    @Override
    public void onShowOption(Post post, final View view) {
        // The post is stored before generateActionSheet, which reads it. On tablets the centred
        // popup is shown after a 100 ms delay.
        mActionSheetPost = post;
        generateActionSheet();
        if (mSynoActionSheet == null) {
            return;
        }
        hideKeyboard();
        if (DeviceUtil.isMobile(getContext())) {
            mSynoActionSheet.showPopupWindow(view);
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSynoActionSheet.showPopupWindowInCenterForTablet(view);
                }
            }, 100L);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore ActionSheet.
        if (DeviceUtil.isMobile(getActivity())
                && mSynoActionSheet != null
                && mSynoActionSheet.isShowing()) {
            generateActionSheet();
            if (mView != null) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSynoActionSheet.showPopupWindow(mView);
                    }
                }, 100L);
            }
        }
    }

    private void generateActionSheet() {
        // Builds a new sheet each time. The configuration receives its permission flags from
        // setEnableActions before its header and buttons are built, so that order must be kept.
        // Empty header or button groups are not added to the sheet.
        if (mActionSheetPost == null || mChannel == null) return;
        mSynoActionSheet = new SynoActionSheet(getActivity());
        ActionSheetConfiguration actionSheetConfiguration = new ActionSheetConfiguration(
                getContext(),
                mApiManager,
                commonViewBinder,
                mActionSheetPost,
                mChannel,
                mIsChannelDisable,
                ChannelFragment.this);
        setEnableActions(actionSheetConfiguration);

        actionSheetConfiguration.setHeader();
        actionSheetConfiguration.setImageButtons();
        actionSheetConfiguration.setTextButtons();

        if (actionSheetConfiguration.getHeader() != null) {
            mSynoActionSheet.setHeader(actionSheetConfiguration.getHeader());
        }

        if (actionSheetConfiguration.getImageButtons() != null
                && actionSheetConfiguration.getImageButtons().size() > 0){
            mSynoActionSheet.setImageButtonGroups(actionSheetConfiguration.getImageButtons());
        }

        if (actionSheetConfiguration.getTextButtons() != null
                && actionSheetConfiguration.getTextButtons().size() > 0){
            mSynoActionSheet.setTextButtonGroups(actionSheetConfiguration.getTextButtons());
        }
    }

    private void setEnableActions(ActionSheetConfiguration actionSheetConfiguration) {
        // Derives each option flag from the post, the channel, server API support and preferences.
        // Examples: edit needs a non-vote post equal to mEditablePostId; copy needs non-empty
        // text; pin and unpin follow whether lastPinAt is zero; download needs a file of non-zero
        // size. Posts with attachments lose forward and reminder.
        Post post = mActionSheetPost;
        final int myUserId = mPreferencesHelper.getMyUserId();

        final boolean allowEncryption = mPreferencesHelper.allowEncryption();

        final FileProp fileProp = post.file();
        final Prop postProp = post.prop();
        boolean allowComment = mAccountManager.isSupportSubscribeApi();
        boolean allowEdit = !post.isVote() && (post.postId() == mEditablePostId);
        final boolean allowCopy = (!post.isVote()) && (post.spannable() != null && post.spannable().length() != 0);
        boolean allowHashtag = !(postProp != null && postProp.encrypted());
        final boolean star = post.isStar();
        final boolean allowBookmark = !star;
        boolean allowPin = (post.lastPinAt() == 0);
        boolean allowUnPin = (post.lastPinAt() != 0);
        final boolean allowDownload = !post.isVote() && (fileProp != null) && (fileProp.size() != 0);
        final boolean allowReminder = mApiManager.support("SYNO.Chat.Post.Reminder", 1)
                && !mChannel.encrypted()
                && !post.isVote();
        boolean allowForwardButton = mApiManager.support("SYNO.Chat.Post", 3)
                && !mChannel.encrypted()
                && !post.isVote();
        boolean allowReminderButton = allowReminder;
        if (postProp != null && postProp.attachments() != null && postProp.attachments().size() > 0) {
            allowForwardButton = false;
            allowReminderButton = false;
        }
        boolean allowReaction;

        // Each other user maps to true when unavailable (disabled, deleted, or for chatbots
        // lacking an outgoing URL); reduce ANDs these from true and the result is negated.
        // Example: one active partner gives false, so reactions are allowed; if only the current
        // user is listed, reduce emits its seed true and reactions are denied. Encrypted channels
        // also need encryption allowed.
        if ((mChannel.isConversation() || mChannel.isChatBot())
                && mChannel.users() != null) { // One to one conversation
            // Allowed unless every other member is unavailable
            allowReaction = !Observable
                    .from(mChannel.users())
                    .filter(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            return (user.userId() != myUserId);
                        }
                    })
                    .map(new Func1<User, Boolean>() {
                        @Override
                        public Boolean call(User user) {
                            if (mChannel.isConversation()) {
                                return user.isDisabled() || user.isDeleted();
                            } else {
                                return user.isDisabled() || user.isDeleted() || !user.hasChatBotOutgoingUrl();
                            }
                        }
                    })
                    .reduce(true, new Func2<Boolean, Boolean, Boolean>() {
                        @Override
                        public Boolean call(Boolean b1, Boolean b2) {
                            return b1 & b2;
                        }
                    })
                    .toBlocking()
                    .firstOrDefault(false) && (allowEncryption || !mChannel.encrypted());

            // When reactions are denied, editing, comments, forwarding, hashtags, reminders and
            // pinning are denied too; copy, bookmarks and download are unaffected.
            if (!allowReaction) {
                allowEdit = false;
                allowComment = false;
                allowForwardButton = false;
                allowHashtag = false;
                allowReminderButton = false;
                allowPin = false;
                allowUnPin = false;
            }
        } else if (!allowEncryption && mChannel.encrypted()) {
            allowReaction = false;
            allowUnPin = false;
            allowEdit = false;
            allowHashtag = false;
            allowPin = false;
        } else {
            allowReaction = true;
        }

        final boolean allowReadStatus = mPreferencesHelper.allowReadStatus() // User enable read status in UI.
                && post.user() != null // User is not deleted.
                && post.user().userId() == myUserId; // Is curr user's post.

        actionSheetConfiguration.isAllowCopy = allowCopy;
        actionSheetConfiguration.isAllowComment = allowComment;
        actionSheetConfiguration.isAllowReaction = allowReaction;
        actionSheetConfiguration.isAllowHashTag = allowHashtag;
        actionSheetConfiguration.isAllowPin = allowPin;
        actionSheetConfiguration.isAllowUnPin = allowUnPin;
        actionSheetConfiguration.isAllowEdit = allowEdit;
        actionSheetConfiguration.isAllowForward = allowForwardButton;
        actionSheetConfiguration.isAllowReminder = allowReminderButton;
        actionSheetConfiguration.isAllowBookmark = allowBookmark;
        actionSheetConfiguration.isAllowRemoveBookmark = star;
        actionSheetConfiguration.isAllowDownload = allowDownload;
        actionSheetConfiguration.isAllowShowReadStatus = allowReadStatus;
    }

    // ----------------------------
    // ActionSheet menu callbacks
    // ----------------------------
    @Override
    public void onDismissActionSheet() {
        if (mSynoActionSheet == null){
            return;
        }
        if (mSynoActionSheet.isShowing()){
            mSynoActionSheet.dismiss();
        }
    }

    @Override
    public void onShowVote(Post post) {
        // The post must carry a vote in its props. Open votes open the voting dialog and closed
        // votes the results; a vote in neither state opens nothing.
        Vote vote = post.prop().vote();
        if (vote.isOpen()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            VoteFragment.newInstance(mChannelId, post.postId()).show(fragmentManager, VoteFragment.class.getSimpleName());
        } else if (vote.isClose()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            VoteResultFragment.newInstance(mChannelId, post.postId()).show(fragmentManager, VoteResultFragment.class.getSimpleName());
        }
    }

    @Override
    public void onEditVote(Post post) {
        FragmentManager fragmentManager = getChildFragmentManager();
        EditVoteFragment.newInstance(mChannelId, post.postId()).show(fragmentManager, EditVoteFragment.class.getSimpleName());
    }

    @Override
    public void onCloseVote(Post post) {
        mPresenter.closeVote(post.postId());
    }

    @Override
    public void onDeleteVote(final Post post) {
        // Deletion happens only after confirmation; No just closes the dialog.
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

    // ----------------------------
    // Upload, edit and passphrase callback interfaces
    // ----------------------------
    @Override
    public void uploadSuccess() {
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToEnd();
            }
        }, 500L);
    }

    @Override
    public void uploadFinish() {
        // mIsUpoading gates onImageContentCommit; finish and cancel both clear it so keyboard
        // images are accepted again.
        mIsUpoading = false;
    }

    @Override
    public void uploadCancel() {
        mIsUpoading = false;
    }

    @Override
    public void editSuccess(Post post) {
        // Posts not yet created on the server are sent again with the edited content.
        updatePost(post);

        if (post.state() != Post.CREATED) {
            mPresenter.resendPost(post);
        }
    }

    @Override
    public void deleteSuccess(int channelId, long postId, long threadId) {
        if (channelId == mChannelId) {
            mAdapter.remove(postId);
        }
    }

    @Override
    public void decryptSuccess() {
        // Same thread handling as showCommentIfNecessary, run once the passphrase dialog succeeds,
        // followed by loading the posts.
        if (mThreadId > 0 && mThreadId != mJumpPostId) {
            FragmentManager fragmentManager = getChildFragmentManager();
            CommentFragment.newInstance(mChannelId, mJumpPostId, mThreadId).show(fragmentManager, CommentFragment.class.getSimpleName());
            mJumpPostId = mThreadId;
            mThreadId = -1;
        }
        mPresenter.init(mChannelId, mJumpPostId);
    }

    @Override
    public void decryptCancel() {
        // Cancelling the passphrase moves to the personal space channel with no jump target and no
        // reset.
        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();
        mCallbacks.onJump(mySpaceChannelId, -1, false);
    }

    //  ----------------------------
    //  CreateReminderFragment callback interface
    //  ----------------------------
    @Override
    public void onReminderCreated() {
        // Shows the job-done bar with an underlined link to the reminders screen. The pending hide
        // is removed before a new 5-second one is posted, so repeated events restart the timer
        // instead of cutting the bar short.
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(R.string.toast_reminder_created);
        SpannableString spannableString = new SpannableString(getString(R.string.view));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mJobJumpView.setText(spannableString);
        mJobJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.showReminder(mChannelId);
                mJobDoneView.setVisibility(View.GONE);
            }
        });
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
    }

    @Override
    public void onReminderDelete(long reminderId) {}

    //  ----------------------------
    //  Hashtag delete callback interface
    //  ----------------------------
    @Override
    public void onHashtagDeleted() {
        // Same bar with no link; the link text is emptied.
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(R.string.toast_hashtag_deleted);
        mJobJumpView.setText("");
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
    }

    // ----------------------------
    // CreateSchedulePost Fragment callback interface
    // ----------------------------
    @Override
    public void onSchedulePostCreated() {
        // Same bar as onReminderCreated, with the link leading to the scheduled posts screen.
        mJobDoneView.setVisibility(View.VISIBLE);
        mJobTextView.setText(R.string.toast_scheduled_msg_created);
        SpannableString spannableString = new SpannableString(getString(R.string.view));
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        mJobJumpView.setText(spannableString);
        mJobJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.showSchedulePost(mChannelId);
                mJobDoneView.setVisibility(View.GONE);
            }
        });
        mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
        mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
    }

    @Override
    public void onSchedulePostDelete(int scheduleId) {}

    //  ----------------------------
    //  TabForwardFragment callback interface
    //  ----------------------------
    @Override
    public void onForwardSuccess(List<Integer> forwardIds) {
        // Forwarding to one channel jumps straight there; for several, or an empty list, only the
        // confirmation bar is shown.
        if (forwardIds.size() == 1) {
            mCallbacks.onJump(forwardIds.get(0), -1, false);
        } else {
            mJobDoneView.setVisibility(View.VISIBLE);
            mJobTextView.setText(R.string.toast_msg_forwarded);
            mJobJumpView.setText("");
            mJobDoneView.removeCallbacks(mJobDoneDismissRunnable);
            mJobDoneView.postDelayed(mJobDoneDismissRunnable, 5000);
        }
    }

    /**
     * One shared hide action, so removeCallbacks can cancel a pending hide by identity whatever
     * event posted it.
     */
    private Runnable mJobDoneDismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (mJobDoneView != null) {
                mJobDoneView.setVisibility(View.GONE);
            }
        }
    };

    // ----------------------------
    // Media callback interface
    // ----------------------------
    @Override
    public void onMediaSelected(ArrayList<Uri> uris) {
        // An empty selection changes nothing; otherwise the panel closes, uploads start in a
        // progress dialog, and mIsUpoading blocks keyboard image commits until they end.
        if (uris.size() == 0) {
            return;
        }

        mIsUpoading = true;
        tryPopBackStack();
        UploadProgressFragment.newInstance(mChannelId, uris).show(getChildFragmentManager(), UploadProgressFragment.class.getSimpleName());
    }

    private boolean mIsUpoading = false;
    /**
     * Last disabled state from setInputEnabled or setChatBotInputEnabled, handed to each new
     * action sheet.
     */
    private boolean mIsChannelDisable = false;
    @Override
    public void onImageContentCommit(Uri contentUri, @NonNull String mimeType) {
        // Ignored while an upload is running. The MIME type picks the file extension, with "tmp"
        // when unknown; for example image/gif gives gif. The content is copied to a file on the io
        // scheduler and the upload dialog opens on the main thread; a failed copy gives null and
        // nothing is uploaded.
        if (mIsUpoading) { return; }

        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        final String type = extension == null ? "tmp" : extension;

        Observable
                .just(contentUri)
                .map(new Func1<Uri, File>() {
                    @Override
                    public File call(Uri uri) {
                        return FileUtil.getFileFromUri(getContext(), getContext().getContentResolver(), uri, type);
                    }
                })
                .map(new Func1<File, Uri>() {
                    @Override
                    public Uri call(File file) {
                        return file == null ? null : Uri.fromFile(file);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri uri) {
                        if (uri == null) { return; }
                        tryPopBackStack();
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(uri);
                        mIsUpoading = true;
                        UploadProgressFragment.newInstance(mChannelId, uris).show(getChildFragmentManager(), UploadProgressFragment.class.getSimpleName());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "onImageContentCommit() failed: ", throwable);
                    }
                });
    }

    @Override
    public void onGetChannelPreference(ChannelPreference property) {
    }

    // ----------------------------
    // Fragment jumping
    // ----------------------------
    private boolean mIsPoppingBackStack;
    public synchronized boolean tryPopBackStack() {
        // Closes the top bottom panel, unchecking its toggle, resetting the mention button and
        // restoring the composer; returns true only when something was popped. The flag rejects
        // calls made while a pop is under way.
        if (mIsPoppingBackStack) {
            return false;
        }

        final FragmentManager fm = getChildFragmentManager();
        Log.e(TAG, "tryPopBackStack(): " + fm.getBackStackEntryCount());
        if (fm.getBackStackEntryCount() > 0) { // has fragment
            mIsPoppingBackStack = true;

            // The panel is looked up before the pop, while it is still attached to
            // widget_container.
            final Fragment fragment = fm.findFragmentById(R.id.widget_container);

            if (fragment instanceof StickerPagerFragment ||
                    fragment instanceof EmojiPagerFragment) { // sticker view
                mStickerView.setChecked(false);
            } else if (fragment instanceof ImagePreviewFragment) { // photo view
                mPhotoView.setChecked(false);
            }

            mMentionView.toStateNone();
            showSendView();
            fm.popBackStack();
            mIsPoppingBackStack = false;
            return true;
        }
        return false;
    }

    @Override
    public void deleteEmoji() {
        // Deletion is sent as a key-down DEL event, so the field removes what precedes the cursor
        // the same way a keyboard press would.
        mMessageView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void invalidateHeaders() {
        // Clears the cached sticky headers and redraws the visible rows so headers and row content
        // refresh without reloading data. Example: rows 12 to 18 visible means seven
        // notifyItemChanged calls.
        mStickyRecyclerHeadersDecoration.invalidateHeaders();
        mRecyclerView.invalidateItemDecorations();
        final int start = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        final int end = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        for (int i=start; i<=end; i++) {
            mAdapter.notifyItemChanged(i);
        }
    }

    @OnClick(R.id.camera)
    void launchCamera() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("camera");

        // Keyboard and panels are closed first; the method stops when no app can handle the
        // capture intent.
        hideKeyboard();
        tryPopBackStack();

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getContext().getPackageManager()) == null) return;
        // Create the File where the photo should go

        String timeStamp = new SimpleDateFormat(TimeUtil.getBestDateTimePattern(), Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File cameraFile;
        try {
            // A failure to create the file shows the exception message and stops before any intent
            // is sent.
            cameraFile = File.createTempFile(imageFileName,  /* prefix */
                                             ".jpg",         /* suffix */
                                             getContext().getExternalCacheDir());       /* directory */
        } catch (IOException e) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(e.getMessage())
                    .show();
            return;
        }
        // The plain file URI is kept for onActivityResult, while the camera app receives a
        // FileProvider URI with read and write permission granted.
        mCameraFileUri = Uri.fromFile(cameraFile);

        // The authority string must match the provider declared for the app, or getUriForFile
        // throws.
        Uri photoUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", cameraFile);
        PackageUtil.addReadWriteUriPermission(getContext(), photoUri, intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        DexterUtil.checkPermission(new EmptyPermissionListener(){
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                String errorMsg = String.format(
                        getString(R.string.str_error_no_camera_permission),
                        getString(R.string.app_name));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(errorMsg)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, Manifest.permission.CAMERA);
    }

    @OnClick(R.id.record)
    void launchRecord() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("record");

        hideKeyboard();
        tryPopBackStack();

        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        if (intent.resolveActivity(getContext().getPackageManager()) == null) return;

        DexterUtil.checkPermission(new EmptyPermissionListener(){
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivityForResult(intent, REQUEST_RECORD);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                String errorMsg = String.format(
                        getString(R.string.str_error_no_camera_permission),
                        getString(R.string.app_name));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(errorMsg)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, Manifest.permission.CAMERA);
    }

    @OnClick(R.id.file)
    void launchFile() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("file");

        hideKeyboard();
        tryPopBackStack();

        // No permission check here: the system picker returns a content URI that onActivityResult
        // queues for upload.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE);
    }

    @OnClick(R.id.video)
    void launchVideo() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("video");

        hideKeyboard();
        tryPopBackStack();

        // Same picker limited to video MIME types, with its own request code.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_FILE_VIDEO);
    }

    @OnClick(R.id.schedule_send)
    void scheduleSend() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("schedule_send");

        // Keyboard and panels are closed before the dialog opens, like the other composer actions.
        hideKeyboard();
        tryPopBackStack();

        CreateSchedulePostFragment
                .newInstance(mChannelId)
                .show(getChildFragmentManager(), CreateSchedulePostFragment.class.getSimpleName());
    }

    @OnClick(R.id.vote)
    void vote() {
        // Record UDC event.
        UDCHelper.recordPostFunctions("vote");

        hideKeyboard();
        tryPopBackStack();

        CreateVoteFragment
                .newInstance(mChannelId)
                .show(getChildFragmentManager(), CreateVoteFragment.class.getSimpleName());
    }

    // ---------------------------
    // Public reuse event Handlers
    // ---------------------------
    @Override
    public void onFallBackToMySpace() {
        // Get mySpace channel id from shared preferences
        int mySpaceChannelId = mPreferencesHelper.getMySpaceChannelId();

        // Update shared preferences: entered channel id
        mPreferencesHelper.putEnteredChannelId(mySpaceChannelId);

        // Notify to move to the mySpace channel
        EventBus.getDefault().post(LinkEvent.enter(mySpaceChannelId));
    }

    @Override
    public void onPostDeleteByAdmin() {
        // Selects this same channel again through the host.
        if (mCallbacks != null) {
            mCallbacks.onSelectChannel(mChannelId);
        }
    }

    @Override
    public void viewSingleThread(Channel channel, long threadId) {
        // Updates for other channels are ignored; the unread map is refreshed before the adapter
        // handles the thread.
        if (channel == null || channel.channelId() != mChannelId) return;

        mAdapter.setUnreadThreadMap(channel.unreadThreadMap());
        mAdapter.viewSingleThread(threadId);
    }

    @Override
    public void viewAllThreads(Channel channel) {
        // Same channel check as viewSingleThread, then all threads are handed to the adapter.
        if (channel == null || channel.channelId() != mChannelId) return;

        mAdapter.setUnreadThreadMap(channel.unreadThreadMap());
        mAdapter.viewAllThreads();
    }

    private void hideSendView() {
        // Hides the message field, send button and optional split lines together; showSendView
        // below is the exact inverse.
        mMessageView.setVisibility(View.GONE);
        mSendView.setVisibility(View.GONE);
        if (mLeftSplitLine != null) {
            mLeftSplitLine.setVisibility(View.GONE);
        }
        if (mRightSplitLine != null) {
            mRightSplitLine.setVisibility(View.GONE);
        }
    }

    private void showSendView() {
        mMessageView.setVisibility(View.VISIBLE);
        mSendView.setVisibility(View.VISIBLE);
        if (mLeftSplitLine != null) {
            mLeftSplitLine.setVisibility(View.VISIBLE);
        }
        if (mRightSplitLine != null) {
            mRightSplitLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set on touch down and cleared by a drag, as used by the touch listener in onCreateView.
     */
    private boolean mShouldHideKeyBoard = false;
    private void hideKeyboard() {
        // Uses whichever view currently holds focus, then clears the message field's focus and
        // resets the mention button.
        KeyboardUtil.hideKeyboard(getActivity().getCurrentFocus());
        mMessageView.clearFocus();
        mMentionView.toStateNone();
    }

    // ---------
    // Callbacks
    // ---------
    public interface Callbacks {
        void onSelectChannel(int channelId);

        /**
         * A post id of -1 means no jump target; reset is passed through as given.
         */
        void onJump(int channelId, long postId, boolean reset);

        void showSearch(Query query);

        void showBookmarks(int channelId);

        void showFiles(int channelId);

        /**
         * Called with true when input is disabled, whatever the parameter name suggests.
         */
        void showDisabled(boolean isEnableAction);

        void showReminder(int channelId);

        void showSchedulePost(int channelId);

        void showPosts(int channelId);

        void showThreads(int channelId);

        void showMentionMe(int channelId);

        void showUrls(int channelId);

        void showTitle(String title);

        void showEncrypt(boolean encrypted);

        void hideSubtitle();
    }
}
