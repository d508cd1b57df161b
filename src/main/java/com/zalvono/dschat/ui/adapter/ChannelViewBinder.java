/*
 * Binds chat-channel posts to recycled list view holders: the author header, message text, link
 * previews, hashtag and reaction chips, attachments, and file, image, sticker, vote, reminder and
 * system-event content. Each per-type entry point reads the post at a position from
 * mAdapter.getPosts() and fans out into smaller chunk binders, several of which are reused when
 * addSubLayout renders a quoted post inside a system row. Lookups through AccountManager run as
 * RxJava subscriptions that subscribe on the io scheduler and deliver on the main thread. Each
 * subscription is stored on its holder so a rebind can cancel it, and in mDbObservers so
 * unObserveDb can cancel the rest. User actions go to the fragment through
 * ChannelAdapter.Callbacks, and most listeners are only attached when the adapter's enableAction()
 * is true.
 */
package com.zalvono.dschat.ui.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.Bot;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Chip;
import com.zalvono.dschat.data.model.Extra;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Forward;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.UpdateInfo;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.FileIconMap;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SodiumUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.ThumbnailLoader;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.util.UrlUtil;
import com.zalvono.dschat.widget.ChipsView;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;
import com.zalvono.sylib.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Owns no views of its own; every bind writes into the holder passed in. A recycled holder still
 * shows whatever the previous post left behind, so the binds set visibility, colors and
 * backgrounds in both branches of their conditions rather than only in the branch that changes
 * them.
 */
class ChannelViewBinder {
    private static final String TAG = ChannelViewBinder.class.getSimpleName();
    /**
     * Milliseconds in three minutes (3 × 60 × 1000 = 180000). needGroup uses it as the largest gap
     * allowed between two consecutive posts by the same creator for the second post to share the
     * first one's header.
     */
    private static final int THREE_MINS = 180000;

    private final Fragment mFragment;
    private final ChannelAdapter mAdapter;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    private final DatabaseHelper mDatabaseHelper;
    private final CommonViewBinder mCommonViewBinder;
    /**
     * Every subscription started by a bind is recorded here. A rebind removes and unsubscribes the
     * entries its holder owns, so the list does not keep growing with dead subscriptions.
     * unObserveDb unsubscribes whatever is still listed.
     */
    private List<Subscription> mDbObservers;
    /**
     * Stays null until setUnreadThreadMap receives a non-null map. It is passed as is to
     * CommonViewBinder.bindComments together with mOutdatedCommentsMap.
     */
    private Map<Long, Integer> mUnreadThreadMap;
    /**
     * Starts as an empty map, and the setter ignores null, so getCommentCount and bindComments get
     * a non-null map even before any setter is called.
     */
    private Map<Long, Integer> mOutdatedCommentsMap = new HashMap<>();
    /**
     * Usable width in pixels for image content: the default display width at construction minus
     * 80dp. It is computed once, so a later rotation does not change it. bindImageChunk uses it as
     * the cap on image width.
     */
    private int mPostWidth;
    /**
     * Null when the fragment does not implement ChannelAdapter.Callbacks. Every callback site
     * checks for null, so taps then do nothing instead of throwing.
     */
    private ChannelAdapter.Callbacks mCallbacks;

