/*
 * Runs the main screen: a left pane with its head, an optional right panel with its own header
 * toolbar, a navigation drawer, and a toolbar that shows either a title or a search field.
 * Fragments and the presenter call in through the implemented callback interfaces. The activity
 * answers by swapping fragments into left_container and right_container and by changing or
 * animating the weights of the four pane views. The back stack names used by the panel openers,
 * onBackPressed, hidePanel and selectChannel must match. It also shows the error and update
 * dialogs, routes their buttons to logout or the store, and kills the process after a double back
 * press.
 */
package com.zalvono.dschat.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evernote.android.job.JobManager;
import com.zalvono.dschat.App;
import com.zalvono.dschat.Common;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.BetaException;
import com.zalvono.dschat.data.exception.DbUuidException;
import com.zalvono.dschat.data.exception.HttpsRequiredException;
import com.zalvono.dschat.data.exception.UserDisabledException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.ui.fragment.AnonymousInviteFragment;
import com.zalvono.dschat.ui.fragment.BookmarkFragment;
import com.zalvono.dschat.ui.fragment.ChannelFragment;
import com.zalvono.dschat.ui.fragment.ChannelSettingFragment;
import com.zalvono.dschat.ui.fragment.ChatBotFragment;
import com.zalvono.dschat.ui.fragment.CommentFragment;
import com.zalvono.dschat.ui.fragment.CommentsFragment;
import com.zalvono.dschat.ui.fragment.DrawerFragment;
import com.zalvono.dschat.ui.fragment.FileFragment;
import com.zalvono.dschat.ui.fragment.MentionFragment;
import com.zalvono.dschat.ui.fragment.NamedChannelFragment;
import com.zalvono.dschat.ui.fragment.PostFragment;
import com.zalvono.dschat.ui.fragment.ProfileFragment;
import com.zalvono.dschat.ui.fragment.ReminderFragment;
import com.zalvono.dschat.ui.fragment.SearchChannelFragment;
import com.zalvono.dschat.ui.fragment.SearchFragment;
import com.zalvono.dschat.ui.fragment.TabBookmarkFragment;
import com.zalvono.dschat.ui.fragment.TabPostFragment;
import com.zalvono.dschat.ui.fragment.UrlFragment;
import com.zalvono.dschat.ui.mvpview.MainMvpView;
import com.zalvono.dschat.ui.presenter.MainPresenter;
import com.zalvono.dschat.util.AlertDialogHelper;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.dschat.widget.SimpleAnimatorListener;
import com.zalvono.dschat.widget.ViewWeightAnimationWrapper;
import com.zalvono.sylib.gdpr.GDPRHelper;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements
        MainMvpView,
        DrawerFragment.Callbacks,
        SearchFragment.Callbacks,
        ChannelFragment.Callbacks,
        NamedChannelFragment.Callbacks,
        AnonymousInviteFragment.Callbacks,
        ProfileFragment.Callbacks,
        TabPostFragment.Callbacks,
        TabBookmarkFragment.Callbacks,
        PostFragment.Callbacks,
        FileFragment.Callbacks,
        UrlFragment.Callbacks,
        BookmarkFragment.Callbacks,
        MentionFragment.Callbacks,
        ChannelSettingFragment.Callbacks,
        SearchChannelFragment.Callbacks,
        ReminderFragment.Callbacks,
        CommentsFragment.Callbacks,
        ChatBotFragment.Callbacks,
        AlertDialogHelper.ClickCallbacks,
        AlertDialogHelper.DismissCallbacks,
        CommentFragment.Callbacks,
        GDPRHelper.Callbacks {

    /**
     * Log tag, used only when opening the store page fails.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Bundle keys written in onSaveInstanceState and read in onRestoreInstanceState: the
     * update-dialog flag and whether mRightLayout was visible.
     */
    private static final String KEY_IS_DIALOG_SHOWING = "isDialogShowing";
    private static final String KEY_SHOW_PANEL = "showPanel";
    /**
     * Window in milliseconds for the second back press. The first press at the root sets
     * backPressed and queues a handler message this long later that clears it.
     */
    private static final int BACK_DELAY = 2000;

    /**
     * Filled by getActivityComponent().inject(this) in onCreate; none of these can be used before
     * that call.
     */
    @Inject MainPresenter mPresenter;
    @Inject AccountManager mAccountManager;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject JobManager mJobManager;

    /**
     * Kept so onDestroy can remove the same listener that onCreate added to the drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private ProgressDialog mProgressDialog;
    /**
     * The delayed emission that shows mProgressDialog, held so cancelProgressDialog can
     * unsubscribe it before it fires.
     */
    private Subscription mProgressDialogSub;
    /**
     * True from checkBeforeJump until cancelProgressDialog. The delayed subscriber shows the
     * dialog only while this is still true, so a check that ends within one second never shows it.
     */
    private boolean mNeedShowProgress;
    /**
     * Last search query. It is restored in onCreate and onRestoreInstanceState, saved in
     * onSaveInstanceState, and handed to a new SearchFragment in showSearch.
     */
    private Query mQuery;
    /**
     * Raised before an update dialog is built and lowered in onDialogDismiss. It makes
     * checkIsNeedToUpdateApp return early so a second update dialog is not stacked, and it
     * survives recreation through KEY_IS_DIALOG_SHOWING.
     */
    private boolean mIsUpdateAppDialogShowing = false;

    /**
     * Filled by ButterKnife.bind in onCreate. Each pane is a head plus a body: mLeftHead with
     * mLeftLayout, and mRightHead (a second Toolbar) with mRightLayout. Their LinearLayout weights
     * are what showPanel, hidePanel, selectChannel, showSearch and the restore code change.
     */
    @Bind(R.id.unread)          ImageView mUnreadView;
    @Bind(R.id.left_head)       RelativeLayout mLeftHead;
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.title)           TextView mTitleView;
    @Bind(R.id.sub_title)       TextView mSubTitleView;
    @Bind(R.id.search)          SearchView mSearchView;
    @Bind(R.id.right_head)      Toolbar mRightHead;
    @Bind(R.id.drawer_layout)   DrawerLayout mDrawerLayout;
    @Bind(R.id.left_container)  LinearLayout mLeftLayout;
    @Bind(R.id.right_container) LinearLayout mRightLayout;

    /**
     * Armed by the first back press at the root. It is cleared by the delayed handler message, or
     * by any back press that did something else. While it is true, the next back press at the root
     * calls exit().
     */
    private boolean backPressed = false;
    /**
     * Any message clears the flag; only onBackPressed posts to this handler.
     */
    Handler delayExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            backPressed = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. The layout must be set before ButterKnife.bind can find the views,
        // and injection must run before attachView uses mPresenter.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        getActivityComponent().inject(this);
        mPresenter.attachView(this);

        // The toolbar's own title is blanked; the screen's title is shown through mTitleView by
        // showTitle instead.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        // The drawer callbacks only swap the unread badge image: opening replaces it with a
        // transparent drawable, and closing restores notification_badge. Whether the badge is
        // visible at all is set separately by updateUnread, so a badge hidden there stays hidden
        // either way.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each open also records the open time, hides the soft keyboard for the focused
                // view, and posts SnoozeEvent.updateSchedule() on the default EventBus for any
                // subscriber.
                UDCHelper.setDrawerOpenTime();
                KeyboardUtil.hideKeyboard(getCurrentFocus());

                ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
                mUnreadView.setImageDrawable(drawable);
                EventBus.getDefault().post(SnoozeEvent.updateSchedule());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mUnreadView.setImageResource(R.drawable.notification_badge);
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState matches the toggle icon to the drawer's current open or closed state, which
        // matters when the activity is recreated with the drawer already open.
        mDrawerToggle.syncState();

        // The right header's navigation icon runs the same path as the system back key, so it also
        // closes panels through onBackPressed.
        mRightHead.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only a fresh start asks for GDPR agreement; onGDPRAgreed, the GDPRHelper callback below,
        // is where the first channel gets opened. On recreation the FragmentManager restores the
        // fragments itself, so only the search query is read back.
        if (savedInstanceState == null) {
            GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
        } else {
            mQuery = savedInstanceState.getParcelable("searchQuery");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because onGDPRAgreed reads the channel extras from getIntent();
        // without it, the extras of the first launch would be used again.
        setIntent(intent);
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update check waits until GDPR is agreed; onGDPRAgreed runs the same check once
        // agreement is given.
        if (GDPRHelper.isGDPRAgreed(this)) {
            checkIsNeedToUpdateApp();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The toggle is removed and the presenter detached. cancelProgressDialog then stops a
        // pending delayed show and dismisses an open loading dialog.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        mPresenter.detachView();
        cancelProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: the ChannelFragment's own inner stack first, then an
        // open TabPost or TabBookmark panel, then a phone search-channel panel, then the activity
        // back stack. Only when that stack is empty do the drawer close or the double-press exit
        // apply. Every branch that acts resets backPressed, so exiting takes two consecutive
        // presses at the root.
        FragmentManager fm = getSupportFragmentManager();
        Fragment channelFragment = fm.findFragmentByTag(ChannelFragment.class.getSimpleName());
        if (channelFragment != null && channelFragment instanceof ChannelFragment) {
            // tryPopBackStack reports whether the channel fragment used the press; when it did,
            // nothing else runs.
            boolean result = ((ChannelFragment) channelFragment).tryPopBackStack();
            if (result) {
                backPressed = false;
                return;
            }
        }

        Fragment postFragment = fm.findFragmentByTag(TabPostFragment.TAG);
        Fragment bookmarkFragment = fm.findFragmentByTag(TabBookmarkFragment.TAG);
        // Either tab fragment being present means a panel is open. hidePanel pops both tags and
        // the search-channel tag, then animates the panel shut.
        if ((postFragment != null) || (bookmarkFragment != null)) {
            hidePanel();
            backPressed = false;
        } else {
            // On a phone, showSearchChannel adds SearchChannelFragment to the back stack as a
            // panel, so back closes it through hidePanel. On a tablet it is not stacked, and this
            // branch is skipped.
            if (DeviceUtil.isMobile(getApplicationContext())
                    && fm.findFragmentByTag(SearchChannelFragment.TAG) != null) {
                hidePanel();
                backPressed = false;
            } else if (fm.getBackStackEntryCount() == 0) {
                // An open drawer is closed first and counts as a handled press.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT | Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
                    backPressed = false;
                } else if (backPressed) {
                    exit();
                } else {
                    // Example: the first press shows the toast, sets backPressed and posts a
                    // message due in 2000 ms. A second press 1500 ms later finds the flag set and
                    // calls exit(). A press at 2500 ms finds it cleared and shows the toast again.
                    Toast.makeText(this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT).show();
                    delayExitHandler.sendEmptyMessageDelayed(0, BACK_DELAY);
                    backPressed = true;
                }
            } else {
                // Any other back stack entry is popped by the default handling.
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass, which still dispatches results to the activity's
        // fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The panel flag comes from mRightLayout's visibility. showPanel sets it VISIBLE only when
        // its animation ends, and hidePanel sets it GONE at the end of its own.
        outState.putParcelable("searchQuery", mQuery);
        outState.putBoolean(KEY_IS_DIALOG_SHOWING, mIsUpdateAppDialogShowing);
        outState.putBoolean(KEY_SHOW_PANEL, mRightLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mQuery = savedInstanceState.getParcelable("searchQuery");
        mIsUpdateAppDialogShowing = savedInstanceState.getBoolean(KEY_IS_DIALOG_SHOWING);

        // Weights are applied directly here, without animation. A tablet still in search gets the
        // search weights; the search state comes from the preference set by showSearch, not from
        // the bundle. Otherwise a panel saved as visible gets the normal panel weights. In any
        // other case the views keep the weights they were inflated with.
        boolean inSearch = mPreferencesHelper.isInSearch();
        boolean showPanel = savedInstanceState.getBoolean(KEY_SHOW_PANEL);
        if (inSearch && DeviceUtil.isTablet(getApplicationContext())) {
            Resources res = getResources();
            LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
            lpRH.weight = res.getInteger(R.integer.search_right_show_weight);
            mRightHead.setLayoutParams(lpRH);
            mRightHead.setVisibility(View.VISIBLE);

            LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
            lpRL.weight = res.getInteger(R.integer.search_right_show_weight);
            mRightLayout.setLayoutParams(lpRL);
            mRightLayout.setVisibility(View.VISIBLE);

            LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
            lpLH.weight = res.getInteger(R.integer.search_left_hide_weight);
            mLeftHead.setLayoutParams(lpLH);

            LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
            lpLL.weight = res.getInteger(R.integer.search_left_hide_weight);
            mLeftLayout.setLayoutParams(lpLL);
        } else if (showPanel) {
            Resources res = getResources();
            LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
            lpRH.weight = res.getInteger(R.integer.right_show_weight);
            mRightHead.setLayoutParams(lpRH);
            mRightHead.setVisibility(View.VISIBLE);

            LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
            lpRL.weight = res.getInteger(R.integer.right_show_weight);
            mRightLayout.setLayoutParams(lpRL);
            mRightLayout.setVisibility(View.VISIBLE);

            LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
            lpLH.weight = res.getInteger(R.integer.left_hide_weight);
            mLeftHead.setLayoutParams(lpLH);

            LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
            lpLL.weight = res.getInteger(R.integer.left_hide_weight);
            mLeftLayout.setLayoutParams(lpLL);
        }
    }

    /************************************
     *
     * Callbacks
     ************************************/
    @Override
    public void onSelectChannel(int channelId) {
        // postId is -1, and the three-argument selectChannel adds threadId -1. resetPanes is true,
        // so any open panel is closed.
        selectChannel(channelId, -1, true);
    }

    @Override
    public SearchView searchView() {
        // Puts the header into search mode and returns the SearchView for the caller to configure.
        // showTitle, showEncrypt and selectChannel switch the header back to the title.
        mTitleView.setVisibility(View.GONE);
        mSubTitleView.setVisibility(View.GONE);
        mSearchView.setVisibility(View.VISIBLE);
        return mSearchView;
    }

    @Override
    public void showTitle(String text) {
        // The subtitle is left as it is; showDisabled and hideSubtitle control it separately.
        mTitleView.setText(text);
        mTitleView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
    }

    @Override
    public void showDisabled(boolean status) {
        if (status) {
            mSubTitleView.setText(R.string.disabled_user);
            mSubTitleView.setVisibility(View.VISIBLE);
        } else {
            mSubTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideSubtitle() {
        mSubTitleView.setVisibility(View.GONE);
    }

    @Override
    public void showEncrypt(boolean status) {
        // This also leaves search mode. true puts the title_encrypt drawable on the left of the
        // title, with 2 dp of padding converted to pixels for this screen. false removes every
        // compound drawable and the padding.
        mTitleView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
        if (status) {
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_encrypt, 0, 0, 0);
            mTitleView.setCompoundDrawablePadding((int) PixelUtil.convertDpToPixel(2.0f, this));
        } else {
            mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mTitleView.setCompoundDrawablePadding(0);
        }
    }

    @Override
    public void updateUnread(boolean hasUnread) {
        if (hasUnread) {
            mUnreadView.setVisibility(View.VISIBLE);
        } else {
            mUnreadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void enterChannel(int channelId) {
        onSelectChannel(channelId);
    }

    @Override
    public void checkBeforeJumpSuccess(Post post) {
        // Ends the loading state started by checkBeforeJump, then opens the post's channel at its
        // post and thread. Panes are reset only on phones.
        cancelProgressDialog();
        jump(post.channelId(), post.postId(), post.threadId());
    }

    @Override
    public void showError(final Throwable error) {
        // Always ends the checkBeforeJump loading state first. Known exception types map to a
        // message shown in a non-cancelable dialog with the logout request code. An ApiException
        // other than 504 shows a plain OK dialog instead and returns. Any other error leaves resId
        // at -1, so nothing is shown.
        cancelProgressDialog();

        int resId = -1;
        if (error instanceof HttpsRequiredException) {
            resId = R.string.error_not_allow_http;
        } else if (error instanceof UserDisabledException) {
            resId = R.string.error_user_is_disabled;
        } else if (error instanceof DbUuidException) {
            resId = R.string.session_expired_login_again;
        } else if (error instanceof BetaException) {
            BetaException beta = (BetaException) error;
            // Only the BETA code gets the server-version message; every other BetaException value
            // falls to the package-not-found message.
            switch (beta.error()) {
                case BetaException.BETA:
                    resId = R.string.error_version_server;
                    break;
                default:
                    resId = R.string.error_chat_package_not_found;
                    break;
            }
        } else if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            switch (apiException.getError()) {
                // 504 uses the exception's own message resource but still goes through the logout
                // dialog below.
                case 504:
                    resId = apiException.getResId();
                    break;
                default:
                    // Built without a request code, unlike the dialog below, and the method
                    // returns right after so the logout dialog is skipped.
                    new AlertDialogHelper.Builder(this)
                            .setMessage(apiException.getResId())
                            .setPositiveButton(R.string.str_ok)
                            .setFragmentManger(getSupportFragmentManager())
                            .build().show();
                    return;
            }
        }

        // With setCancelable(false), OK is the only way out, and onDialogButtonClicked turns that
        // press into ErrorUtil.logout.
        if (resId != -1) {
            new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_ERROR_LOGOUT)
                    .setTitle(R.string.error)
                    .setMessage(resId)
                    .setPositiveButton(R.string.str_ok)
                    .setCancelable(false)
                    .setFragmentManger(getSupportFragmentManager())
                    .build().show();
        }
    }

    @Override
    public void onDialogButtonClicked(int dialogType, int buttonEvent, HashMap<String, Object> extraData) {
        // Dialogs report here by the request code they were built with. An error-logout dialog
        // logs out on any button. A forced update opens the store on positive and logs out on
        // negative. A recommended update opens the store on positive, while negative turns off the
        // preference that checkIsNeedToUpdateApp reads first.
        switch (dialogType) {
            case Common.DIALOG_REQUEST_ERROR_LOGOUT:
                ErrorUtil.logout(this, mAccountManager, mPreferencesHelper, mJobManager);
                break;
            case Common.DIALOG_REQUEST_UPDATE_APP_FORCE:
                if (buttonEvent == AlertDialogHelper.TYPE_POSITIVE) {
                    directToPhoneAppStore();
                } else if (buttonEvent == AlertDialogHelper.TYPE_NEGATIVE) {
                    ErrorUtil.logout(this, mAccountManager, mPreferencesHelper, mJobManager);
                }
                break;
            case Common.DIALOG_REQUEST_UPDATE_APP_RECOMMEND:
                if (buttonEvent == AlertDialogHelper.TYPE_POSITIVE) {
                    directToPhoneAppStore();
                } else if (buttonEvent == AlertDialogHelper.TYPE_NEGATIVE) {
                    mPreferencesHelper.putIsNeedToCheckUpdateApp(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogDismiss(int dialogType, @Nullable HashMap<String, Object> extraData) {
        // Lowering the flag for both update dialogs lets the next checkIsNeedToUpdateApp, for
        // example on the next onResume, show one again, unless checking was turned off.
        switch (dialogType) {
            case Common.DIALOG_REQUEST_UPDATE_APP_FORCE:
            case Common.DIALOG_REQUEST_UPDATE_APP_RECOMMEND:
                mIsUpdateAppDialogShowing = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void showAuthError(ApiException exception) {
        // Only error 400 leads to a dialog: the timeout message with the logout request code. A
        // null exception or any other code shows nothing.
        int resId = -1;
        if (exception != null) {
            switch (exception.getError()) {
                case 400:
                    resId = R.string.error_timeout;
                    break;
                default:
                    break;
            }
        }

        if (resId != -1) {
            new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_ERROR_LOGOUT)
                    .setTitle(R.string.error)
                    .setMessage(resId)
                    .setPositiveButton(R.string.str_ok)
                    .setCancelable(false)
                    .setFragmentManger(getSupportFragmentManager())
                    .build().show();
        }
    }

    @Override
    public void jump(int channelId, long postId, long threadId) {
        // Panes are reset only on phones; on tablets an open panel is kept while the channel pane
        // changes.
        selectChannel(channelId, postId, threadId, DeviceUtil.isMobile(this));
    }

    @Override
    public void checkBeforeJump(int channelId, long postId, long threadId) {
        // The request starts first, and the dialog is only prepared here. It appears after one
        // second, and only if neither checkBeforeJumpSuccess nor showError has called
        // cancelProgressDialog by then. A reply at 300 ms never shows it; a reply at 1.5 s shows
        // it for about half a second.
        mPresenter.checkBeforeJump(channelId, postId, threadId);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
        // Cancelling with the back key tells the presenter to cancel the request tagged checkJump.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("checkJump");
            }
        });
        mNeedShowProgress = true;
        // delay emits off the main thread, so observeOn brings the emission back to the main
        // thread before the dialog is touched.
        mProgressDialogSub = Observable.just(1)
                .delay(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (mNeedShowProgress) {
                            mProgressDialog.show();
                        }
                    }
                });
    }

    @Override
    public void showPosts(int channelId) {
        // showPanel runs first: the ChannelFragment's inner stack is popped and the slide
        // animation starts while the fragment is swapped in. The three TabPostFragment openers
        // differ only in the tab index 0, 1 or 2. All of them use TabPostFragment.TAG as both
        // fragment tag and back stack name, which is what hidePanel, selectChannel and
        // onBackPressed look for.
        showPanel();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0);
        final String tag = TabPostFragment.TAG;
        ft.replace(R.id.right_container,
                TabPostFragment.newInstance(channelId, 0),
                tag);
        ft.addToBackStack(tag);
        // commitAllowingStateLoss lets this succeed even after the activity's state is saved; in
        // that case the change is not part of the saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showFiles(int channelId) {
        // Same flow as showPosts, with tab index 1.
        showPanel();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0);
        final String tag = TabPostFragment.TAG;
        ft.replace(R.id.right_container,
                TabPostFragment.newInstance(channelId, 1),
                tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showUrls(int channelId) {
        // Same flow as showPosts, with tab index 2.
        showPanel();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0);
        final String tag = TabPostFragment.TAG;
        ft.replace(R.id.right_container,
                TabPostFragment.newInstance(channelId, 2),
                tag);
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showPanelMenu(int menuId, Toolbar.OnMenuItemClickListener listener) {
        // inflateMenu adds to whatever the menu holds, so it is cleared first; otherwise the
        // previous panel's items would stay. showPanel also clears it, so a newly opened panel
        // starts with an empty header until its fragment calls this.
        mRightHead.getMenu().clear();
        mRightHead.inflateMenu(menuId);
        mRightHead.setOnMenuItemClickListener(listener);
    }

    @Override
    public Menu getPanelMenu() {
        return mRightHead.getMenu();
    }

    @Override
    public void clearPanelMenu() {
        mRightHead.getMenu().clear();
    }

    @Override
    public void showBookmarks(int channelId) {
        // Tab 1 when the account supports the subscribe API, else tab 0; showMentionMe and
        // showThreads open those same two indexes.
        if (mAccountManager.isSupportSubscribeApi()) {
            showTabBookmarkFragment(channelId, 1);
        } else {
            showTabBookmarkFragment(channelId, 0);
        }
    }

    @Override
    public void showMentionMe(int channelId) {
        showTabBookmarkFragment(channelId, 1);
    }

    @Override
    public void showReminder(int channelId) {
        showTabBookmarkFragment(channelId, 2);
    }

    @Override
    public void showSchedulePost(int channelId) {
        showTabBookmarkFragment(channelId, 3);
    }

    @Override
    public void showThreads(int channelId) {
        showTabBookmarkFragment(channelId, 0);
    }

    private void showTabBookmarkFragment(int channelId, int tab) {
        // Same flow as showPosts, but with TabBookmarkFragment and its TAG.
        showPanel();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, 0);
        final String tag = TabBookmarkFragment.TAG;
        ft.replace(R.id.right_container,
                TabBookmarkFragment.newInstance(channelId, tab),
                tag);
        ft.addToBackStack(tag);
        // Plain commit(), unlike the TabPostFragment openers, so this must run before the
        // activity's state is saved or the FragmentManager throws.
        ft.commit();
    }

    @Override
    public void showSearch(Query query) {
        // On a tablet the panes jump straight to the search weights, without animation, and the
        // right pane gets a SearchChannelFragment. On a phone only the left pane shows search, and
        // an open panel is hidden. The query is stored first so it is saved and reused.
        mQuery = query;
        if (DeviceUtil.isTablet(getApplicationContext())) {
            Resources res = getResources();
            LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
            lpRH.weight = res.getInteger(R.integer.search_right_show_weight);
            mRightHead.setLayoutParams(lpRH);
            mRightHead.setVisibility(View.VISIBLE);

            LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
            lpRL.weight = res.getInteger(R.integer.search_right_show_weight);
            mRightLayout.setLayoutParams(lpRL);
            mRightLayout.setVisibility(View.VISIBLE);

            LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
            lpLH.weight = res.getInteger(R.integer.search_left_hide_weight);
            mLeftHead.setLayoutParams(lpLH);

            LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
            lpLL.weight = res.getInteger(R.integer.search_left_hide_weight);
            mLeftLayout.setLayoutParams(lpLL);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment search = fm.findFragmentById(R.id.left_container);
        // A SearchFragment already in the left container is reused as it is. Anything else there,
        // such as the ChannelFragment from selectChannel, is replaced by a new one built from
        // mQuery.
        if (search == null || !(search instanceof SearchFragment)) {
            search = SearchFragment.newInstance(mQuery);
        }
        final String tag = SearchFragment.class.getSimpleName();
        ft.replace(R.id.left_container, search, tag);

        if (DeviceUtil.isTablet(getApplicationContext())) {
            // Not added to the back stack, which matches onBackPressed, whose search-channel
            // branch applies only on phones.
            ft.replace(R.id.right_container, SearchChannelFragment.newInstance(), SearchChannelFragment.TAG);
        } else {
            Fragment emptyView = fm.findFragmentById(R.id.right_container);
            // On a phone, a fragment already in the right container means a panel is open, so it
            // is closed. hidePanel pops its own back stack entries apart from this transaction.
            if (emptyView != null) {
                hidePanel();
            }
        }

        ft.commitAllowingStateLoss();

        mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
        // The preference lets onRestoreInstanceState bring back the tablet search layout after
        // recreation. DrawerFragment is then invalidated with DRAWER_SEARCH.
        mPreferencesHelper.setInSearch(true);

        Fragment drawer = fm.findFragmentById(R.id.drawer);
        if (drawer != null && drawer instanceof DrawerFragment) {
            ((DrawerFragment) drawer).invalidate(Drawer.DRAWER_SEARCH);
        }
    }

    @Override
    public void showPaneTitle(String title, boolean showBackIcon) {
        // Passing null removes the navigation icon, and with it the back action that onCreate
        // wired to onBackPressed.
        mRightHead.setTitle(title);
        if (showBackIcon) {
            mRightHead.setNavigationIcon(R.drawable.navi_back);
        } else {
            mRightHead.setNavigationIcon(null);
        }
    }

    @Override
    public void onJump(int channelId, long postId) {
        // isMobile returns a boolean, so the resetPanes overload is chosen: panes reset on phones
        // and stay on tablets, and threadId becomes -1.
        onJump(channelId, postId, DeviceUtil.isMobile(this));
    }

    @Override
    public void onJump(int channelId, long postId, long threadId) {
        selectChannel(channelId, postId, threadId, DeviceUtil.isMobile(this));
    }

    @Override
    public void onJump(int channelId, long postId, boolean resetPanes) {
        // Without a threadId, the three-argument selectChannel passes -1.
        selectChannel(channelId, postId, resetPanes);
    }

    @Override
    public void onJump(int channelId, long postId, long threadId, boolean resetPanes) {
        selectChannel(channelId, postId, threadId, resetPanes);
    }

    @Override
    public void showSearchChannel(int channelId, long postId, long threadId) {
        // On phones the panel opens with the search weights through the animated showPanel, and
        // the entry goes on the back stack so back closes it. The four-argument showPanel is used,
        // so the ChannelFragment's inner stack is not popped. On tablets no resize happens, and
        // the fragment is swapped in place.
        if (DeviceUtil.isMobile(getApplicationContext())) {
            Resources res = getResources();
            showPanel(res.getInteger(R.integer.search_left_show_weight),
                    res.getInteger(R.integer.search_left_hide_weight),
                    res.getInteger(R.integer.search_right_show_weight),
                    res.getInteger(R.integer.search_right_hide_weight));
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.right_container, SearchChannelFragment.newInstance(channelId, postId, threadId),
                SearchChannelFragment.TAG);
        if (DeviceUtil.isMobile(getApplicationContext())) {
            ft.addToBackStack(SearchChannelFragment.TAG);
        }
        ft.commitAllowingStateLoss();

        mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
    }

    @Override
    public void showEmptyViewInSearchChannelFragment() {
        // Only the tablet search layout keeps a SearchChannelFragment beside the search list, so
        // on phones this does nothing.
        if (DeviceUtil.isTablet(getApplicationContext())) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.right_container);
            if (fragment != null && fragment instanceof SearchChannelFragment) {
                ((SearchChannelFragment) fragment).showEmptyViewOrNot();
            }
        }
    }

    @Override
    public void onSearch() {
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT | Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
        }
    }

    @Override
    public void logoutSuccess() {
        // Account state is released first. finishAffinity then closes this activity and those
        // below it in the task, and LoginActivity starts with NEW_TASK and CLEAR_TOP because the
        // current task is being finished.
        ErrorUtil.release(this, mAccountManager, mPreferencesHelper, mJobManager);
        ActivityCompat.finishAffinity(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void cancelProgressDialog() {
        // The flag is cleared first, so a delayed emission that is already queued for the main
        // thread still won't show the dialog. mProgressDialog is not nulled, so later calls only
        // dismiss the same dialog again.
        mNeedShowProgress = false;
        if (mProgressDialogSub != null) {
            mProgressDialogSub.unsubscribe();
            mProgressDialogSub = null;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /************************************
     *
     * Control Fragment
     ************************************/
    private void selectChannel(int channelId, long postId, boolean resetPanes) {
        // threadId is -1 when none is given.
        selectChannel(channelId, postId, -1, resetPanes);
    }

    private void selectChannel(int channelId, long postId, long threadId, boolean resetPanes) {
        // The channel fragment replaces whatever is in the left container, search included, and
        // adds no back stack entry. Its tag, the class's simple name, is what onBackPressed and
        // the panel code use to find it. The id is saved as the entered channel, which
        // onGDPRAgreed reopens when the intent carries no channelId.
        UDCHelper.setEnterChannel();

        // Switches the header back from search mode to the title.
        mTitleView.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.left_container, ChannelFragment.newInstance(channelId, postId, threadId),
                ChannelFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();

        mDrawerLayout.closeDrawer(Gravity.LEFT | Gravity.START);
        mPreferencesHelper.putEnteredChannelId(channelId);

        Fragment drawer = fm.findFragmentById(R.id.drawer);
        if (drawer != null && drawer instanceof DrawerFragment) {
            ((DrawerFragment) drawer).invalidateChannel(channelId);
        }

        // With resetPanes, every panel entry is popped by name, and the weights snap without
        // animation to the plain channel layout: right head and body hidden, left head and body
        // shown. Without it, an open panel stays beside the new channel.
        if (resetPanes) {
            fm.popBackStack(TabPostFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(TabBookmarkFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.popBackStack(SearchChannelFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Resources res = getResources();
            LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
            lpRH.weight = res.getInteger(R.integer.right_hide_weight);
            mRightHead.setLayoutParams(lpRH);
            mRightHead.setVisibility(View.GONE);

            LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
            lpRL.weight = res.getInteger(R.integer.right_hide_weight);
            mRightLayout.setLayoutParams(lpRL);
            mRightLayout.setVisibility(View.GONE);

            LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
            lpLH.weight = res.getInteger(R.integer.left_show_weight);
            mLeftHead.setLayoutParams(lpLH);
            mLeftHead.setVisibility(View.VISIBLE);

            LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
            lpLL.weight = res.getInteger(R.integer.left_show_weight);
            mLeftLayout.setLayoutParams(lpLL);
            mLeftLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Before a panel opens, the ChannelFragment gets to pop its inner back stack, whatever the
     * result. Then the normal, non-search weights are animated.
     */
    private void showPanel() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment channel = fm.findFragmentByTag(ChannelFragment.class.getSimpleName());
        if (channel != null && channel instanceof ChannelFragment) {
            ((ChannelFragment) channel).tryPopBackStack();
        }

        Resources res = getResources();
        showPanel(res.getInteger(R.integer.left_show_weight),
                res.getInteger(R.integer.left_hide_weight),
                res.getInteger(R.integer.right_show_weight),
                res.getInteger(R.integer.right_hide_weight));
    }

    /**
     * Animates all four views together over 300 ms with ease-in-out. The left head and body shrink
     * from leftShowWeight to leftHideWeight while the right head and body grow from
     * rightHideWeight to rightShowWeight. ObjectAnimator drives each wrapper through its "weight"
     * property. Each end listener writes the target weight into the layout params. The right views
     * become VISIBLE only at the end, and once the right body finishes, the ChannelFragment
     * redraws its headers.
     */
    private void showPanel(final int leftShowWeight, final int leftHideWeight, final int rightShowWeight, final int rightHideWeight) {
        // The opening panel starts with an empty header menu; its fragment can fill it through
        // showPanelMenu.
        clearPanelMenu();

        // right
        ViewWeightAnimationWrapper rightLayoutWrapper = new ViewWeightAnimationWrapper(mRightLayout);
        ObjectAnimator rightLayoutAnimator = ObjectAnimator.ofFloat(rightLayoutWrapper, "weight", rightHideWeight, rightShowWeight);
        // With auto-cancel off, starting another animator on the same target and property does not
        // cancel this one.
        rightLayoutAnimator.setAutoCancel(false);
        rightLayoutAnimator.setDuration(300);
        rightLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightLayoutAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
                lpRL.weight = rightShowWeight;
                mRightLayout.setLayoutParams(lpRL);
                mRightLayout.setVisibility(View.VISIBLE);

                FragmentManager fm = getSupportFragmentManager();
                Fragment channel = fm.findFragmentByTag(ChannelFragment.class.getSimpleName());
                if (channel != null && channel instanceof ChannelFragment) {
                    ((ChannelFragment) channel).invalidateHeaders();
                }
            }
        });

        ViewWeightAnimationWrapper rightHeadWrapper = new ViewWeightAnimationWrapper(mRightHead);
        ObjectAnimator rightHeadAnimator = ObjectAnimator.ofFloat(rightHeadWrapper, "weight", rightHideWeight, rightShowWeight);
        rightHeadAnimator.setAutoCancel(false);
        rightHeadAnimator.setDuration(300);
        rightHeadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightHeadAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
                lpRH.weight = rightShowWeight;
                mRightHead.setLayoutParams(lpRH);
                mRightHead.setVisibility(View.VISIBLE);
            }
        });

        // left
        ViewWeightAnimationWrapper leftLayoutWrapper = new ViewWeightAnimationWrapper(mLeftLayout);
        ObjectAnimator leftLayoutAnimator = ObjectAnimator.ofFloat(leftLayoutWrapper, "weight", leftShowWeight, leftHideWeight);
        leftLayoutAnimator.setAutoCancel(false);
        leftLayoutAnimator.setDuration(300);
        leftLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftLayoutAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
                lpLL.weight = leftHideWeight;
                mLeftLayout.setLayoutParams(lpLL);
            }
        });

        ViewWeightAnimationWrapper leftHeadWrapper = new ViewWeightAnimationWrapper(mLeftHead);
        ObjectAnimator leftHeadAnimator = ObjectAnimator.ofFloat(leftHeadWrapper, "weight", leftShowWeight, leftHideWeight);
        leftHeadAnimator.setAutoCancel(false);
        leftHeadAnimator.setDuration(300);
        leftHeadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftHeadAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
                lpLH.weight = leftHideWeight;
                mLeftHead.setLayoutParams(lpLH);
            }
        });

        startAnimators(leftLayoutAnimator, leftHeadAnimator, rightLayoutAnimator, rightHeadAnimator);
    }

    /**
     * Reverse of showPanel. The three panel names are popped from the back stack first. Then the
     * right views shrink from the show to the hide weight and turn GONE at the end, while the left
     * views grow back to leftShowWeight and are set VISIBLE. Only the normal weights are used,
     * never the search ones. fm is final because the right body's end listener uses it to find the
     * ChannelFragment and redraw its headers.
     */
    private void hidePanel() {
        final FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(TabPostFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.popBackStack(TabBookmarkFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.popBackStack(SearchChannelFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // right
        final int rightShowWeight = getResources().getInteger(R.integer.right_show_weight);
        final int rightHideWeight = getResources().getInteger(R.integer.right_hide_weight);

        ViewWeightAnimationWrapper rightLayoutWrapper = new ViewWeightAnimationWrapper(mRightLayout);
        ObjectAnimator rightLayoutAnimator = ObjectAnimator.ofFloat(rightLayoutWrapper, "weight", rightShowWeight, rightHideWeight);
        rightLayoutAnimator.setAutoCancel(false);
        rightLayoutAnimator.setDuration(300);
        rightLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightLayoutAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpRL = (LayoutParams) mRightLayout.getLayoutParams();
                lpRL.weight = rightHideWeight;
                mRightLayout.setLayoutParams(lpRL);
                mRightLayout.setVisibility(View.GONE);

                Fragment channel = fm.findFragmentByTag(ChannelFragment.class.getSimpleName());
                if (channel != null && channel instanceof ChannelFragment) {
                    ((ChannelFragment) channel).invalidateHeaders();
                }
            }
        });

        ViewWeightAnimationWrapper rightHeadWrapper = new ViewWeightAnimationWrapper(mRightHead);
        ObjectAnimator rightHeadAnimator = ObjectAnimator.ofFloat(rightHeadWrapper, "weight", rightShowWeight, rightHideWeight);
        rightHeadAnimator.setAutoCancel(false);
        rightHeadAnimator.setDuration(300);
        rightHeadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightHeadAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpRH = (LayoutParams) mRightHead.getLayoutParams();
                lpRH.weight = rightHideWeight;
                mRightHead.setLayoutParams(lpRH);
                mRightHead.setVisibility(View.GONE);
            }
        });

        // left
        final int leftShowWeight = getResources().getInteger(R.integer.left_show_weight);
        final int leftHideWeight = getResources().getInteger(R.integer.left_hide_weight);

        ViewWeightAnimationWrapper leftLayoutWrapper = new ViewWeightAnimationWrapper(mLeftLayout);
        ObjectAnimator leftLayoutAnimator = ObjectAnimator.ofFloat(leftLayoutWrapper, "weight", leftHideWeight, leftShowWeight);
        leftLayoutAnimator.setAutoCancel(false);
        leftLayoutAnimator.setDuration(300);
        leftLayoutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftLayoutAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpLL = (LayoutParams) mLeftLayout.getLayoutParams();
                lpLL.weight = leftShowWeight;
                mLeftLayout.setLayoutParams(lpLL);
                mLeftLayout.setVisibility(View.VISIBLE);
            }
        });

        ViewWeightAnimationWrapper leftHeadWrapper = new ViewWeightAnimationWrapper(mLeftHead);
        ObjectAnimator leftHeadAnimator = ObjectAnimator.ofFloat(leftHeadWrapper, "weight", leftHideWeight, leftShowWeight);
        leftHeadAnimator.setAutoCancel(false);
        leftHeadAnimator.setDuration(300);
        leftHeadAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftHeadAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                LayoutParams lpLH = (LayoutParams) mLeftHead.getLayoutParams();
                lpLH.weight = leftShowWeight;
                mLeftHead.setLayoutParams(lpLH);
                mLeftHead.setVisibility(View.VISIBLE);
            }
        });

        startAnimators(leftLayoutAnimator, leftHeadAnimator, rightLayoutAnimator, rightHeadAnimator);
    }

    /**
     * Returns at once when given nothing. Otherwise all the animators start together in one
     * AnimatorSet, which sits inside a second set that only plays it, so the four weight changes
     * advance in the same frames.
     */
    private void startAnimators(ObjectAnimator... animators) {
        if (animators == null || animators.length == 0) return;

        AnimatorSet setAll = new AnimatorSet();
        setAll.playTogether(animators);
        AnimatorSet setSeq = new AnimatorSet();
        setSeq.play(setAll);
        setSeq.start();
    }

    /************************************
     *
     * Ver Check
     ************************************/
    private void exit() {
        // The account's socket and database are closed and the user component dropped before every
        // activity of the task is finished and this process is killed, so the next launch starts a
        // new process.
        mAccountManager.disconnectSocketIO();
        mAccountManager.closeDb();
        App.getInstance(this).releaseUserComponent();
        ActivityCompat.finishAffinity(this);
        Process.killProcess(Process.myPid());
    }

    @Override
    public void checkIsNeedToUpdateApp() {
        // Returns without a dialog in any of these cases: checking is turned off, an update dialog
        // is already up, the app is not in the foreground, or no socket version is stored. The
        // version is split on dots, and only a three-part string is parsed; any other count keeps
        // the defaults of 1 and 1, which prompt nothing.
        if (!mPreferencesHelper.getIsNeedToCheckUpdateApp()
                || mIsUpdateAppDialogShowing
                || !App.getInstance(this).isForeground()) {
            return;
        }

        String socketVersion = mPreferencesHelper.getSocketVersion();
        if (socketVersion == null || socketVersion.isEmpty()) {
            return;
        }
        String[] version = socketVersion.split("\\.");
        int mainCode = 1;
        int minorCode = 1;
        if (version.length == 3) {
            mainCode = Integer.parseInt(version[0]);
            minorCode = Integer.parseInt(version[1]);
        }

        // Examples: 3.0.1 gives main 3 and the forced dialog. 2.1.0 gives 2 and 1 and the
        // recommended one. 2.0.9 and 1.9.0 show nothing.
        if (mainCode > 2) {
            showUpdateAppForceDialog();
        } else if (mainCode == 2 && minorCode > 0) {
            showUpdateAppRecommendDialog();
        }
    }

    private void showUpdateAppForceDialog() {
        // The flag goes up before the dialog is built, so a later check returns early, and
        // onDialogDismiss lowers it. Both placeholders in the message are filled with the two
        // button labels. setCancelable(false) leaves the buttons, update or logout, as the only
        // way out.
        mIsUpdateAppDialogShowing = true;
        String message = getString(R.string.ver_incompatible_desc_archi).replace("[_SUBST_1_]", getString(R.string.btn_update)).
                replace("[_SUBST_2_]", getString(R.string.logout_title));
        new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_UPDATE_APP_FORCE)
                .setFragmentManger(getFragmentManager())
                .setTitle(R.string.ver_incompatible_title_archi)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_update)
                .setNegativeButton(R.string.logout_title).build().show();
    }

    private void showUpdateAppRecommendDialog() {
        // Same as the forced dialog, except that the negative button, btn_understand, turns future
        // checks off in onDialogButtonClicked instead of logging out.
        mIsUpdateAppDialogShowing = true;
        String message = getString(R.string.ver_incompatible_desc_func).replace("[_SUBST_1_]", getString(R.string.btn_update)).
                replace("[_SUBST_2_]", getString(R.string.btn_understand));
        new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_UPDATE_APP_RECOMMEND)
                .setFragmentManger(getFragmentManager())
                .setTitle(R.string.ver_incompatible_title_func)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.btn_update)
                .setNegativeButton(R.string.btn_understand).build().show();
    }

    private void directToPhoneAppStore() {
        // Opens this app's own package page through a market: URI. When no installed app handles
        // it, the ActivityNotFoundException is only logged and nothing else happens.
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onGDPRAgreed(boolean isAgreed, @Nullable Bundle extras) {
        // Runs whether or not the user agreed. Extras with a channelId open that channel at postId
        // and threadId, each -1 when absent, with panes reset. Otherwise the last entered channel
        // from preferences is opened. Only an agreed result goes on to the update check.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("channelId")) {
            int channelId = bundle.getInt("channelId", -1);
            long postId = bundle.getLong("postId", -1);
            long threadId = bundle.getLong("threadId", -1);
            selectChannel(channelId, postId, threadId, true);
        } else {
            int enterChannelId = mPreferencesHelper.getEnteredChannelId();
            // onSelectChannel resets the panes and uses -1 for both post and thread.
            onSelectChannel(enterChannelId);
        }

        if (isAgreed) {
            checkIsNeedToUpdateApp();
        }
    }
}