    ChannelViewBinder(Fragment fragment, ChannelAdapter adapter, AccountManager accountManager, PreferencesHelper preferencesHelper,
                      DatabaseHelper databaseHelper, CommonViewBinder commonViewBinder) {
        mFragment = fragment;
        mAdapter = adapter;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        mDatabaseHelper = databaseHelper;
        mCommonViewBinder = commonViewBinder;
        mDbObservers = new ArrayList<>();
        // The fragment is only cast when it implements the callback interface. Otherwise
        // mCallbacks stays null and all forwarded actions are skipped.
        if (fragment instanceof ChannelAdapter.Callbacks) {
            mCallbacks = (ChannelAdapter.Callbacks) fragment;
        }
        Display display = ((WindowManager) mFragment.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For example, a display 1080 px wide with a density of 3 gives 80dp = 240 px, so
        // mPostWidth = 1080 − 240 = 840 px.
        mPostWidth = size.x - (int) PixelUtil.convertDpToPixel(80, fragment.getContext());
    }

    /**
     * Call this when the list is going away, so queries that finish late do not write into views
     * that are no longer shown. The entries stay in the list. Unsubscribing an RxJava subscription
     * a second time has no effect, so calling this twice does no harm.
     */
    public void unObserveDb() {
        for (Subscription mDbObserver : mDbObservers) {
            mDbObserver.unsubscribe();
        }
    }

    /**
     * A null argument is ignored, so the previously set map stays in use.
     */
    public void setUnreadThreadMap(Map<Long, Integer> unreadUpdatesMap) {
        if (unreadUpdatesMap != null) {
            mUnreadThreadMap = unreadUpdatesMap;
        }
    }

    /**
     * Null is ignored, which keeps mOutdatedCommentsMap non-null for getCommentCount and
     * bindComments.
     */
    public void setOutDatedCommentsMap(Map<Long, Integer> outdatedUpdatesMap) {
        if (outdatedUpdatesMap != null) {
            mOutdatedCommentsMap = outdatedUpdatesMap;
        }
    }

    /**
     * Returns the live map, not a copy, so changes a caller makes show up in the next comment
     * counts this binder computes.
     */
    public Map<Long, Integer> getOutdatedCommentsMap() {
        return mOutdatedCommentsMap;
    }

    /**
     * Fills the shared header of a row: grouping visibility, time, name, initial letter and
     * avatar. Three sources write in turn: the post's user (skipped for system posts), then its
     * bot, then its system event. A later source overwrites what an earlier one set, and the
     * default system branch finishes asynchronously once its user lookup returns.
     */
    void bindAvatar(ChannelAdapter.AvatarHolder viewHolder, int position) {
        final Context context = viewHolder.nameView.getContext();
        final Post post = mAdapter.getPosts().get(position);
        SystemProp systemProp = post.system();
        // The first row has no predecessor. needGroup then returns false, so the header is shown.
        Post prevPost = (position > 0) ? mAdapter.getPosts().get(position - 1) : null;

        // A recycled holder may still have a user query running for the post it showed before.
        // That query is cancelled and dropped from mDbObservers first, so its late result cannot
        // overwrite the name of the post now bound.
        if (viewHolder.sub != null) {
            mDbObservers.remove(viewHolder.sub);
            viewHolder.sub.unsubscribe();
            viewHolder.sub = null;
        }

        // Grouped posts hide the whole header so consecutive messages from one author stack under
        // one name. Both branches set visibility because a recycled holder keeps the state of its
        // last post.
        if (needGroup(prevPost, post)) {
            viewHolder.avatarLayout.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.createTimeView.setVisibility(View.GONE);
            viewHolder.nameLayout2.setVisibility(View.GONE);
        } else {
            viewHolder.avatarLayout.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.createTimeView.setVisibility(View.VISIBLE);
            viewHolder.nameLayout2.setVisibility(View.VISIBLE);
        }

        // Only posts the server has created show a time. Temp, failed and outdated posts get an
        // empty label. "HH:mm" is a 24-hour pattern, so a post made at 2:05 pm shows "14:05"
        // whatever the locale's clock style.
        if (post.state() == Post.CREATED) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            viewHolder.createTimeView.setText(simpleDateFormat.format(post.createAt()));
        } else {
            viewHolder.createTimeView.setText("");
        }

        User user = post.user();

        // System-type posts skip this block even when they carry a user. Their header comes from
        // the system-event switch further down.
        if ((null != user) && (!TextUtils.equals(post.type(), "system"))) {
            String userName = ChatUtil.displayUserName(user);
            // The name is HTML-escaped before it goes through Html.fromHtml, so a name such as
            // "R&D <ops>" shows literally instead of being read as markup.
            String displayName = htmlText(userName);
            String guest = htmlText(ChatUtil.GUEST);
            // The guest marker is escaped the same way so the contains check compares escaped text
            // with escaped text. A match is wrapped in a gray font tag, so only the marker is
            // tinted.
            if (displayName.contains(guest)){
                displayName = displayName.replace(guest, "<font color=#A0A4A8>"+guest+"</font>");
            }
            // The bot suffix is added after escaping, so the bot_name string itself goes into
            // fromHtml unescaped.
            if (user.isChatBot()) {
                displayName = displayName + " [" + context.getString(R.string.bot_name) + "]";
            }
            viewHolder.nameView.setText(Html.fromHtml(displayName));
            if (TextUtils.equals(user.type(), "bot")) {
                viewHolder.initialView.setText("");
            } else {
                // The initial is taken from the unescaped name, so "&bob" gives "&" rather than
                // the first character of "&amp;". substring(0, 1) needs displayUserName to return
                // at least one character.
                String initialLetter = userName.substring(0, 1);
                viewHolder.initialView.setText(initialLetter.toUpperCase());
            }
            // Disabled accounts are drawn in the secondary font color. Other accounts reset to
            // primary, which matters on a recycled holder.
            int color = R.color.fontPrimary;
            if (user.isDisabled()) {
                color = R.color.fontSecondary;
            }
            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, color));
            showAvatar(user, viewHolder);
        }

        // Bot posts always load the synobot_mini image, replacing any avatar set above. The
        // initial changes only when the bot has a non-empty nickname; otherwise the initial from
        // the user block stays.
        Bot bot = post.bot();
        if (null != bot) {
            String nickName = bot.nickname();
            if (!TextUtils.isEmpty(nickName)) {
                String initialLetter = nickName.substring(0, 1);
                viewHolder.initialView.setText(initialLetter.toUpperCase());
            }
            Glide.with(mFragment).load(R.drawable.synobot_mini).into(viewHolder.avatarView);
        }

        // Bot-style events show the synobot_mini image and no initial. "comment.create" shows a
        // comment icon and also clears the time. Every other event resolves one user
        // asynchronously and fills the header from that user.
        if ((null != systemProp) && (null != systemProp.event())) {
            final String event = systemProp.event();
            switch (event) {
                case "welcome.message":
                case "encrypt.enabled":
                case "encrypt.disabled":
                case "encrypt.notify":
                case "channel.revive":
                case "user.forgot_password":
                    Glide.with(mFragment).load(R.drawable.synobot_mini).into(viewHolder.avatarView);
                    viewHolder.initialView.setText("");
                    break;
                case "comment.create":
                    Glide.with(mFragment).load(R.drawable.h_comment).into(viewHolder.avatarView);
                    viewHolder.createTimeView.setText("");
                    viewHolder.initialView.setText("");
                    break;
                default:
                    // The user is chosen as follows: effectiveUserId unless it is -1, else the
                    // first target user, else the trigger user. For example, effectiveUserId -1
                    // with targets [7, 9] gives 7; effectiveUserId -1 with no targets falls back
                    // to triggerUserId.
                    int userId;
                    if (systemProp.effectiveUserId() != -1) {
                        userId = systemProp.effectiveUserId();
                    } else {
                        List<Integer> targetUserIds = systemProp.targetUserIds();
                        userId = (targetUserIds != null && !targetUserIds.isEmpty()) ?
                                targetUserIds.get(0) : systemProp.triggerUserId();
                    }
                    // query user
                    Subscription sub = Observable.defer(new Func0<Observable<User>>() {
                        @Override
                        public Observable<User> call() {
                            // Because of defer, queryMember is called at subscription time. With
                            // subscribeOn(Schedulers.io()) that call runs on the io scheduler, not
                            // on the thread doing the bind.
                            return mAccountManager.queryMember(userId);
                        }
                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<User>() {
                                @Override
                                public void call(final User user) {
                                    // When no user is found, the header keeps whatever the
                                    // synchronous part of bindAvatar put there.
                                    if (null != user) {
                                        final String displayName = ChatUtil.displayUserName(user);
                                        // Set as plain text, not through Html.fromHtml, so no
                                        // escaping is needed. This path adds no guest tint and no
                                        // bot suffix.
                                        viewHolder.nameView.setText(displayName);
                                        if (TextUtils.equals(user.type(), "bot")) {
                                            viewHolder.initialView.setText("");
                                        } else {
                                            String initialLetter = displayName.substring(0, 1);
                                            viewHolder.initialView.setText(initialLetter.toUpperCase());
                                        }
                                        int color = R.color.fontPrimary;
                                        if (user.isDisabled()) {
                                            color = R.color.fontSecondary;
                                        }
                                        viewHolder.nameView.setTextColor(ContextCompat.getColor(context,
                                                color));
                                        // Bots with avatarVersion 0 in bot add, delete or reset
                                        // events get the generic integration image instead of a
                                        // generated avatar. In all other cases the user's avatar
                                        // is loaded.
                                        if (TextUtils.equals(user.type(), "bot") && user.avatarVersion() == 0
                                                && (TextUtils.equals(event, "bot.add")
                                                || TextUtils.equals(event, "bot.delete")
                                                || TextUtils.equals(event, "bot.reset"))) {
                                            Glide.with(mFragment).load(R.drawable.integration).into(viewHolder.avatarView);
                                        } else {
                                            showAvatar(user, viewHolder);
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Failures are only logged. The row keeps the header set
                                    // before the lookup started.
                                    Log.e(TAG, "bindAvatar() failed: ", throwable);
                                }
                            });
                    // Kept in two places: viewHolder.sub lets the next bind of this holder cancel
                    // the lookup, and mDbObservers lets unObserveDb cancel it when the list goes
                    // away.
                    mDbObservers.add(sub);
                    viewHolder.sub = sub;
                    break;
            }
        }
    }

    /**
     * Shows link previews for the post's URLs that are not hidden. A new UrlAdapter is created on
     * each bind, so no items carry over from the holder's previous post.
     */
    void bindUrls(final Post post, final UrlsView urlsView) {
        // Glide.with(fragment) needs an attached fragment. When detached, the method returns
        // before touching urlsView, so its visibility stays as it was.
        if (!mFragment.isAdded()) return;

        final List<Url> rawUrls = post.urls();
        if (null != rawUrls && !rawUrls.isEmpty()) {
            final List<Url> urls = new ArrayList<>();
            for (Url url : rawUrls) {
                if (!url.isHidden()) {
                    urls.add(url);
                }
            }
            // A post whose URLs are all hidden is treated like one with no URLs.
            if (urls.isEmpty()) {
                urlsView.setVisibility(View.GONE);
                return;
            }

            final Context context = urlsView.getContext();
            final UrlAdapter urlAdapter
                    = new UrlAdapter(context, mAccountManager, Glide.with(mFragment), post.postId(), false, false);
            urlsView.setAdapter(urlAdapter);

            // Tap and long-press handlers are only installed when the adapter allows actions.
            if (mAdapter.enableAction()) {
                urlsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Url url = urlAdapter.getItem(position);
                        // The tapped item is resolved through the adapter at click time. UrlUtil
                        // then either opens the URL or jumps to a channel, using mDatabaseHelper.
                        UrlUtil.viewUrlOrJumpChannel(context, url, mDatabaseHelper);
                    }
                });
                urlsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (mCallbacks != null) {
                            mCallbacks.onShowOption(post, view);
                        }
                        // Returning true consumes the long press, so the normal item click does
                        // not also fire.
                        return true;
                    }
                });
            }

             // Items are added after the adapter is attached, and the view is made visible only
             // once there is something to show.
             urlAdapter.addAll(urls);
             urlsView.setVisibility(View.VISIBLE);
        } else {
            urlsView.setVisibility(View.GONE);
        }
    }

    /**
     * Position-based overload: it resolves the post from the adapter's list and delegates to the
     * post-based version.
     */
    private void bindChips(ChannelAdapter.MessageHolder viewHolder, int position) {
        Post post = mAdapter.getPosts().get(position);
        bindChips(post, viewHolder.chipsView);
    }

    /**
     * Puts the post's extra hashtags followed by its reactions into one ChipAdapter and hides the
     * view when that adapter ends up empty. It is also called with views outside normal rows,
     * hence the null check on chipsView.
     */
    void bindChips(final Post post, final ChipsView chipsView) {
        // Holder layouts without a chips row pass a null view. An unattached fragment cannot give
        // Glide a request manager.
        if (chipsView == null || !mFragment.isAdded()) return;

        final Context context = chipsView.getContext();
        final ChipAdapter
                chipAdapter = new ChipAdapter(context, mAccountManager, mPreferencesHelper, Glide.with(mFragment));

        chipsView.setAdapter(chipAdapter);

        // Tapping a hashtag opens its action sheet. Tapping a reaction toggles the current user's
        // vote on it.
        if (mAdapter.enableAction()) {
            chipsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Chip chip = chipAdapter.getItem(position);
                    if (chip instanceof Hashtag) {
                        onHashTagClick(chipAdapter, post, chip, view);
                    } else if (chip instanceof Reaction) {
                        toggleReaction(chipAdapter, post.postId(), (Reaction) chip);
                    }
                }
            });
        }

        // Installed whether or not actions are enabled. A long press on a hashtag opens the same
        // sheet as a tap, and a long press on a reaction goes to onLongClickReaction. Returning
        // false reports the long press as not consumed.
        chipsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Chip chip = chipAdapter.getItem(position);
                if (chip instanceof Hashtag) {
                    onHashTagClick(chipAdapter, post, chip, view);
                } else if (chip instanceof Reaction) {
                    Reaction reaction = (Reaction) chip;
                    if (mCallbacks != null) {
                        mCallbacks.onLongClickReaction(reaction);
                    }
                }
                return false;
            }
        });

        // Hashtags are added before reactions, so they appear first. A null list adds nothing.
        final List<Hashtag> hashtags = post.hashtagsAdditional();
        if (null != hashtags) {
            chipAdapter.addAll(hashtags);
        }

        final List<Reaction> reactions = post.reactions();
        if (null != reactions) {
            chipAdapter.addAll(reactions);
        }

        // Both lists null or empty leaves the adapter empty, and the row is then hidden.
        if (chipAdapter.isEmpty()) {
            chipsView.setVisibility(View.GONE);
        } else {
            chipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an action sheet for one hashtag chip. Its header is "#tag" with a "created by" line,
     * and it has two buttons: search, which posts the tag on EventBus, and delete, which goes
     * through the confirmation dialog in deleteHashtag.
     */
    private void onHashTagClick(final ChipAdapter chipAdapter, final Post post, final Chip chip, final View view) {
        if (!(chip instanceof Hashtag)) {
            return;
        }
        final Context context = chipAdapter.getContext();
        final SynoActionSheet synoActionSheet = new SynoActionSheet(context);

        TextView headerText = new TextView(context);
        TextView subText = new TextView(context);
        final Hashtag hashtag = (Hashtag) chip;
        headerText.setText(String.format("#%s", hashtag.hashtag()));
        // This lookup blocks the calling thread until the first user arrives. firstOrDefault(null)
        // turns an empty result into null, and the subtitle is then left blank.
        User user = mAccountManager.queryUser(hashtag.userId())
                .toBlocking()
                .firstOrDefault(null);
        if (null != user) {
            // A non-empty nickname wins over the account username.
            String creatorName = !TextUtils.isEmpty(user.nickname()) ? user.nickname() :
                    user.username();
            subText.setText(context.getString(R.string.hashtag_created_by) + " " + creatorName);
        }
        SynoActionSheet.Header header = new SynoActionSheet.Header(headerText, subText);
        synoActionSheet.setHeader(header);

        List<SynoActionSheet.TextButton> buttonGroup1 = new ArrayList<>();
        buttonGroup1.add(new SynoActionSheet.TextButton(context.getString(R.string.hashtag_search),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        synoActionSheet.dismiss();
                        // The search text is read from the tapped chip's hashtag TextView, not
                        // from the model. A leading "#" is removed, so "#release" becomes
                        // "release". The result is posted as a new Hashtag carrying only that text
                        // on the default EventBus, for whichever subscriber handles the search.
                        TextView hashtagView = (TextView) view.findViewById(R.id.hashtag);
                        if (null != hashtagView) {
                            String text = hashtagView.getText().toString();
                            if (text.startsWith("#")) {
                                text = text.substring(1);
                            }
                            Hashtag hashtagData = new Hashtag.Builder()
                                    .hashtag(text)
                                    .build();
                            EventBus.getDefault().post(hashtagData);
                        }
                    }
                }));
        // The delete entry uses the red text style to mark it as destructive.
        buttonGroup1.add(new SynoActionSheet.TextButton(context.getString(R.string.delete),
                R.style.fontRedPrimary,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        synoActionSheet.dismiss();
                        long postId = post.postId();
                        // The post id and chip captured when the sheet was built are passed on.
                        // deleteHashtag still asks for confirmation before anything is removed.
                        deleteHashtag(context, chipAdapter, postId, (Hashtag) chip);
                    }
                }));

        List<List<SynoActionSheet.TextButton>> buttonGroups = new ArrayList<>();
        buttonGroups.add(buttonGroup1);
        synoActionSheet.setTextButtonGroups(buttonGroups);

        // new Handler() binds to the calling thread's Looper, so the popup is anchored to the
        // tapped chip on that thread 100 ms after the keyboard has been asked to hide.
        KeyboardUtil.hideKeyboard(mFragment.getActivity());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synoActionSheet.showPopupWindow(view);
            }
        }, 100);
    }

    void bindBookmark(boolean isStarring, ImageView bookmarkView) {
        if (isStarring) {
            bookmarkView.setVisibility(View.VISIBLE);
        } else {
            bookmarkView.setVisibility(View.GONE);
        }
    }

    /**
     * Flashes a highlight on a post by fading the layout background from colorBlueAlpha to
     * transparent over 5 seconds. The animator is returned so bindNormal can keep it on the holder
     * and cancel it when the holder is rebound.
     */
    ValueAnimator bindActivated(final Post post, final ViewGroup postLayout) {
        final Context context = postLayout.getContext();
        postLayout.setActivated(true);
        final int fromColor = ContextCompat.getColor(context, R.color.colorBlueAlpha);
        final int toColor = ContextCompat.getColor(context, android.R.color.transparent);

        int mDuration = 5000;
        // ArgbEvaluator interpolates the alpha, red, green and blue channels separately, so
        // halfway through each channel is about midway between the two colors.
        ValueAnimator fadeAnim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        fadeAnim.setDuration(mDuration);
        fadeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                postLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        fadeAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The update listener replaced the background with a plain color, so the normal
                // message drawable is put back when the fade ends.
                postLayout.setBackgroundResource(R.drawable.message_bg);
                postLayout.setActivated(false);
                List<Post> posts = mAdapter.getPosts();
                int index = posts.indexOf(post);
                // indexOf returns -1 when the post is no longer in the list. Only a post still in
                // the list has its flag cleared.
                if (index >= 0) {
                    post.activated(false);
                    // The same post object is stored back at its index. With its activated flag
                    // cleared, a later bind of this post does not start the flash again.
                    posts.set(index, post);
                }
            }

            // Cancellation does the same cleanup as a normal end. bindNormal cancels the animator
            // when the holder is reused, so without this the recycled layout would stay tinted and
            // the post would flash again on its next bind.
            @Override
            public void onAnimationCancel(Animator animation) {
                postLayout.setBackgroundResource(R.drawable.message_bg);
                postLayout.setActivated(false);
                List<Post> posts = mAdapter.getPosts();
                int index = posts.indexOf(post);
                if (index >= 0) {
                    post.activated(false);
                    posts.set(index, post);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fadeAnim.start();
        return fadeAnim;
    }

    /**
     * Styles the row by delivery state. Created posts get the normal background at full opacity.
     * Temp posts are drawn at 20% opacity and keep their current background. Failed and outdated
     * posts show the exclamation mark on the temp background. The exclamation view is optional
     * because some layouts lack it.
     */
    private void bindState(Post post, ViewGroup postLayout, ImageView exclamationView) {
        final Context context = postLayout.getContext();
        switch (post.state()) {
            case Post.CREATED:
                postLayout.setBackgroundResource(R.drawable.message_bg);
                postLayout.setAlpha(1);
                if (exclamationView != null) {
                    exclamationView.setVisibility(View.GONE);
                }
                break;
            case Post.TEMP:
                if (exclamationView != null) {
                    exclamationView.setVisibility(View.GONE);
                }
                postLayout.setAlpha(0.2f);
                break;
            case Post.FAILED:
            case Post.OUTDATED:
                if (exclamationView != null) {
                    exclamationView.setVisibility(View.VISIBLE);
                }
                postLayout.setBackgroundColor(ContextCompat.getColor(context,
                        R.color.tempBackground));
                postLayout.setAlpha(1);
                break;
        }
    }

    /**
     * The comment row is shown only when the account supports the subscribe API and the post has
     * at least one comment. getCommentCount includes mOutdatedCommentsMap when counting.
     * bindComments runs even at zero comments; the row just stays hidden.
     */
    void bindComment(final Post post, ChannelAdapter.MessageHolder viewHolder) {
        int commentCount = mCommonViewBinder.getCommentCount(post, mOutdatedCommentsMap);
        if (mAccountManager.isSupportSubscribeApi()) {
            viewHolder.commentView.setVisibility((commentCount > 0) ? View.VISIBLE : View.GONE);
            mCommonViewBinder.bindComments(post, mUnreadThreadMap, mOutdatedCommentsMap, viewHolder.commentView);
        } else {
            viewHolder.commentView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds every part of a normal message row; bindFile and bindImage reuse it before adding
     * their own content. The previous highlight animator is cancelled first: its cancel listener
     * resets the background, and that must happen before bindState styles the new post.
     */
    void bindNormal(ChannelAdapter.MessageHolder viewHolder, int position) {
        final Post post = mAdapter.getPosts().get(position);
        final boolean activated = post.activated();
        if (viewHolder.highlightAnimator != null) {
            viewHolder.highlightAnimator.cancel();
            viewHolder.highlightAnimator = null;
        }

        bindAvatar(viewHolder, position);
        bindMessageChunk(post, viewHolder.messageView);
        bindUnsafeUrl(post, viewHolder.unsafeUrlLayout);
        bindUrls(post, viewHolder.urlsView);
        bindChips(viewHolder, position);
        bindBookmark(post.isStar(), viewHolder.bookmarkView);
        bindState(post, viewHolder.postLayout, viewHolder.exclamationView);
        // The highlight starts after bindState, so its frame updates replace the state background
        // while the fade runs.
        if (activated) {
            viewHolder.highlightAnimator = bindActivated(post, viewHolder.postLayout);
        }
        bindComment(post, viewHolder);
        bindAttachments(viewHolder, post);
    }

    /**
     * Fills the attachment list with a new AttachmentAdapter, or hides and detaches it when the
     * post has none. An adapter already attached is unregistered from the default EventBus before
     * it is replaced or removed.
     */
    void bindAttachments(ChannelAdapter.MessageHolder viewHolder, Post post) {
        if (!mFragment.isAdded()) return;

        // A post with no prop is handled like one with no attachments.
        List<Attachment> attachments = post.prop() == null ? null : post.prop().attachments();
        if (attachments == null || attachments.size() == 0) {
            if (viewHolder.recyclerView.getAdapter() != null) {
                EventBus.getDefault().unregister(viewHolder.recyclerView.getAdapter());
                viewHolder.recyclerView.setAdapter(null);
            }
            viewHolder.recyclerView.setVisibility(View.GONE);
        } else {
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setHasFixedSize(true);
            // A new LinearLayoutManager is set on every bind, together with the fixed-size hint.
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mFragment.getActivity()));
            if (viewHolder.recyclerView.getAdapter() != null) {
                EventBus.getDefault().unregister(viewHolder.recyclerView.getAdapter());
            }
            // The adapter gets the post id, its update time and the action flag. The attachment
            // list is added after the adapter is attached.
            AttachmentAdapter adapter = new AttachmentAdapter(mFragment,
                    mAccountManager, post.postId(), post.updateAt(), mAdapter.enableAction());
            viewHolder.recyclerView.setAdapter(adapter);
            adapter.addAll(attachments);
        }
    }

    /**
     * Runs the normal binding first, then fills the file block. File posts therefore also get
     * avatar, text, URLs, chips, state and comments.
     */
    void bindFile(ChannelAdapter.FileHolder viewHolder, int position) {
        bindNormal(viewHolder, position);
        final Post post = mAdapter.getPosts().get(position);
        bindFileChunk(post, viewHolder.fileContentHolder);
    }

    /**
     * Same as bindFile, but for image posts: the normal row first, then the sized thumbnail.
     */
    void bindImage(ChannelAdapter.ImageHolder viewHolder, int position) {
        final Post post = mAdapter.getPosts().get(position);
        bindNormal(viewHolder, position);
        bindImageChunk(post, viewHolder.imageContentHolder);
    }

    /**
     * Stickers only get the header, the state styling and the sticker image. There are no chips,
     * URLs, comments or attachments on this path.
     */
    void bindSticker(ChannelAdapter.StickerHolder viewHolder, int position) {
        final Post post = mAdapter.getPosts().get(position);

        bindAvatar(viewHolder, position);
        bindState(post, viewHolder.postLayout, viewHolder.exclamationView);
        bindStickerChunk(post, viewHolder.stickerView);
    }

    /**
     * Binds a system-event row. Every lookup left from the holder's previous post is cancelled and
     * dropped from mDbObservers, then shared views are reset before one event-specific binder
     * runs. Those binders complete synchronously or through subscriptions added to
     * viewHolder.subs.
     */
    void bindSystem(ChannelAdapter.SystemHolder viewHolder, final int position) {
        if (viewHolder.subs.size() > 0) {
            mDbObservers.removeAll(viewHolder.subs);
            for (Subscription sub : viewHolder.subs) {
                sub.unsubscribe();
            }
            viewHolder.subs.clear();
        }

        bindAvatar(viewHolder, position);
        Context context = viewHolder.nameView.getContext();
        ViewGroup.LayoutParams params = viewHolder.rootLayout.getLayoutParams();
        // The height goes back to wrap content because the unknown-event branch below sets it to
        // zero. A recycled holder would otherwise stay collapsed.
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        viewHolder.rootLayout.setLayoutParams(params);
        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
        viewHolder.nameView.setTypeface(null, Typeface.BOLD);
        // Some events change these views: comment.create hides the message, and the pin and
        // sub-layout binders show subSection. They are reset here so the previous event's choice
        // does not carry over.
        viewHolder.messageView.setVisibility(View.VISIBLE);
        viewHolder.subSection.setVisibility(View.GONE);
        Post post = mAdapter.getPosts().get(position);
        SystemProp systemProp = post.system();
        if (null != systemProp) {
            String event = systemProp.event();
            switch (event) {
                case "channel.join":
                    bindJoinChannel(viewHolder, systemProp);
                    break;
                case "channel.disjoin":
                    bindDisjoinChannel(viewHolder, systemProp);
                    break;
                case "channel.kick":
                    bindKickChannel(viewHolder, systemProp);
                    break;
                case "post.pin":
                    bindPinPost(viewHolder, systemProp);
                    break;
                case "channel.update":
                    bindUpdateChannel(viewHolder, systemProp);
                    break;
                case "comment.create":
                    bindCreateComment(viewHolder, systemProp);
                    break;
                case "thread.create":
                    bindCreateThread(viewHolder, systemProp);
                    break;
                case "welcome.message":
                    bindWelcome(viewHolder, systemProp);
                    break;
                case "encrypt.enabled":
                    bindEncryptEnabled(viewHolder);
                    break;
                case "encrypt.disabled":
                    bindEncryptDisabled(viewHolder);
                    break;
                case "encrypt.notify":
                    bindEncryptNotify(viewHolder, systemProp);
                    break;
                case "bot.add":
                    bindBot(R.string.system_add_integration, viewHolder, systemProp);
                    break;
                case "bot.delete":
                    bindBot(R.string.system_delete_integration, viewHolder, systemProp);
                    break;
                case "bot.reset":
                    bindResetBot(viewHolder, systemProp);
                    break;
                case "channel.rescue":
                    bindChannelRescue(viewHolder, systemProp);
                    break;
                case "channel.revive":
                    bindChannelRevive(viewHolder, systemProp);
                    break;
                case "channel.close":
                    bindChannelClose(viewHolder, systemProp);
                    break;
                case "user.broken":
                    bindUserBroken(viewHolder, systemProp);
                    break;
                case "user.forgot_password":
                    bindUserForgetPassword(viewHolder);
                    break;
                case "channel.archive.synobot":
                    bindArchiveChannelSynoBot(viewHolder, systemProp);
                    break;
                case "channel.guest.invited":
                    bindGuestInvited(viewHolder, systemProp);
                    break;
                case "post.vote.close":
                    bindVoteClosed(viewHolder, systemProp);
                    break;
                case "post.vote.update":
                    bindVoteUpdated(viewHolder, systemProp);
                    break;
                // Deleting a plain post and deleting a vote post share one binder, which picks the
                // wording from the deleted post itself.
                case "post.delete":
                case "post.vote.delete":
                    bindPostDelete(viewHolder, systemProp);
                    break;
                case "bot.set_disabled":
                    bindBotEnable(viewHolder, systemProp);
                    break;
                case "user.delete":
                    bindBotDelete(viewHolder, systemProp);
                    break;
                default:
                    // An unrecognised event collapses the row to zero height, so it takes no space
                    // in the list, and the event name is logged.
                    ViewGroup.LayoutParams paramsZero = viewHolder.rootLayout.getLayoutParams();
                    paramsZero.height = 0;
                    viewHolder.rootLayout.setLayoutParams(paramsZero);
                    Log.e(TAG, "system event - " + event);
                    break;
            }
        }
    }

    /**
     * Binds a reminder row: a fixed reminder text that links to the original post, and the
     * original author's name and time, which are loaded asynchronously. post.prop().forward() must
     * be non-null here.
     */
    void bindReminder(ChannelAdapter.ForwardHolder viewHolder, final int position) {
        bindAvatar(viewHolder, position);

        Context context = viewHolder.nameView.getContext();
        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
        viewHolder.nameView.setTypeface(null, Typeface.BOLD);
        Post post = mAdapter.getPosts().get(position);
        Forward forward = post.prop().forward();
        String message = context.getString(R.string.system_remind_msg);
        // The "jump_channel" span carries the origin post, thread, user and channel ids, so
        // tapping the text can lead back to the original message.
        SpannableStringBuilder spannable = SpanUtil.postSpan(message,
                "jump_channel",
                forward.originPostId(),
                forward.originThreadId(),
                forward.originUserId(),
                forward.originChannelId());
        viewHolder.messageView.setText(spannable);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));

        bindReminderContent(viewHolder, post);
    }

    /**
     * Vote rows get the header, chips, bookmark and comments, a fixed "created a vote" line and
     * the vote card. showEdit is true here, so the creator can open the edit menu.
     */
    void bindVote(ChannelAdapter.VoteHolder viewHolder, int position) {
        final Post post = mAdapter.getPosts().get(position);

        bindAvatar(viewHolder, position);
        bindChips(viewHolder, position);
        bindBookmark(post.isStar(), viewHolder.bookmarkView);
        bindComment(post, viewHolder);

        Context context = viewHolder.nameView.getContext();
        viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
        viewHolder.nameView.setTypeface(null, Typeface.BOLD);
        viewHolder.messageView.setText(R.string.create_a_vote);

        bindVoteContent(viewHolder.voteContentHolder, post, true);
    }

    /**
     * Decides whether a post shares the previous post's header. Both posts must be settled, by the
     * same creator, at most three minutes apart on the same date, and two system posts must also
     * share an effective user. For example, posts by user 5 at 10:00:00 and 10:02:59 differ by
     * 179000 ms ≤ 180000 and are grouped; at 10:03:01 the gap is 181000 ms and they are not.
     */
    private boolean needGroup(Post prevPost, Post post) {
        // Failed and outdated posts always show their own header.
        if (post.state() != Post.CREATED && post.state() != Post.TEMP) {
            return false;
        }

        SystemProp prop = post.system();
        // Comment-created system rows are never grouped, so their comment icon header always
        // shows.
        if (prop != null &&
                TextUtils.equals(prop.event(), "comment.create")) {
            return false;
        }

        // The previous post must be created, not temp. A second system post joins a previous
        // system post only when both resolve to the same effective user. Posts at 23:59 and 00:01
        // are two minutes apart but on different dates, so they are not grouped.
        return prevPost != null
                && prevPost.state() == Post.CREATED
                && prevPost.creatorId() == post.creatorId()
                && (!TextUtils.equals(prevPost.type(), "system")
                || !TextUtils.equals(post.type(), "system")
                || ChatUtil.effectiveUserId(prevPost) == ChatUtil.effectiveUserId(post))
                && post.createAt() - prevPost.createAt() <= THREE_MINS
                && TimeUtil.isSameDate(post.createAt(), prevPost.createAt());
    }

    /**
     * Loads a user's avatar into the holder. Bots that are synobots use the fixed synobot_mini
     * image. Other users get a generated avatar whose placeholder color is #3D82D1 for the current
     * user and the user's own avatarColor for others.
     */
    private void showAvatar(User user, ChannelAdapter.AvatarHolder viewHolder) {
        if (!mFragment.isAdded()) return;

        if (user.isBot() && user.isSynoBot() ) {
            Glide.with(mFragment).load(R.drawable.synobot_mini).into(viewHolder.avatarView);
        } else {
            String color = (user.userId() == mPreferencesHelper.getMyUserId()) ?
                    "#3D82D1" : user.avatarColor();
            AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "S");
            AvatarTarget avatarTarget= new AvatarTarget(viewHolder.avatarLayout, color);
            // Color.parseColor throws IllegalArgumentException for an unparseable color. In that
            // case no avatar request is made and the view is cleared.
            try {
                // The color string is upper-cased before parsing, so "#3d82d1" becomes "#3D82D1".
                // The parsed color is used both while the image loads and when it fails.
                int c = Color.parseColor(color.toUpperCase());
                ColorDrawable placeholderColor = new ColorDrawable(c);
                // The request is fixed at a 40dp square, for example 120 × 120 px at a density of
                // 3. DiskCacheStrategy.SOURCE keeps the fetched source data in Glide's disk cache.
                int size = (int)PixelUtil.convertDpToPixel(40 ,viewHolder.avatarView.getContext());
                Glide.with(mFragment).using(new AvatarLoader(mAccountManager)).load(model).diskCacheStrategy(
                        DiskCacheStrategy.SOURCE).placeholder(placeholderColor).error(placeholderColor).override(size, size).into(avatarTarget);
            } catch (IllegalArgumentException e) {
                // Any pending request on the target is cleared so an older load cannot land in
                // this view later.
                Glide.clear(avatarTarget);
                viewHolder.avatarView.setImageDrawable(null);
            }
        }
    }

    /**
     * Toggles the current user's vote on a reaction and updates the chip at once, without waiting
     * for the server. The callback is told whether to delete or set the reaction, and the local
     * userIds list is changed to match.
     */
    private void toggleReaction(ChipAdapter adapter, long postId, Reaction reaction) {
        if (!mAdapter.enableAction()) {
            return;
        }

        int myUserId = mPreferencesHelper.getMyUserId();
        if (reaction.userIds().contains(myUserId)) {
            if (mCallbacks != null) {
                mCallbacks.onDeleteReaction(postId, reaction, myUserId);
            }
            // The cast to Integer selects List.remove(Object) rather than remove(int index).
            // Without it, user id 42 would remove whatever element sits at index 42.
            reaction.userIds().remove((Integer) myUserId);
            adapter.notifyDataSetChanged();
        } else {
            if (mCallbacks != null) {
                mCallbacks.onSetReaction(postId, reaction, myUserId);
            }
            // The id is only added when it is not already in the list, so repeated taps alternate
            // between add and remove and never add a duplicate.
            reaction.userIds().add(myUserId);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation in a dialog titled "#tag". On confirm, the deletion is reported
     * through the callback and the chip is removed locally straight away. Cancel has a null
     * listener, so the dialog just closes.
     */
    private void deleteHashtag(Context context, final ChipAdapter adapter, final long postId, final Hashtag hashtag) {
        if (!mAdapter.enableAction()) {
            return;
        }

        final String title = "#" + hashtag.getHashtag();
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.hashtag_del_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mCallbacks != null) {
                            mCallbacks.onDeleteHashtag(postId, hashtag);
                        }
                        adapter.remove(hashtag);
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Passes the post's parsed text and its update time to the shared
     * CommonViewBinder.bindMessage.
     */
    private void bindMessageChunk(Post post, TextView textView) {
        bindMessageChunk(post.spannable(), post.updateAt(), textView);
    }

    void bindMessageChunk(Spannable spannable, long updateAt, TextView textView) {
        mCommonViewBinder.bindMessage(spannable, updateAt, textView);
    }

    /**
     * Lets CommonViewBinder lay out the unsafe-URL notice, then, only when actions are enabled,
     * forwards taps on it to onClickUnsafeUrl. Layouts without the notice pass null and are
     * skipped.
     */
    public void bindUnsafeUrl(final Post post, final View unsafeUrl) {
        if (unsafeUrl == null) return;

        mCommonViewBinder.bindUnsafeUrl(post, unsafeUrl);
        if (!mAdapter.enableAction()) return;

        unsafeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onClickUnsafeUrl(post);
                }
            }
        });
    }

    /**
     * Fills the file block with name, size and type icon, and wires open and options actions. A
     * post without file data leaves the holder's views as they were.
     */
    private void bindFileChunk(final Post post, FileContentHolder fileContentHolder) {
        final FileProp file = post.file();
        if (null != file) {
            fileContentHolder.systemView.setText(R.string.upload_file);
            fileContentHolder.filenameView.setText(file.displayName());
            fileContentHolder.titleView.setText(file.displayName());
            // byteCountToDisplaySize gets the raw byte count and 3 as its second argument to build
            // the size label.
            fileContentHolder.sizeView.setText(FileUtils.byteCountToDisplaySize(file.size(), 3));

            int resId;
            // Code files get a fixed code icon. Other files are looked up by their type through
            // FileIconMap.
            if (file.isCode()) {
                resId = R.drawable.icon_code;
            } else {
                resId = FileIconMap.getResIdByExt(file.type());
            }
            Glide.with(mFragment).load(resId).into(fileContentHolder.imageView);

            if (mAdapter.enableAction()) {
                // Tapping the name or the file block opens the file through onOpen, with a flag
                // telling whether it is a snippet. Only the file block also has the long-press
                // options menu.
                View.OnClickListener fileListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onOpen(post.postId(), post.threadId(), file.displayName(),
                                    file.isSnippet());
                        }
                    }
                };
                fileContentHolder.filenameView.setOnClickListener(fileListener);
                fileContentHolder.filePartLayout.setOnClickListener(fileListener);

                fileContentHolder.filePartLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onShowOption(post, v);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Sizes and loads an image thumbnail. Images under 48dp in both directions sit in a 48dp
     * square with a starter background. Larger ones are capped by the maximum post image height
     * and by the post width, then shrunk along one side to keep their aspect ratio.
     */
    private void bindImageChunk(final Post post, ImageContentHolder imageContentHolder) {
        final FileProp file = post.file();
        if (null != file) {
            imageContentHolder.systemView.setText(R.string.upload_file);
            imageContentHolder.filenameView.setText(file.displayName());

            Context context = imageContentHolder.imageView.getContext();
            int smallSize = (int) PixelUtil.convertDpToPixel(48, context);

            int imageSizeW;
            int imageSizeH;
            // Both sides must be below the limit. With a 144 px limit, a 40 × 100 px image counts
            // as small, but a 40 × 200 px image does not.
            if (file.imageWidth() < smallSize && file.imageHeight() < smallSize) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContentHolder.imageView.getLayoutParams();
                params.height = smallSize;
                params.width = smallSize;
                // The starter background is set here and cleared to transparent in the other
                // branch, because the holder may be recycled from an image of the other kind.
                imageContentHolder.imageView.setBackgroundResource(R.color.attachStarter);
                imageContentHolder.imageView.setLayoutParams(params);
                bindImageWithSize(post, imageContentHolder.imageView, smallSize, smallSize);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageContentHolder.imageView.getLayoutParams();
                // A worked example on a phone with mPostWidth 840 px and a maximum height of 600
                // px: a 2000 × 1000 image starts as H = 600, W = 840, and the landscape branch
                // lowers H to min(600, 840·1000/2000) = 420, giving 840 × 420. A 1000 × 2000 image
                // gives W = min(840, 600·1000/2000) = 300, so 300 × 600.
                imageSizeH = Math.min(file.imageHeight(), (int) context.getResources().getDimension(R.dimen.post_image_max_height));
                if (DeviceUtil.isTablet(context)) {
                    // Tablets only allow 55% of the post width, so 840 px becomes 840·55/100 = 462
                    // px, with integer division truncating.
                    imageSizeW = Math.min(file.imageWidth(), mPostWidth * 55 / 100);
                } else {
                    imageSizeW = Math.min(file.imageWidth(), mPostWidth);
                }
                // Square images take the second branch, because equal sides do not pass the
                // greater-than test. A 1000 × 1000 image with caps 840 and 600 ends up 600 × 600.
                if (file.imageWidth() > file.imageHeight()) {
                    imageSizeH = Math.min(imageSizeH, imageSizeW * file.imageHeight() / file.imageWidth());
                } else {
                    imageSizeW = Math.min(imageSizeW, imageSizeH * file.imageWidth() / file.imageHeight());
                }

                params.width = imageSizeW;
                params.height = imageSizeH;
                imageContentHolder.imageView.setLayoutParams(params);
                imageContentHolder.imageView.setBackgroundResource(android.R.color.transparent);
                bindImageWithSize(post, imageContentHolder.imageView, imageSizeW, imageSizeH);
            }

            // Tapping the name or the image opens it through onOpen with the snippet flag false. A
            // long press on the image shows the options menu.
            if (mAdapter.enableAction()) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onOpen(post.postId(), post.threadId(), file.displayName(), false);
                        }
                    }
                };
                imageContentHolder.filenameView.setOnClickListener(listener);
                imageContentHolder.imageView.setOnClickListener(listener);
                imageContentHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onShowOption(post, v);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Requests the "L" thumbnail of the post through ThumbnailLoader and fits it inside width ×
     * height. A placeholder image is shown while loading and again on failure.
     */
    private void bindImageWithSize(Post post, ImageView imageView, int width, int height) {
        if (!mFragment.isAdded()) return;

        ThumbnailLoader.ThumbnailModel model = new ThumbnailLoader.ThumbnailModel(post.postId(), "L");
        // Integer.MIN_VALUE is the value Glide uses for Target.SIZE_ORIGINAL, so a zero or
        // negative size asks for the original dimension instead of an invalid override.
        int sizeW = (width <= 0) ? Integer.MIN_VALUE : width;
        int sizeH = (height > 0) ? height : Integer.MIN_VALUE;
        Glide.with(mFragment)
                .using(new ThumbnailLoader(mAccountManager))
                .from(ThumbnailLoader.ThumbnailModel.class)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .load(model)
                .override(sizeW, sizeH)
                .fitCenter()
                .placeholder(R.drawable.loading_photo)
                .error(R.drawable.loading_photo)
                .into(imageView);
    }

    private void bindStickerChunk(Post post, ImageView stickerView) {
        mCommonViewBinder.bindSticker(post, stickerView);
    }

    /**
     * Loads the author of the reminded message and, once found, shows the escaped name with the
     * guest marker tinted, the original time, and a sub layout for the post itself. Any lookup
     * still running for this holder is cancelled first, as in bindAvatar.
     */
    private void bindReminderContent(final ChannelAdapter.ForwardHolder viewHolder, final Post post) {
        if (viewHolder.sub != null) {
            mDbObservers.remove(viewHolder.sub);
            viewHolder.sub.unsubscribe();
            viewHolder.sub = null;
        }

        final Context context = viewHolder.messageView.getContext();
        Forward forward = post.prop().forward();
        // Both values are read now and captured as finals, so the callback uses this post's origin
        // even if the holder is rebound before the lookup returns.
        final int userId = forward.originUserId();
        final long createdAt = forward.originCreateAt();

        Subscription sub = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                return mAccountManager.queryUser(userId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (null != user) {
                            String displayName = htmlText(ChatUtil.displayUserName(user));
                            String guest = htmlText(ChatUtil.GUEST);
                            if (displayName.contains(guest)) {
                                displayName = displayName.replace(guest, "<font color=#A0A4A8>" + guest + "</font>");
                            }
                            viewHolder.originNameView.setText(Html.fromHtml(displayName));
                            int color = R.color.fontPrimary;
                            if (user.isDisabled()) {
                                color = R.color.fontSecondary;
                            }
                            viewHolder.originNameView.setTextColor(ContextCompat.getColor(context, color));
                            // The date-time pattern comes from TimeUtil.getBestDateTimePattern()
                            // and uses the default locale, so the time shows in the device's
                            // preferred style.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                    TimeUtil.getBestDateTimePattern(), Locale.getDefault());
                            viewHolder.originCreateTimeView.setText(simpleDateFormat.format(createdAt));
                            // The reminder post itself is passed, so its own type decides which
                            // sub layout is built.
                            addSubLayout(viewHolder.subLayout, post);
                        }
                    }
                });
        mDbObservers.add(sub);
        viewHolder.sub = sub;
    }

    /**
     * Renders a vote card: the title with emoji, an info line, a "more choices" note, an action
     * label and, for the creator of an open vote, an edit menu. A deleted vote collapses to its
     * title plus a deleted label and loses its click handlers. showEdit is false when the card is
     * drawn inside a system row.
     */
    private void bindVoteContent(final VoteContentHolder viewHolder, final Post post, boolean showEdit) {
        final Vote vote = post.prop().vote();
        Spannable spannable = new SpannableParser(mDatabaseHelper).parseNormal(vote.title(),
                false);
        ChatUtil.showEmojiInTextView(spannable, viewHolder.voteTitleView, mAccountManager, mFragment);

        // A deleted vote returns early, so the code below, which re-shows the list and vote
        // button, only runs for live votes.
        if (vote.isDelete()) {
            viewHolder.moreView.setVisibility(View.GONE);
            viewHolder.voteInfoView.setVisibility(View.GONE);
            viewHolder.recyclerView.setVisibility(View.GONE);
            viewHolder.voteView.setVisibility(View.GONE);
            viewHolder.moreOptionsView.setVisibility(View.GONE);
            viewHolder.voteDeleted.setVisibility(View.VISIBLE);
            viewHolder.voteLayout.setOnClickListener(null);
            viewHolder.recyclerViewClickListener.setOnClickListener(null);
            return;
        } else {
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            viewHolder.voteDeleted.setVisibility(View.GONE);
            viewHolder.voteView.setVisibility(View.VISIBLE);
        }

        Context context = viewHolder.voteTitleView.getContext();

        // The info line joins the parts that apply with " | ": the anonymous label alone, the end
        // time alone, or both as "anonymous | end time". When neither applies the line is hidden.
        StringBuilder sb = new StringBuilder();
        if (vote.options().isAnonymous()) {
            sb.append(context.getString(R.string.anonymous_vote));
        }
                    
        long expireAt = vote.options().expireAt();
        if (expireAt > 0) {
            String pattern = TimeUtil.getBestDateTimePattern();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String time = simpleDateFormat.format(expireAt);
            // The end time is put in place of the literal "[_SUBST_1_]" token in the localised
            // string.
            String str = context.getString(R.string.terminate_at).replace("[_SUBST_1_]", time);

            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(str);
        }
        if (sb.length() > 0) {
            viewHolder.voteInfoView.setText(sb.toString());
            viewHolder.voteInfoView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.voteInfoView.setVisibility(View.GONE);
        }

        // More than three choices adds a note with the surplus count, so 5 choices gives "2".
        // Three or fewer hide the note.
        int option_num = vote.voteChoices().size();
        if (vote.voteChoices().size() > 3) {
            String str = context.getString(R.string.other_choice_count).replace("[_SUBST_1_]",
                    String.valueOf(option_num - 3));
            viewHolder.moreOptionsView.setText(str);
            viewHolder.moreOptionsView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreOptionsView.setVisibility(View.GONE);
        }

        // Open votes read "vote now" and closed votes read "result". A vote in neither state keeps
        // the label from the previous binding.
        if (vote.isOpen()) {
            viewHolder.voteView.setText(R.string.vote_now);
        } else if (vote.isClose()) {
            viewHolder.voteView.setText(R.string.vote_result);
        }

        // The edit menu needs three things: the current user created the post, the vote is open,
        // and the caller allowed editing.
        if (post.creatorId() == mPreferencesHelper.getMyUserId() && vote.isOpen() && showEdit) {
            viewHolder.moreView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.moreView.setVisibility(View.GONE);
        }

        // A new ChannelVoteAdapter holding the whole vote is attached on every bind.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(viewHolder.recyclerView.getContext()));
        ChannelVoteAdapter adapter = new ChannelVoteAdapter();
        adapter.setVote(vote);
        viewHolder.recyclerView.setAdapter(adapter);

        // Read-only lists stop here: no click handlers are attached to the card.
        if (!mAdapter.enableAction()) return;

        final View.OnClickListener voteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card and the list area share one listener that opens the vote, unless the
                // captured vote is marked deleted.
                if (mCallbacks != null && !vote.isDelete()) {
                    mCallbacks.onShowVote(post);
                }
            }
        };
        viewHolder.voteLayout.setOnClickListener(voteListener);
        viewHolder.recyclerViewClickListener.setOnClickListener(voteListener);
        viewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = viewHolder.moreView.getContext();
                // The vote is read again from the post when the menu is tapped, and its state
                // string must be "open" for the sheet to appear.
                final Vote vote = post.prop().vote();
                if ("open".equals(vote.state())) {
                    final SynoActionSheet synoActionSheet = new SynoActionSheet(context);
                    TextView headerText = new TextView(context);
                    headerText.setText(vote.title());
                    SynoActionSheet.Header header = new SynoActionSheet.Header(headerText);
                    synoActionSheet.setHeader(header);

                    final List<SynoActionSheet.TextButton> buttonGroup = new ArrayList<>();
                    buttonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.edit_vote), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet is only dismissed when a callback is present; without
                            // callbacks a tap leaves it open.
                            if (mCallbacks != null) {
                                mCallbacks.onEditVote(post);
                                synoActionSheet.dismiss();
                            }
                        }
                    }));
                    buttonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.terminate_vote), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null) {
                                mCallbacks.onCloseVote(post);
                                synoActionSheet.dismiss();
                            }
                        }
                    }));
                    buttonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.delete_vote), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null) {
                                mCallbacks.onDeleteVote(post);
                                synoActionSheet.dismiss();
                            }
                        }
                    }));

                    List<List<SynoActionSheet.TextButton>> buttonGroups = new ArrayList<>();
                    buttonGroups.add(buttonGroup);
                    synoActionSheet.setTextButtonGroups(buttonGroups);

                    // Same pattern as the hashtag sheet: hide the keyboard, then show the popup
                    // 100 ms later on the calling thread's Looper, anchored to the more button.
                    KeyboardUtil.hideKeyboard(mFragment.getActivity());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synoActionSheet.showPopupWindow(viewHolder.moreView);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Shows "trigger invited guest" once the trigger user is loaded. The guest's email comes from
     * the event's extra, or is left empty when missing.
     */
    private void bindGuestInvited(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        final int triggerUserId = systemProp.triggerUserId();

        // queryUser is called directly, not inside defer, so the Observable is built on the
        // calling thread; only the subscription moves to the io scheduler.
        Subscription sub = mAccountManager.queryUser(triggerUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (null != user) {
                            String triggerName = ChatUtil.displayUserName(user);
                            String guestMail = "";
                            if (systemProp.extra() != null && !TextUtils.isEmpty(systemProp.extra().email)) {
                                guestMail = systemProp.extra().email;
                            }
                            String message = context.getString(R.string.sys_msg_guest_invited);
                            // "{0}" and "{1}" in the template are replaced with escaped, bold text
                            // before the whole string goes through Html.fromHtml.
                            message = message.replace("{0}", "<b>" + htmlText(triggerName) + "</b>")
                                    .replace("{1}", "<b>" + htmlText(guestMail) + "</b>");
                            Spanned spanned = Html.fromHtml(message);
                            viewHolder.messageView.setText(spanned);
                            viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                        }
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Builds the id list with the trigger first (when it is not 0), followed by the targets. For
     * example, trigger 3 and targets [8, 9] give [3, 8, 9]. The text then reads either "trigger
     * invited targets" or, with no trigger, "targets joined".
     */
    private void bindJoinChannel(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        List<Integer> userIds = new ArrayList<>();
        final int triggerUserId = systemProp.triggerUserId();
        // targetUserIds() must return a non-null list here, because addAll throws on null.
        userIds.addAll(systemProp.targetUserIds());
        if (triggerUserId != 0) {
            userIds.add(0, triggerUserId);
        }

        Subscription sub = queryUsers(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        // No resolved users leaves the message view unchanged.
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String message;
                        if (triggerUserId != 0) {
                            String trigger = ChatUtil.displayUserName(users.get(0));
                            String targets = "";
                            if (users.size() > 1) {
                                targets = ChatUtil.displayUsersName(users.subList(1,
                                        users.size()));
                            }
                            // Only the first target is checked for guest status. If it is a guest,
                            // the guest-invite template with the email in "{2}" is used.
                            if (users.size() > 1 && users.get(1).isGuest()) {
                                String guestMail = "";
                                if (systemProp.extra() != null && !TextUtils.isEmpty(systemProp.extra().email)) {
                                    guestMail = systemProp.extra().email;
                                }
                                message = context.getString(R.string.sys_msg_guest_invited_join);
                                message = message.replace("{0}", "<b>" + htmlText(trigger) + "</b>")
                                        .replace("{1}", "<b>" + htmlText(targets) + "</b>")
                                        .replace("{2}", "<b>" + htmlText(guestMail) + "</b>");
                            } else {
                                message = context.getString(R.string.sys_msg_user_invited_to_channel);
                                // This template uses "[_SUBST_1_]" and "[_SUBST_2_]" tokens,
                                // unlike the "{n}" tokens of the guest template, so each string is
                                // filled with its own replace calls.
                                message = message.replace("[_SUBST_1_]", "<b>" + htmlText(trigger) + "</b>")
                                        .replace("[_SUBST_2_]", "<b>" + htmlText(targets) + "</b>");
                            }
                        } else {
                            String targets = ChatUtil.displayUsersName(users);
                            message = String.format(Locale.getDefault(), context.getString(R.string.join_channel), "<b>" + htmlText(targets) + "</b>");
                        }
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Same id layout as bindJoinChannel. With a trigger the text uses the kick template, and
     * without one the leave template.
     */
    private void bindDisjoinChannel(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        List<Integer> userIds = new ArrayList<>();
        final int triggerUserId = systemProp.triggerUserId();
        userIds.addAll(systemProp.targetUserIds());
        if (triggerUserId != 0) {
            userIds.add(0, triggerUserId);
        }

        Subscription sub = queryUsers(userIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String message;
                        if (triggerUserId != 0) {
                            User trigger = users.get(0);
                            // The kicker's name is the nickname or else the username, not
                            // displayUserName, so no guest marker is added here.
                            String triggerName = trigger.nickname();
                            triggerName = (TextUtils.isEmpty(triggerName)) ? trigger.username() :
                                    triggerName;
                            String targets = "";
                            if (users.size() > 1) {
                                targets = ChatUtil.displayUsersName(users.subList(1, users.size()));
                            }
                            // The format receives targets first and trigger second, which is the
                            // order system_kick_channel expects.
                            message = String.format(Locale.getDefault(),
                                    context.getString(R.string.system_kick_channel),
                                    "<b>" + htmlText(targets) + "</b>", "<b>" + htmlText(triggerName) + "</b>");
                        } else {
                            String targets = ChatUtil.displayUsersName(users);
                            message = String.format(Locale.getDefault(), context.getString(R.string.leave_channel), "<b>" + htmlText(targets) + "</b>");
                        }
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Synchronous: the channel name comes straight from the event and is escaped and bolded into
     * the "being kicked" text.
     */
    private void bindKickChannel(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        String channelName = systemProp.channelName();
        String message = String.format(Locale.getDefault(), context.getString(R.string.system_being_kicked), "<b>" + htmlText(channelName) + "</b>");
        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Loads the pinned post and shows the pin message with its post link above a sub layout of
     * that post. When loading fails, the row shows the same section with a "post not found" body
     * instead.
     */
    private void bindPinPost(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final String srcMessage = viewHolder.messageView.getContext().getString(R.string.system_pin_message);
        final long postId = systemProp.postId();

        Subscription sub = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                // The channel id is read from the adapter at subscription time, on the io
                // scheduler.
                return mAccountManager.observeAndFetchPost(mAdapter.getChannelId(), postId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(final Post post) {
                        // Results arrive later, so the fragment may have been detached in the
                        // meantime. In that case nothing is drawn.
                        if (!mFragment.isAdded()) return;

                        if (post != null) {
                            viewHolder.subSection.setVisibility(View.VISIBLE);
                            viewHolder.starterView.setVisibility(View.VISIBLE);
                            bindSystemMessage(viewHolder.messageView, systemProp, srcMessage);
                            addSubLayout(viewHolder.subLayout, post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (!mFragment.isAdded()) return;

                        viewHolder.subSection.setVisibility(View.VISIBLE);
                        viewHolder.starterView.setVisibility(View.VISIBLE);
                        bindPinPostNotExist(viewHolder);
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Shows the pin message as plain text without its placeholder braces, followed by an error
     * body saying the post was not found.
     */
    private void bindPinPostNotExist(final ChannelAdapter.SystemHolder viewHolder) {
        final Context context = viewHolder.messageView.getContext();
        final String srcMessage = context.getString(R.string.system_pin_message);
        // The greedy \p{Print}+ makes a single match span from the first "{" to the last "}" that
        // follow it on the line, using printable ASCII characters.
        Pattern pattern = Pattern.compile("\\{(\\p{Print}+)\\}");
        Matcher matcher = pattern.matcher(srcMessage);
        SpannableStringBuilder message = new SpannableStringBuilder(srcMessage);
        // strip the braces around each placeholder
        while (matcher.find()) {
            int end = matcher.end();
            int start = matcher.start();
            // The closing brace is removed before the opening one. Removing the opening brace
            // first would shift the closing brace's index left by one.
            message.replace(end - 1, end, "");
            message.replace(start, start + 1, "");

        }

        // The error body uses the plain message chunk layout and replaces any previous sub layout
        // content.
        View subMessageLayout = View.inflate(context, R.layout.item_chunk_message, null);
        TextView subMessage = (TextView) subMessageLayout
                .findViewById(R.id.message);
        subMessage.setText(R.string.error_post_not_found);
        viewHolder.messageView.setText(message.toString());
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
        viewHolder.subLayout.removeAllViews();
        viewHolder.subLayout.addView(subMessageLayout);
    }

    /**
     * The system text links to the vote post, and the vote is shown below it with the starter view
     * visible.
     */
    private void bindVoteClosed(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        String message = viewHolder.messageView.getContext().getString(R.string.sys_msg_vote_closed);
        bindSystemMessage(viewHolder.messageView, systemProp, message);
        bindSubLayout(viewHolder, systemProp, false);
    }

    private void bindVoteUpdated(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        String message = viewHolder.messageView.getContext().getString(R.string.sys_msg_vote_updated);
        bindSystemMessage(viewHolder.messageView, systemProp, message);
        bindSubLayout(viewHolder, systemProp, false);
    }

    /**
     * Builds the deleted-content notice from the copy of the post and the channel carried in the
     * event's extra. Without either, the row is left with its reset text.
     */
    private void bindPostDelete(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        if (systemProp.extra() == null || systemProp.extra().post == null ||
                systemProp.extra().channel == null) {
            return;
        }

        final Context context = viewHolder.messageView.getContext();
        Post post = systemProp.extra().post;
        int triggerUserId = systemProp.triggerUserId();
        int myUserId = mPreferencesHelper.getMyUserId();
        Channel channel = systemProp.extra().channel;
        String channelName = ChatUtil.displayChannelName(context, channel, myUserId, mDatabaseHelper);
        String name = "";
        if (triggerUserId == -1) {
            name = context.getString(R.string.default_trigger_user);
        } else {
            // Blocking lookup on the calling thread. first() throws NoSuchElementException when
            // the query completes without emitting.
            User trigger = mAccountManager.queryUser(triggerUserId).toBlocking().first();
            if (null != trigger) {
                name = trigger.name();
            }
        }

        // The template depends on the kind of post (vote, file or plain message) and on whether
        // the channel is a conversation. For files, a non-empty file name replaces the message
        // text in "{0}".
        String msg = post.message();
        String srcMessage = channel.isConversation() ?
                context.getString(R.string.sys_msg_message_delete_conversation) :
                context.getString(R.string.sys_msg_message_delete_channel);
        if (post.isVote()) {
            srcMessage = channel.isConversation() ?
                    context.getString(R.string.sys_msg_vote_delete_conversation) :
                    context.getString(R.string.sys_msg_vote_delete_channel);
        } else if (post.file() != null) {
            srcMessage = channel.isConversation() ?
                    context.getString(R.string.sys_msg_file_delete_conversation) :
                    context.getString(R.string.sys_msg_file_delete_channel);
            if (!TextUtils.isEmpty(post.file().name())) {
                msg = post.file().name();
            }
        }

        // Only the channel name and the actor are bold. The deleted text in "{0}" is escaped but
        // left in normal weight.
        String message = srcMessage.replace("{0}", htmlText(msg))
                .replace("{1}", "<b>" + htmlText(channelName) + "</b>")
                .replace("{2}", "<b>" + htmlText(name) + "</b>");

        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Picks the disabled or enabled wording from extra.isDisabled, with the bot nickname in "{0}"
     * and the actor in "{1}". A trigger id of -1 means the default actor text is used.
     */
    private void bindBotEnable(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        if (systemProp.extra() == null) {
            return;
        }

        final Context context = viewHolder.messageView.getContext();
        Extra extra = systemProp.extra();
        int triggerUserId = systemProp.triggerUserId();

        String name = "";
        if (triggerUserId == -1) {
            name = context.getString(R.string.default_trigger_user);
        } else {
            User trigger = mAccountManager.queryUser(triggerUserId).toBlocking().first();
            if (null != trigger) {
                name = trigger.name();
            }
        }

        String srcMessage = extra.isDisabled ?
                context.getString(R.string.sys_msg_disable_integration) :
                context.getString(R.string.sys_msg_enable_integration);
        String botName = extra.nickname != null ? extra.nickname : "";
        String message = srcMessage.replace("{0}", "<b>" + htmlText(botName) + "</b>")
                .replace("{1}", "<b>" + htmlText(name) + "</b>");

        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Same structure as bindBotEnable, using the delete-bot template.
     */
    private void bindBotDelete(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        if (systemProp.extra() == null) {
            return;
        }

        final Context context = viewHolder.messageView.getContext();
        Extra extra = systemProp.extra();
        int triggerUserId = systemProp.triggerUserId();

        String name = "";
        if (triggerUserId == -1) {
            name = context.getString(R.string.default_trigger_user);
        } else {
            User trigger = mAccountManager.queryUser(triggerUserId).toBlocking().first();
            if (null != trigger) {
                name = trigger.name();
            }
        }

        String srcMessage = context.getString(R.string.sys_msg_delete_bot);
        String botName = extra.nickname != null ? extra.nickname : "";
        String message = srcMessage.replace("{0}", "<b>" + htmlText(botName) + "</b>")
                .replace("{1}", "<b>" + htmlText(name) + "</b>");

        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Turns srcMessage into a span tied to the event and its post, thread and trigger ids, so the
     * linked part can be tapped.
     */
    private void bindSystemMessage(TextView messageView, SystemProp systemProp, String srcMessage) {
        Context context = messageView.getContext();
        SpannableStringBuilder spannable = SpanUtil.postSpan(srcMessage, systemProp.event(),
                systemProp.postId(), systemProp.threadId(), systemProp.triggerUserId());
        messageView.setText(spannable);
        messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Combines the attributes changed in one update into one line, separated by single spaces.
     * Renames and purpose changes show their new value in bold. A type change from "anonymous" to
     * "private" shows the promotion text. Other attributes add nothing.
     */
    private void bindUpdateChannel(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        Extra extra = systemProp.extra();
        StringBuilder message = new StringBuilder();
        if (null != extra) {
            List<UpdateInfo> infoList = extra.updateInfo;
            if (null != infoList) {
                for (UpdateInfo info : infoList) {
                    if (message.length() > 0) {
                        message.append(" ");
                    }
                    switch (info.attr) {
                        case "channel_name":
                            String channelName = String.format(Locale.getDefault(),
                                    context.getString(R.string.system_update_channel),
                                    "<b>" + htmlText(info.new_) + "</b>");
                            message.append(channelName);
                            break;
                        case "purpose":
                            String channelPurpose = String.format(Locale.getDefault(),
                                    context.getString(R.string.system_update_channel_purpose),
                                    "<b>" + htmlText(info.new_) + "</b>");
                            message.append(channelPurpose);
                            break;
                        case "type":
                            if ("anonymous".equals(info.old) && "private".equals(info.new_)) {
                                String promoted = context.getString(R.string.sys_msg_promote_to_channel);
                                message.append(promoted);
                            }
                            break;
                    }
                }
            }
        }
        Spanned spanned = Html.fromHtml(message.toString());
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Shows "X commented" in the name view, hides the message view, and loads the commented post
     * below without the starter view. bindSystem shows the message view again on the next bind.
     */
    private void bindCreateComment(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<Integer> ids = new ArrayList<>();
                ids.add(systemProp.triggerUserId());
                return queryUsers(ids);
            }
        })
                .map(new Func1<List<User>, String>() {
                    @Override
                    public String call(List<User> users) {
                        // No resolved user gives an empty name rather than skipping the update, so
                        // the comment text still appears.
                        return (users != null && !users.isEmpty()) ? ChatUtil.displayUsersName(users) : "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String target) {
                        Context context = viewHolder.messageView.getContext();
                        String message = String.format(Locale.getDefault(), context.getString(R.string.system_comment_post), target);
                        bindSystemMessage(viewHolder.nameView, systemProp, message);
                    }
                });
        viewHolder.messageView.setVisibility(View.GONE);
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
        bindSubLayout(viewHolder, systemProp, true);
    }

    /**
     * The system text links to the new thread's post, and the starter post is shown below it.
     */
    private void bindCreateThread(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        String message = viewHolder.messageView.getContext().getString(R.string.system_create_post);
        bindSystemMessage(viewHolder.messageView, systemProp, message);
        bindSubLayout(viewHolder, systemProp, false);
    }

    /**
     * Needs both extra and its channel. The archiving user is loaded with a blocking call, and -1
     * maps to the default actor text. Conversation and channel use different templates.
     */
    private void bindArchiveChannelSynoBot(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        int triggerUserId = systemProp.triggerUserId();
        Extra extra = systemProp.extra();
        if (null == extra) return;
        Channel channel = extra.channel;
        if (null == extra.channel) {
            return;
        }

        String userName = "";
        if (triggerUserId == -1) {
            userName = context.getString(R.string.default_trigger_user);
        } else {
            User trigger = mAccountManager.queryUser(triggerUserId).toBlocking().first();
            if (null != trigger) {
                userName = trigger.name();
            }
        }

        String channelName = ChatUtil.displayChannelName(context, channel, mPreferencesHelper.getMyUserId(), mDatabaseHelper);
        int resId = channel.isConversation() ? R.string.sys_msg_conversation_was_archived_by :
                R.string.sys_msg_channel_was_archived_by;
        String message = String.format(Locale.getDefault(),
                context.getString(resId),
                "<b>" + htmlText(channelName) + "</b>",
                "<b>" + htmlText(userName) + "</b>");
        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Fetches the post or comment an event refers to and draws it into the holder's sub section. A
     * thread id of 0, or equal to the post id, means a top-level post; otherwise the post is a
     * comment in that thread. For example, post 105 in thread 100 is fetched as a comment.
     */
    private void bindSubLayout(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp,
                               final boolean hideStarter) {
        final long postId = systemProp.postId();
        final long threadId = systemProp.threadId();
        Subscription sub = Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                int channelId = mAdapter.getChannelId();
                if (threadId == 0 || threadId == postId) {
                    return mAccountManager.observeAndFetchPost(channelId, postId);
                } else {
                    return mAccountManager.observeAndFetchComment(channelId, threadId, postId);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(final Post post) {
                        // Skipped when the fragment is detached. On error the section stays
                        // hidden, since bindSystem hid it and only the success path shows it.
                        if (mFragment.isAdded()) {
                            viewHolder.subSection.setVisibility(View.VISIBLE);
                            viewHolder.starterView.setVisibility(hideStarter ? View.GONE : View.VISIBLE);
                            addSubLayout(viewHolder.subLayout, post);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "bindSubLayout() failed: ", throwable);
                    }
                });


        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Builds a compact preview of a post inside a system or reminder row, chosen by post type.
     * Stickers are added straight away. Normal, file and vote previews go through the shared tail
     * that binds text, unsafe URL and links. Unknown types, file posts without file data and posts
     * without a vote leave subLayout untouched.
     */
    private void addSubLayout(ViewGroup subLayout, final Post post) {
        final Context context = subLayout.getContext();
        String type = post.type();
        View subLayoutView = null;
        switch (type) {
            case "normal":
                subLayoutView = View.inflate(context, R.layout.item_chunk_message, null);
                break;
            case "sticker":
                View stickerLayoutView = View.inflate(context, R.layout.item_chunk_sticker, null);
                ImageView imageView = (ImageView) stickerLayoutView.findViewById(R.id.sticker);
                bindStickerChunk(post, imageView);
                // The sticker preview replaces the contents directly and skips the tail below, so
                // its visibility is not changed here.
                subLayout.removeAllViews();
                subLayout.addView(stickerLayoutView);
                break;
            case "file":
                final FileProp file = post.file();
                if (null != file) {
                    if (file.isImage()) {
                        subLayoutView = View.inflate(context, R.layout.item_chunk_image, null);
                        ImageContentHolder holder = new ImageContentHolder(subLayoutView);
                        bindImageChunk(post, holder);
                    } else {
                        subLayoutView = View.inflate(context, R.layout.item_chunk_file, null);
                        FileContentHolder holder = new FileContentHolder(subLayoutView);
                        bindFileChunk(post, holder);
                    }
                }
                break;
            case "vote":
                if (post.prop() != null && post.prop().vote() != null) {
                    subLayoutView = View.inflate(context, R.layout.item_chunk_vote, null);
                    VoteContentHolder voteContentHolder = new VoteContentHolder(subLayoutView);
                    bindVoteContent(voteContentHolder, post, false);
                }
                break;
            default:
                break;
        }
        // findViewById returns null when the inflated layout lacks an id, so each of text, unsafe
        // URL and links is bound only if its view exists.
        if (subLayoutView != null) {
            final TextView subMessage = (TextView) subLayoutView.findViewById(R.id.message);
            final View unsafeUrlLayout = subLayoutView.findViewById(R.id.unsafe_url_layout);
            final UrlsView urls = (UrlsView) subLayoutView.findViewById(R.id.urls);
            if (null != subMessage) {
                bindMessageChunk(post, subMessage);
                if (mAdapter.enableAction()) {
                    // Click spans in the preview text only become active when actions are allowed.
                    SpanUtil.setClickSpanListener(subMessage);
                }
            }

            if (unsafeUrlLayout != null) {
                bindUnsafeUrl(post, unsafeUrlLayout);
            }

            if (null != urls) {
                bindUrls(post, urls);
            }

            subLayout.setVisibility(View.VISIBLE);
            // Old content is removed first, so a later emission for the same post replaces the
            // preview instead of stacking a second one.
            subLayout.removeAllViews();
            subLayout.addView(subLayoutView);
        }
    }

    /**
     * Shows the welcome text with the trigger user's name and the app name, under the synobot
     * name.
     */
    private void bindWelcome(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        final List<Integer> userIds = new ArrayList<>();
        viewHolder.nameView.setText(R.string.synobot_name);

        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                // The trigger id is added inside defer, so the list is filled at subscription time
                // on the io scheduler.
                userIds.add(systemProp.triggerUserId());
                return queryUsers(userIds);
            }
        })
                .map(new Func1<List<User>, String>() {
                    @Override
                    public String call(List<User> users) {
                        return (users != null && !users.isEmpty()) ? ChatUtil.displayUsersName(users) : "";
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String users) {
                        String message = String.format(Locale.getDefault(), context.getString(R.string.welcome), users,
                                context.getString(R.string.app_name));
                        viewHolder.messageView.setText(message);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * The enabled text goes through SodiumUtil.parsePasscodeSpan before display and is drawn in
     * the primary color.
     */
    private void bindEncryptEnabled(final ChannelAdapter.SystemHolder viewHolder) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);
        SpannableStringBuilder spanText = SodiumUtil.parsePasscodeSpan(context.getString(R.string.system_encrypt_enabled));
        viewHolder.messageView.setText(spanText);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
    }

    private void bindEncryptDisabled(final ChannelAdapter.SystemHolder viewHolder) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);
        viewHolder.messageView.setText(R.string.system_encrypt_disabled);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
    }

    /**
     * Loads the trigger member, uses its nickname or else its username, and formats encrypt_notify
     * with it through SodiumUtil.parsePasscodeSpan. When no member is found, the text is left as
     * it was.
     */
    private void bindEncryptNotify(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);

        Subscription sub = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                return mAccountManager.queryMember(systemProp.triggerUserId());
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (null == user) {
                            return;
                        }
                        String triggerName = user.nickname();
                        triggerName = (TextUtils.isEmpty(triggerName)) ? user.username() :
                                triggerName;
                        SpannableStringBuilder spanText = SodiumUtil.parsePasscodeSpan(String.format(Locale.getDefault(), context.getString(R.string.encrypt_notify), triggerName));
                        viewHolder.messageView.setText(spanText);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Shows an add or remove integration message. resId is the template with the actor in the
     * first slot and the bots in the second. The id list is [trigger, targets...], or just the
     * targets when the trigger is -1, which stands for the default actor.
     */
    private void bindBot(final int resId, final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        final int triggerUserId = systemProp.triggerUserId();

        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<Integer> usersIds = new ArrayList<>();
                if (triggerUserId != -1) {
                    usersIds.add(systemProp.triggerUserId());
                }
                usersIds.addAll(systemProp.targetUserIds());
                return queryUsers(usersIds);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String triggerUserName;
                        List<User> targets;
                        if (triggerUserId == -1){
                            triggerUserName = context.getString(R.string.default_trigger_user);
                            targets = users;
                        }else{
                            // The first resolved user is the actor and the rest are targets, so
                            // trigger 4 with targets [20] gives actor 4 and target 20.
                            triggerUserName = ChatUtil.displayUserName(users.get(0));
                            targets = users.subList(1, users.size());
                        }
                        String targetUserNames = ChatUtil.displayUsersName(targets);
                        String message = String.format(Locale.getDefault(),
                                context.getString(resId),
                                "<b>" + htmlText(triggerUserName) + "</b>",
                                "<b>" + htmlText(targetUserNames) + "</b>");
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Lists the trigger and the targets together as the reset integrations, in one bold name list.
     */
    private void bindResetBot(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();

        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<Integer> userIds = new ArrayList<>();
                userIds.add(systemProp.triggerUserId());
                userIds.addAll(systemProp.targetUserIds());
                return queryUsers(userIds);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String targetUserNames = ChatUtil.displayUsersName(users);
                        String message = String.format(Locale.getDefault(), context.getString(R.string.system_reset_integration),
                                "<b>" + htmlText(targetUserNames) + "</b>");
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Shows that the first resolved user was rescued by the second, and puts the first user's
     * avatar on the row.
     */
    private void bindChannelRescue(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);

        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<Integer> userIds = new ArrayList<>();
                userIds.add(systemProp.triggerUserId());
                userIds.addAll(systemProp.targetUserIds());
                return queryUsers(userIds);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String rescueUserName = "";
                        if (users.size() > 0) {
                            User user = users.get(0);
                            showAvatar(user, viewHolder);
                            rescueUserName = ChatUtil.displayUserName(user);
                        }
                        String byUserName = "";
                        if (users.size() > 1) {
                            User user = users.get(1);
                            byUserName = ChatUtil.displayUserName(user);
                        }

                        String message = String.format(Locale.getDefault(),
                                context.getString(R.string.sys_msg_channel_rescue),
                                "<b>" + htmlText(rescueUserName) + "</b>",
                                "<b>" + htmlText(byUserName) + "</b>");
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "bindChannelRescue() failed: ", throwable);
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Resolves the channel's display name, then the trigger's name, and formats both into the
     * revive text. getChannelDisplayName subscribes on io, so the blocking user lookup inside map
     * also runs off the main thread.
     */
    private void bindChannelRevive(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);

        final Extra extra = systemProp.extra();
        if (extra == null) {
            return;
        }

        Subscription sub = getChannelDisplayName(extra).map(new Func1<String, Pair<String, String>>() {
            @Override
            public Pair<String,String> call(String channelName) {
                List<Integer> userIds = new ArrayList<>();
                userIds.add(systemProp.triggerUserId());

                // A lookup that emits nothing becomes an empty list, and the name then stays
                // empty.
                List<User> users = queryUsers(userIds).toBlocking().firstOrDefault(Collections.<User>emptyList());
                String triggerUserName = "";
                if (users != null && users.size() > 0) {
                    User user = users.get(0);
                    triggerUserName = ChatUtil.displayUserName(user);
                }

                return new Pair<>(triggerUserName, channelName);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<String,String>>() {
                    @Override
                    public void call(Pair<String,String> userNameAndChannelName) {
                        String message = String.format(Locale.getDefault(),
                                context.getString(R.string.sys_msg_channel_revive),
                                "<b>" + htmlText(userNameAndChannelName.first) + "</b>",
                                "<b>" + htmlText(userNameAndChannelName.second) + "</b>");
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "bindChannelRevive() failed: ", throwable);
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Builds the closed-channel notice from extra.reason. For "all_user_broken" the wording
     * depends on the channel type. "user_trigger" and "user_deleted" insert the escaped username
     * or the default actor. "admin_toggle" uses a fixed text. An unlisted reason gives an empty
     * reason.
     */
    private void bindChannelClose(final ChannelAdapter.SystemHolder viewHolder, SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);
        Extra extra = systemProp.extra();
        if (extra == null) {
            return;
        }
        Channel channel = extra.channel;
        String reason = "";
        switch (extra.reason) {
            case "all_user_broken":
                String type = channel.type();
                switch (type) {
                    case "public":
                    case "private":
                        reason = context.getString(R.string.close_reason_channel_all_user_broken);
                        break;
                    case "synobot":
                    case "anonymous":
                        reason = context.getString(R.string.close_reason_conversation_all_user_broken);
                        break;

                }
                break;
            case "user_trigger":
                String name = extra.username;
                name = (name == null) ? context.getString(R.string.default_trigger_user) : name;
                if (channel.isConversation()) {
                    reason = context.getString(R.string.close_reason_conversation_user_trigger);
                } else {
                    reason = context.getString(R.string.close_reason_channel_user_trigger);
                }
                // The name is escaped before insertion, so "a&b" becomes "a&amp;b". The finished
                // reason is wrapped in bold below without a second escape.
                reason = reason.replace("{0}", htmlText(name));
                break;
            case "user_deleted":
                name = extra.username;
                name = (name == null) ? context.getString(R.string.default_trigger_user) : name;
                reason = context.getString(R.string.close_reason_user_deleted);
                reason = reason.replace("[_SUBST_1_]", htmlText(name));
                break;
            case "admin_toggle":
                reason = context.getString(R.string.close_reason_admin_toggle);
                break;
        }

        // Conversation and channel use different templates, each with the channel name and the
        // reason in bold.
        String channelName = ChatUtil.displayChannelName(context, channel, mPreferencesHelper.getMyUserId(), mDatabaseHelper);
        int resId = channel.isConversation() ? R.string.sys_msg_conversation_close :
                R.string.sys_msg_channel_close;
        String message = String.format(Locale.getDefault(),
                context.getString(resId),
                "<b>" + htmlText(channelName) + "</b>",
                "<b>" + reason + "</b>");
        Spanned spanned = Html.fromHtml(message);
        viewHolder.messageView.setText(spanned);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Shows which member's encryption state broke, using the trigger user. Failures are only
     * logged.
     */
    private void bindUserBroken(final ChannelAdapter.SystemHolder viewHolder, final SystemProp systemProp) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);
        Subscription sub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                List<Integer> userIds = new ArrayList<>();
                userIds.add(systemProp.triggerUserId());
                return queryUsers(userIds);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (users == null || users.isEmpty()) {
                            return;
                        }

                        String targetUserNames = ChatUtil.displayUsersName(users);
                        String message = String.format(Locale.getDefault(), context.getString(R.string.enc_channel_user_broken),
                                "<b>" + htmlText(targetUserNames) + "</b>");
                        Spanned spanned = Html.fromHtml(message);
                        viewHolder.messageView.setText(spanned);
                        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "bindUserBroken() failed: ", throwable);
                    }
                });
        viewHolder.subs.add(sub);
        mDbObservers.add(sub);
    }

    /**
     * Fixed text under the synobot name, with no lookup.
     */
    private void bindUserForgetPassword(final ChannelAdapter.SystemHolder viewHolder) {
        final Context context = viewHolder.messageView.getContext();
        viewHolder.nameView.setText(R.string.synobot_name);
        viewHolder.messageView.setText(R.string.sys_msg_forgot_passphrase);
        viewHolder.messageView.setTextColor(ContextCompat.getColor(context, R.color.fontSecondary));
    }

    /**
     * Escapes text for Html.fromHtml, so "R&D <ops>" becomes "R&amp;D &lt;ops&gt;". String.valueOf
     * turns null into the four letters "null", which are then shown as they are.
     */
    private static String htmlText(Object text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    /**
     * Looks up each id as a member and drops the ones that come back null. A missing user shifts
     * later entries forward, so callers that read index 0 as the trigger then see a target there.
     * toList emits once, after every lookup completes, and the order follows the order in which
     * the merged lookups emit.
     */
    private Observable<List<User>> queryUsers(List<Integer> ids) {
        return Observable.just(ids)
                .flatMap(new Func1<List<Integer>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(List<Integer> integers) {
                        return Observable.from(integers);
                    }
                })
                .flatMap(new Func1<Integer, Observable<User>>() {
                    @Override
                    public Observable<User> call(Integer id) {
                        return mAccountManager.queryMember(id);
                    }
                })
                .filter(new Func1<User, Boolean>() {
                    @Override
                    public Boolean call(User user) {
                        return user != null;
                    }
                })
                .toList();
    }

    /**
     * Works out a channel's display name: the stored channel's name first, then extra.name, then
     * the members' names. Other members are sorted case-insensitively, and the current user is
     * added last when the member list has more than two ids. For example, ids [me, B, c] give "B,
     * c, Me", while [me, B] gives just "B".
     */
    private Observable<String> getChannelDisplayName(final Extra extra) {
        final int myUserId = mPreferencesHelper.getMyUserId();
        return Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                // This blocking query runs on the io scheduler that the subscribeOn at the end
                // applies to the deferred call.
                Channel channel = mAccountManager.queryChannel(extra.channelId).toBlocking().firstOrDefault(null);
                if (channel != null) {
                    return Observable.just(channel.displayName());
                }

                if (!TextUtils.isEmpty(extra.name)) {
                    return Observable.just(extra.name);
                }

                List<Integer> members = extra.members;
                // No channel, no name and no members give an empty name.
                if (members == null || members.isEmpty()) {
                    return Observable.just("");
                }

                List<User> users = mAccountManager.queryMembers(members).toBlocking().firstOrDefault(null);
                if (users == null) {
                    return Observable.just("");
                }

                String myDisplayName = "";
                final List<String> displayNames = new ArrayList<>();
                for (User user : users) {
                    if (user != null) {
                        if (user.userId() == myUserId) {
                            myDisplayName = ChatUtil.displayUserName(user);
                        } else {
                            displayNames.add(ChatUtil.displayUserName(user));
                        }
                    }
                }
                Collections.sort(displayNames, new Comparator<String>() {
                    @Override
                    public int compare(String name1, String name2) {
                        return name1.compareToIgnoreCase(name2);
                    }
                });

                // with more than two members, myself goes last in the display name
                if (members.size() > 2) {
                    // The check counts the ids in members, not the users that resolved, so an id
                    // that did not resolve still counts toward the more-than-two rule.
                    displayNames.add(myDisplayName);
                }
                return Observable.just(TextUtils.join(", ", displayNames));
            }
        }).subscribeOn(Schedulers.io());
    }
}
