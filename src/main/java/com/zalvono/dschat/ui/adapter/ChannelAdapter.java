/*
 * Feeds a RecyclerView with the posts of one chat channel, grouping them under sticky per-day date
 * headers and choosing a row layout per post kind. Post data arrives through addAll, update,
 * activate and remove, which rebuild or patch the single backing list mPosts and report changes
 * either through DiffUtil results or through Bundle payloads built by getChangedPayload.
 * onCreateViewHolder maps each post to a holder class, and binding is delegated to
 * ChannelViewBinder; the payload overload of onBindViewHolder refreshes only the row parts named
 * in the Bundle. Holder click handlers read mPosts by adapter position and forward edits, resends,
 * deletions, comments and avatar taps to the host's Callbacks. Call bind before rows are created,
 * because holder constructors read mEnableAction.
 */
package com.zalvono.dschat.ui.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.Comment;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.fragment.SearchChannelFragment;
import com.zalvono.dschat.util.ActionSheetUtil;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.widget.ChipsView;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<ChannelAdapter.DateHolder> {
    private static final String TAG = ChannelAdapter.class.getSimpleName();

    /**
     * Keys of the change Bundle built by getChangedPayload and read back in the payload overload
     * of onBindViewHolder. KEY_MESSAGE only marks a text change; the new text travels under
     * KEY_SPANNABLE and KEY_UPDATE_AT.
     */
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_SPANNABLE = "spannable";
    private static final String KEY_UPDATE_AT = "updateAt";
    private static final String KEY_URLS = "urls";
    private static final String KEY_CHIPS = "chips";
    private static final String KEY_STAR = "star";
    private static final String KEY_ACTIVATE = "activate";
    private static final String KEY_STATE = "state";
    private static final String KEY_USERS_CHANGE = "users_change";
    private static final String KEY_SAFE_URL_CHANGE = "safe_url_change";
    private static final String KEY_VOTE_CHANGE = "vote_change";
    private static final String KEY_ATTACHMENT_CHANGE = "attachment_change";
    private static final String KEY_COMMENT_CHANGE = "comment_change";
    private static final String KEY_SYSTEM_CHANGE = "system_change";

    /**
     * Null when the fragment given to the constructor does not implement Callbacks; every
     * forwarding call checks for that.
     */
    private Callbacks mCallbacks;
    /**
     * Read by checkEnableAction after each bind, by every click handler, and by holder
     * constructors when they decide whether to wire clickable spans. It is false until bind is
     * called.
     */
    private boolean mEnableAction;
    /**
     * Only setDisabled reads or writes this in the class; changing it redraws every row.
     */
    private boolean mDisabled = false;

    /**
     * Adapter positions index straight into this list, both in the bind methods and in the
     * holders' getAdapterPosition lookups. A CopyOnWriteArrayList lets the Rx pipelines copy and
     * iterate it while the subscribers replace its contents with clear followed by addAll.
     */
    private List<Post> mPosts = new CopyOnWriteArrayList<>();
    /**
     * Ids passed to remove. addAll filters them out of every later merge, and nothing in this
     * class clears the set, so a removed post cannot return through addAll.
     */
    private Set<Long> mRemoved = new HashSet<>();

    private ChannelViewBinder viewBinder;
    private int mChannelId;

    /**
     * Filled by field injection after construction; onClickAvatar uses it to look up the user
     * behind a system post.
     */
    @Inject
    AccountManager mAccountManager;
    @Inject
    CommonViewBinder mCommonViewBinder;

    /**
     * The fragment serves as the callback target when it implements Callbacks. It is also passed,
     * with the other dependencies, to the ChannelViewBinder that does the row binding.
     */
    @Inject
    public ChannelAdapter(Fragment fragment, AccountManager accountManager, PreferencesHelper preferencesHelper,
                          DatabaseHelper databaseHelper, CommonViewBinder commonViewBinder) {
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }

        viewBinder = new ChannelViewBinder(fragment, this, accountManager, preferencesHelper, databaseHelper,
                commonViewBinder);
    }

    public void bind(int channelId) {
        bind(channelId, true);
    }

    /**
     * Only stores the channel id and the action flag and refreshes no rows, so rows that are
     * already bound keep their old clickability until they are rebound.
     */
    public void bind(int channelId, boolean enableAction) {
        mChannelId = channelId;
        mEnableAction = enableAction;
    }

    /**
     * A null map is ignored and the binder keeps its previous map; no redraw is requested.
     */
    public void setUnreadThreadMap(Map<Long, Integer> unreadThreadMap) {
        if (unreadThreadMap != null) {
            viewBinder.setUnreadThreadMap(unreadThreadMap);
        }
    }

    /**
     * Redraws every row only when the new map differs from the binder's current one by Map.equals,
     * so delivering an equal map again costs nothing. Null is ignored.
     */
    public void setOutDatedCommentsMap(Map<Long, Integer> outDatedCommentsMap) {
        Map<Long, Integer> prevMap = viewBinder.getOutdatedCommentsMap();
        if (outDatedCommentsMap != null && !outDatedCommentsMap.equals(prevMap)) {
            viewBinder.setOutDatedCommentsMap(outDatedCommentsMap);
            notifyDataSetChanged();
        }
    }

    public void detachView() {
        viewBinder.unObserveDb();
    }

    /**
     * The equality guard skips the full redraw when the flag already has the requested value.
     */
    public void setDisabled(boolean disabled) {
        if (mDisabled != disabled) {
            mDisabled = disabled;
            notifyDataSetChanged();
        }
    }

    /**
     * Merges newPosts into a copy of the current list, drops duplicates and removed ids, sorts the
     * result, diffs it against mPosts and swaps it in. No scheduler is applied, so the whole
     * pipeline, including the DiffUtil pass, runs on the calling thread during subscribe. Matched
     * entries are removed from the caller's newPosts list itself, so that list must be mutable and
     * comes back changed.
     */
    public void addAll(final List<Post> newPosts) {
        Observable.just(new ArrayList<>(mPosts))
                .flatMap(new Func1<List<Post>, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(List<Post> posts) {
                        // Example: the current list is [A, B] and newPosts is [B2, C], where B2
                        // equals B under Post.equals. B2 overwrites B in its slot and is dropped
                        // from newPosts, so the addAll below appends only C, giving [A, B2, C].
                        Iterator<Post> iterator = newPosts.iterator();
                        while (iterator.hasNext()) {
                            Post newPost = iterator.next();
                            int i = posts.indexOf(newPost);
                            if (i >= 0) {
                                posts.set(i, newPost);
                                iterator.remove();
                            }
                        }
                        posts.addAll(newPosts);
                        return Observable.from(posts);
                    }
                })
                .distinct(new Func1<Post, Long>() {
                    @Override
                    public Long call(Post post) {
                        return post.distinct();
                    }
                })
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return !(mRemoved.contains(post.postId()));
                    }
                })
                .toSortedList(new Func2<Post, Post, Integer>() {
                    @Override
                    public Integer call(Post p1, Post p2) {
                        // posts in state 0 come before all others
                        if (p1.state() == Post.CREATED && p2.state() != Post.CREATED) {
                            return -1;
                        } else if (p1.state() != Post.CREATED && p2.state() == Post.CREATED) {
                            return 1;
                        }

                        // Within each group, posts are ordered by createAt ascending, with the
                        // oldest at the lowest index.
                        return Long.compare(p1.createAt(), p2.createAt());
                    }
                })
                .map(new Func1<List<Post>, Pair<List<Post>, DiffUtil.DiffResult>>() {
                    @Override
                    public Pair<List<Post>, DiffUtil.DiffResult> call(List<Post> posts) {
                        // The diff is taken against the live mPosts before it is replaced.
                        // DiffCallback copies both lists, and detectMoves is false, so a reordered
                        // post is reported as a removal plus an insertion.
                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(mPosts, posts), false);
                        return new Pair<>(posts, result);
                    }
                })
                .subscribe(new Action1<Pair<List<Post>, DiffUtil.DiffResult>>() {
                               @Override
                               public void call(Pair<List<Post>, DiffUtil.DiffResult> pair) {
                                   List<Post> posts = pair.first;
                                   DiffUtil.DiffResult result = pair.second;

                                   // If the list was empty before, a full notifyDataSetChanged is
                                   // sent instead of the diff, which would report only insertions.
                                   boolean empty = mPosts.isEmpty();
                                   // mPosts is replaced here, immediately before the notification,
                                   // so the positions the RecyclerView receives match the new
                                   // contents.
                                   mPosts.clear();
                                   mPosts.addAll(posts);

                                   if (empty) {
                                       notifyDataSetChanged();
                                   } else {
                                       result.dispatchUpdatesTo(ChannelAdapter.this);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            // Errors, such as an exception thrown by a Post accessor, are only
                            // logged. mPosts stays unchanged, because it is replaced only in the
                            // success handler.
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "addAll() failed: ", e);
                            }
                        });
    }

    /**
     * Sends a users-change payload to every row so that avatars and names rebind without a full
     * redraw. In the payload bind only MessageHolder rows act on it.
     */
    public void userUpdate() {
        Bundle payload = new Bundle();
        payload.putBoolean(KEY_USERS_CHANGE, true);
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    /**
     * Replaces a post that is already in the list, found through Post.equals, and refreshes only
     * the changed parts of its row. A post that is not in the list (index -1) is ignored, not
     * added.
     */
    public void update(final Post newPost) {
        Observable.just(mPosts.indexOf(newPost))
                .subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer i) {
                                   if (i >= 0) {
                                       Post post = mPosts.get(i);

                                       // The payload is built before the set, so it compares the
                                       // stored old post with newPost.
                                       Bundle payload = getChangedPayload(post, newPost);
                                       mPosts.set(i, newPost);

                                       notifyItemChanged(i, payload);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "update() failed: ", e);
                            }
                        });
    }

    /**
     * Like update, but it always sends only the activate marker, so the row replays its highlight
     * whatever else differs in newPost.
     */
    public void activate(final Post newPost) {
        Observable.just(mPosts.indexOf(newPost))
                .subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer i) {
                                   if (i >= 0) {
                                       mPosts.set(i, newPost);

                                       Bundle payload = new Bundle();
                                       payload.putBoolean(KEY_ACTIVATE, true);
                                       notifyItemChanged(i, payload);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "activate() failed: ", e);
                            }
                        });
    }

    /**
     * The id is recorded in mRemoved first so that any later addAll also excludes it. Then every
     * post whose postId or tmpPostId equals it is dropped, so either kind of id removes the row.
     */
    public void remove(final long postId) {
        mRemoved.add(postId);

        Observable.from(new ArrayList<>(mPosts))
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return (post.tmpPostId() != postId) && (post.postId() != postId);
                    }
                })
                .toList()
                .map(new Func1<List<Post>, Pair<List<Post>, DiffUtil.DiffResult>>() {
                    @Override
                    public Pair<List<Post>, DiffUtil.DiffResult> call(List<Post> posts) {
                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffCallback(mPosts, posts), false);
                        return new Pair<>(posts, result);
                    }
                })
                .subscribe(new Action1<Pair<List<Post>, DiffUtil.DiffResult>>() {
                               @Override
                               public void call(Pair<List<Post>, DiffUtil.DiffResult> pair) {
                                   List<Post> posts = pair.first;
                                   DiffUtil.DiffResult result = pair.second;
                                   mPosts.clear();
                                   mPosts.addAll(posts);

                                   // Unlike addAll, the diff is dispatched even when the list was
                                   // empty beforehand.
                                   result.dispatchUpdatesTo(ChannelAdapter.this);
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                Log.e(TAG, "remove() failed: ", e);
                            }
                        });
    }

    /**
     * Returns the live list, not a copy; a caller that changes it alters what the adapter shows,
     * and nothing is notified.
     */
    public List<Post> getPosts() {
        return mPosts;
    }

    public boolean enableAction() {
        return mEnableAction;
    }

    public int getChannelId() {
        return mChannelId;
    }

    /**
     * Returns null on an empty list. addAll sorts CREATED posts ahead of all others, so the last
     * element is the newest non-CREATED post when one exists, and otherwise the newest CREATED
     * one.
     */
    public Post getLatest() {
        if (mPosts.isEmpty()) {
            return null;
        }
        return mPosts.get(mPosts.size() - 1);
    }

    /**
     * The RecyclerView is not told, so it still holds the old item count. A notify, or an addAll
     * (which sends a full notify when the list is empty), must follow before the next layout.
     */
    public void clearWithoutNotify() {
        mPosts.clear();
    }

    public void clear() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    /**
     * Rows with equal ids share one sticky header, so every post from the same calendar day in the
     * device's default time zone maps to the same id. Example: posts created at 09:00 and 23:30 on
     * one day hash the same year, month and day, while a post at 00:10 on the next day gets a
     * different id.
     */
    @Override
    public long getHeaderId(int position) {
        Post post = mPosts.get(position);
        // welcome message has no date header
        if (post.viewType() == Comment.VIEW_TYPE_WELCOME_MESSAGE) {
            return -1;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(post.createAt());

        return new HashCodeBuilder(17, 31) // two odd prime numbers
                .append(calendar.get(Calendar.YEAR))
                .append(calendar.get(Calendar.MONTH))
                .append(calendar.get(Calendar.DAY_OF_MONTH))
                .toHashCode();
    }

    @Override
    public DateHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new DateHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(DateHolder holder, int position) {
        // The pattern comes from TimeUtil and is applied in the default locale. Posts created
        // today show the str_today resource instead of a date.
        Post post = mPosts.get(position);	
	DateFormat dateFormat =
                new SimpleDateFormat(TimeUtil.getBestDatePattern(), Locale.getDefault());

        if (TimeUtil.isPostCreatedAtToday(post.createAt())) {
            Context context = holder.itemView.getContext();
            holder.dateView.setText(context.getString(R.string.str_today));
        } else {
            holder.dateView.setText(dateFormat.format(post.createAt()));
        }
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    /**
     * Posts with at least one comment switch to the matching REPLAY type, so their holder is built
     * with showComment set. Example: a normal post with commentCount 3 yields
     * VIEW_TYPE_REPLAY_NORMAL and a MessageHolder with showComment true, while commentCount 0
     * keeps VIEW_TYPE_NORMAL.
     */
    @Override
    public int getItemViewType(int position) {
        Post post = mPosts.get(position);

        // posts that have comments get their own view type
        switch (post.viewType()) {
            case Comment.VIEW_TYPE_NORMAL:
                return (post.commentCount() == 0) ? Comment.VIEW_TYPE_NORMAL : Comment.VIEW_TYPE_REPLAY_NORMAL;
            case Comment.VIEW_TYPE_STICKER:
                return (post.commentCount() == 0) ? Comment.VIEW_TYPE_STICKER : Comment.VIEW_TYPE_REPLAY_STICKER;
            case Comment.VIEW_TYPE_FILE:
                return (post.commentCount() == 0) ? Comment.VIEW_TYPE_FILE : Comment.VIEW_TYPE_REPLAY_FILE;
            case Comment.VIEW_TYPE_FILE_IMAGE:
                return (post.commentCount() == 0) ? Comment.VIEW_TYPE_FILE_IMAGE : Comment.VIEW_TYPE_REPLAY_FILE_IMAGE;
            case Comment.VIEW_TYPE_VOTE:
                return post.commentCount() != 0 ? Comment.VIEW_TYPE_REPLAY_VOTE : Comment.VIEW_TYPE_VOTE;
            default:
                return post.viewType();
        }
    }

    /**
     * Each REPLAY type shares its base layout and only sets showComment. The default branch builds
     * a MessageHolder on item_post for VIEW_TYPE_NORMAL, VIEW_TYPE_REPLAY_NORMAL and any other
     * type not listed.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case Comment.VIEW_TYPE_FILE:
            case Comment.VIEW_TYPE_REPLAY_FILE:
                view = inflater.inflate(R.layout.item_post_file, parent, false);
                return new FileHolder(view, viewType == Comment.VIEW_TYPE_REPLAY_FILE);
            case Comment.VIEW_TYPE_FILE_IMAGE:
            case Comment.VIEW_TYPE_REPLAY_FILE_IMAGE:
                view = inflater.inflate(R.layout.item_post_image, parent, false);
                return new ImageHolder(view, viewType == Comment.VIEW_TYPE_REPLAY_FILE_IMAGE);
            case Comment.VIEW_TYPE_VOTE:
            case Comment.VIEW_TYPE_REPLAY_VOTE:
                view = inflater.inflate(R.layout.item_post_vote, parent, false);
                return new VoteHolder(view, viewType == Comment.VIEW_TYPE_REPLAY_VOTE);
            case Comment.VIEW_TYPE_STICKER:
                view = inflater.inflate(R.layout.item_post_sticker, parent, false);
                return new StickerHolder(view);
            case Comment.VIEW_TYPE_WELCOME_MESSAGE:
                view = inflater.inflate(R.layout.item_post_welcome_message, parent, false);
                return new WelcomeMessageHolder(view);
            case Comment.VIEW_TYPE_SYSTEM:
                view = inflater.inflate(R.layout.item_post_system, parent, false);
                return new SystemHolder(view);
            case Comment.VIEW_TYPE_REMINDER:
                view = inflater.inflate(R.layout.item_post_forward, parent, false);
                return new ForwardHolder(view);
            default:
                view = inflater.inflate(R.layout.item_post, parent, false);
                return new MessageHolder(view, viewType == Comment.VIEW_TYPE_REPLAY_NORMAL);
        }
    }

    /**
     * Dispatches on the post's own viewType, not on the item view type, and the instanceof checks
     * skip binding when the holder is of another class. checkEnableAction runs after every full
     * bind, so recycled rows pick up the current mEnableAction.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);

        switch (post.viewType()) {
            case Comment.VIEW_TYPE_NORMAL:
            case Comment.VIEW_TYPE_REPLAY_NORMAL:
                if (holder instanceof MessageHolder) {
                    viewBinder.bindNormal((MessageHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_FILE:
            case Comment.VIEW_TYPE_REPLAY_FILE:
                if (holder instanceof FileHolder) {
                    viewBinder.bindFile((FileHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_FILE_IMAGE:
            case Comment.VIEW_TYPE_REPLAY_FILE_IMAGE:
                if (holder instanceof ImageHolder) {
                    viewBinder.bindImage((ImageHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_VOTE:
            case Comment.VIEW_TYPE_REPLAY_VOTE:
                if (holder instanceof VoteHolder) {
                    viewBinder.bindVote((VoteHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_STICKER:
                if (holder instanceof StickerHolder) {
                    viewBinder.bindSticker((StickerHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_SYSTEM:
                if (holder instanceof SystemHolder) {
                    viewBinder.bindSystem((SystemHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_REMINDER:
                if (holder instanceof ForwardHolder) {
                    viewBinder.bindReminder((ForwardHolder) holder, position);
                }
                break;
            case Comment.VIEW_TYPE_WELCOME_MESSAGE:
                if (holder instanceof WelcomeMessageHolder) {
                    WelcomeMessageHolder welcomeMessageHolder = (WelcomeMessageHolder) holder;
                    // Welcome rows are filled here directly, and only their title text is set.
                    welcomeMessageHolder.title.setText(post.message());
                }
                break;
            default:
                break;
        }

        checkEnableAction(holder.itemView);
    }

    /**
     * Each payload is a Bundle from getChangedPayload or from update, activate or userUpdate.
     * Several can be queued for one row, and each is applied in turn. An empty Bundle matches no
     * branch and only reapplies clickability.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            // The base implementation calls the two-argument onBindViewHolder, so this is a full
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            Post post = mPosts.get(position);

            for (Object item : payloads) {
                Bundle bundle = (Bundle) item;

                if (holder instanceof MessageHolder) {
                    MessageHolder messageHolder = (MessageHolder) holder;

                    if (bundle.containsKey(KEY_MESSAGE)) {
                        // The row text is rebuilt from the spannable and the update time; the
                        // plain string under KEY_MESSAGE is not read.
                        Spannable spannable = (Spannable) bundle.getCharSequence(KEY_SPANNABLE, "");
                        long updatedAt = bundle.getLong(KEY_UPDATE_AT);
                        viewBinder.bindMessageChunk(spannable, updatedAt, messageHolder.messageView);
                    }
                    if (bundle.containsKey(KEY_URLS) && messageHolder.urlsView != null) {
                        viewBinder.bindUrls(post, messageHolder.urlsView);
                    }
                    if (bundle.containsKey(KEY_CHIPS)) {
                        viewBinder.bindChips(post, messageHolder.chipsView);
                    }
                    if (bundle.containsKey(KEY_STAR)) {
                        boolean star = bundle.getBoolean(KEY_STAR);
                        viewBinder.bindBookmark(star, messageHolder.bookmarkView);
                    }
                    if (bundle.containsKey(KEY_ACTIVATE)) {
                        // A running highlight is cancelled before the new animator replaces it in
                        // the field, so the old one stops driving postLayout.
                        if (messageHolder.highlightAnimator != null) {
                            messageHolder.highlightAnimator.cancel();
                        }
                        messageHolder.highlightAnimator = viewBinder.bindActivated(post, messageHolder.postLayout);
                    }
                    // A state change goes through the base method, which performs a full bind of
                    // the row.
                    if (bundle.containsKey(KEY_STATE)) {
                        super.onBindViewHolder(holder, position, payloads);
                    }
                    // The users-change marker from userUpdate rebinds only the avatar and name
                    // part of the row.
                    if (bundle.containsKey(KEY_USERS_CHANGE)) {
                        viewBinder.bindAvatar((AvatarHolder) holder, position);
                    }
                    if (bundle.containsKey(KEY_VOTE_CHANGE)) {
                        viewBinder.bindVote((VoteHolder) holder, position);
                    }
                    // KEY_COMMENT_CHANGE carries the new count, but the binder receives the post
                    // and not that value.
                    if (bundle.containsKey(KEY_COMMENT_CHANGE)) {
                        viewBinder.bindComment(post, messageHolder);
                    }
                    if (bundle.containsKey(KEY_SAFE_URL_CHANGE) && messageHolder.unsafeUrlLayout != null) {
                        viewBinder.bindUnsafeUrl(post, messageHolder.unsafeUrlLayout);
                    }
                    if (bundle.containsKey(KEY_ATTACHMENT_CHANGE)) {
                        viewBinder.bindAttachments(messageHolder, post);
                    }
                }

                // System and sticker rows sit outside the MessageHolder branch and react only to
                // their own keys: a system change rebinds a system row, and a state change fully
                // rebinds a sticker row.
                if (holder instanceof SystemHolder && bundle.containsKey(KEY_SYSTEM_CHANGE)) {
                    viewBinder.bindSystem((SystemHolder) holder, position);
                }

                if (holder instanceof StickerHolder && bundle.containsKey(KEY_STATE)) {
                    super.onBindViewHolder(holder, position, payloads);
                }
            }

            // Also applied after partial binds, which keeps clickability in step with
            // mEnableAction.
            checkEnableAction(holder.itemView);
        }
    }

    /**
     * Rebinds, without a payload, only the first row whose postId matches; an unknown id does
     * nothing.
     */
    public void viewSingleThread(long postId) {
        int index = -1;
        for (int i = 0; i < mPosts.size(); i++) {
            long id = mPosts.get(i).postId();
            if (id == postId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }
        notifyItemChanged(index);
    }

    public void viewAllThreads() {
        notifyDataSetChanged();
    }

    /**
     * The row's root view takes focus, clicks and long clicks only while actions are enabled. The
     * click handlers also return early on the same flag.
     */
    private void checkEnableAction(View view) {
        view.setFocusable(mEnableAction);
        view.setClickable(mEnableAction);
        view.setLongClickable(mEnableAction);
    }

    /**
     * These forwarding helpers do nothing when mCallbacks is null.
     */
    private void editPost(Post post) {
        if (mCallbacks != null) {
            mCallbacks.onEditPost(post);
        }
    }

    private void resendTemp(Post post) {
        if (mCallbacks != null) {
            mCallbacks.onResendTemp(post);
        }
    }

    /**
     * The host is told first, and then the post is dropped locally without waiting for a new list.
     */
    private void deleteTemp(Post post) {
        if (mCallbacks != null) {
            mCallbacks.onDeleteTemp(post);
        }

        int i = mPosts.indexOf(post);
        if (i != -1) {
            mPosts.remove(post);
            notifyItemRemoved(i);

            // Rebinds the row that moved into the freed index, if there is one. Example: deleting
            // index 4 of 6 rebinds the post that moved from 5 to 4, while deleting the last row
            // skips this step.
            if (i < getItemCount()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Sticker row. It has no long-press menu, and its retry choices come from a dialog rather than
     * an action sheet.
     */
    class StickerHolder extends AvatarHolder {
        @Bind(R.id.post_layout)
        RelativeLayout postLayout;
        @Bind(R.id.exclamation)
        ImageView exclamationView;
        @Bind(R.id.sticker)
        ImageView stickerView;

        public StickerHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.post_layout)
        public void onClick(View view) {
            if (!mEnableAction) {
                return;
            }

            Context context = view.getContext();
            int position = getAdapterPosition();
            // NO_POSITION means the row is being removed or a layout is pending, so there is no
            // index to read from mPosts.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The adapter position indexes mPosts directly. Only states 2 and 3 open the resend or
            // delete choice.
            final Post post = mPosts.get(position);

            if (post.state() == Post.FAILED || post.state() == Post.OUTDATED) {
                showTempOption(context, post);
            }
        }

        /**
         * Only posts of type sticker get the dialog. Item 0 of temp_sticker_operation resends and
         * item 1 deletes, so the array's order must match this switch.
         */
        private void showTempOption(Context context, final Post post) {
            if (TextUtils.equals(post.type(), "sticker")) {
                new AlertDialog.Builder(context)
                        .setItems(R.array.temp_sticker_operation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        resendTemp(post);
                                        break;
                                    case 1:
                                        deleteTemp(post);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Holder for the sticky date header built by onCreateHeaderViewHolder.
     */
    class DateHolder extends ViewHolder {
        @Bind(R.id.date)
        TextView dateView;

        public DateHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    class WelcomeMessageHolder extends ViewHolder {
        @Bind(R.id.title)
        TextView title;

        WelcomeMessageHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shared top part of every row that has an author: avatar, initial, name and creation time. It
     * binds its own fields in the constructor, and each subclass binds again for its own fields.
     */
    abstract class AvatarHolder extends ViewHolder {
        @Bind(R.id.post_layout)
        View rootLayout;
        @Bind(R.id.avatar_layout)
        FrameLayout avatarLayout;
        @Bind(R.id.avatar)
        ImageView avatarView;
        @Bind(R.id.initial)
        TextView initialView;
        @Bind(R.id.name_layout2)
        LinearLayout nameLayout2;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.create_time)
        TextView createTimeView;
        Subscription sub;

        AvatarHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Caps the name width, and in the search screen on a tablet the cap is a third of the
            // usual value. Example: 900 becomes 300; a result of zero or less leaves the view's
            // own limit in place.
            int width = PixelUtil.getNameViewMaxWidth(nameView.getContext(), false);
            if (mCallbacks instanceof SearchChannelFragment && DeviceUtil.isTablet(nameView.getContext())) {
                width /= 3;
            }
            if (width > 0) {
                nameView.setMaxWidth(width);
            }
        }

        /**
         * Opens the profile of the user linked to the tapped post, through onSelectAvatar.
         */
        @OnClick(R.id.avatar)
        void onClickAvatar() {
            if (!mEnableAction) {
                return;
            }

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);

            // For posts written by a user, only enabled users of type human open a profile.
            switch (post.type()) {
                case "normal":
                case "sticker":
                case "file":
                case "vote":
                    User user = post.user();

                    if (user != null && TextUtils.equals(user.type(), "human") && !user.isDisabled()) {
                            if (mCallbacks != null) {
                                mCallbacks.onSelectAvatar(user.userId());
                        }
                    }

                    break;
                // System posts choose the user in this order: effectiveUserId unless it is -1,
                // then the first target user, then the triggering user. Example: effectiveUserId
                // -1 with targets [7, 9] picks 7.
                case "system":
                    SystemProp systemProp = post.system();
                    int userId = 0;
                    if (systemProp.effectiveUserId() != -1) {
                        userId = systemProp.effectiveUserId();
                    } else {
                        List<Integer> targetUserIds = systemProp.targetUserIds();
                        if (targetUserIds != null && !targetUserIds.isEmpty()) {
                            userId = targetUserIds.get(0);
                        } else {
                            userId = systemProp.triggerUserId();
                        }
                    }

                    // toBlocking waits on the current thread for the first emitted user; an empty
                    // result becomes null and suppresses the callback.
                    User systemUser = mAccountManager.queryUser(userId).toBlocking().firstOrDefault(null);

                    // A userId of 0 is skipped, and comment.create events do not open a profile.
                    if (mCallbacks != null && userId != 0 && systemUser!= null && !systemUser.isDisabled() && !TextUtils.equals(systemProp.event(), "comment.create")) {
                                mCallbacks.onSelectAvatar(userId);
                    }
                    break;
            }
        }
    }

    /**
     * Row for VIEW_TYPE_REMINDER posts. It shows the original author, the original time and the
     * message below the avatar part.
     */
    class ForwardHolder extends AvatarHolder {
        @Bind(R.id.sub_layout)
        LinearLayout subLayout;
        @Bind(R.id.origin_create_time)
        TextView originCreateTimeView;
        @Bind(R.id.origin_name)
        TextView originNameView;
        @Bind(R.id.message)
        TextView messageView;

        Subscription sub;

        public ForwardHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Clickable spans in the name and message are wired only if actions were enabled when
            // the holder was created. A later bind with actions enabled does not add them to
            // existing holders.
            if (mEnableAction) {
                SpanUtil.setClickSpanListener(nameView);
                SpanUtil.setClickSpanListener(messageView);
            }
        }
    }

    /**
     * Row for system posts, filled by bindSystem on full binds and on system-change payloads.
     */
    class SystemHolder extends AvatarHolder {
        @Bind(R.id.starter)
        View starterView;
        @Bind(R.id.message)
        TextView messageView;
        @Bind(R.id.sub_section)
        LinearLayout subSection;
        @Bind(R.id.sub_layout)
        LinearLayout subLayout;
        List<Subscription> subs = new ArrayList<>();

        public SystemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            if (mEnableAction) {
                SpanUtil.setClickSpanListener(nameView);
                SpanUtil.setClickSpanListener(messageView);
            }
        }
    }

    /**
     * File, image and vote rows extend MessageHolder, so they inherit its message, chips, bookmark
     * and comment views and handlers. Each adds a content holder built from the same root view.
     */
    class FileHolder extends MessageHolder {
        FileContentHolder fileContentHolder;

        FileHolder(View view, boolean showComment) {
            super(view, showComment);
            ButterKnife.bind(this, view);
            fileContentHolder = new FileContentHolder(view);
        }
    }

    class ImageHolder extends MessageHolder {
        ImageContentHolder imageContentHolder;

        ImageHolder(View view, boolean showComment) {
            super(view, showComment);
            ButterKnife.bind(this, view);
            imageContentHolder = new ImageContentHolder(view);
        }
    }

    class VoteHolder extends MessageHolder {
        VoteContentHolder voteContentHolder;

        public VoteHolder(View itemView, boolean showComment) {
            super(itemView, showComment);
            ButterKnife.bind(this, itemView);
            voteContentHolder = new VoteContentHolder(itemView);
        }
    }

    /**
     * Common base, so that post rows and the sticky date header share one holder type.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Compares two post lists for DiffUtil. Both lists are copied in the constructor, so later
     * changes to mPosts cannot shift positions during the calculation.
     */
    class DiffCallback extends DiffUtil.Callback {
        private List<Post> oldPosts;
        private List<Post> newPosts;

        DiffCallback(List<Post> oldPosts, List<Post> newPosts) {
            this.oldPosts = new ArrayList<>(oldPosts);
            this.newPosts = new ArrayList<>(newPosts);
        }

        @Override
        public int getOldListSize() {
            return oldPosts.size();
        }

        @Override
        public int getNewListSize() {
            return newPosts.size();
        }

        /**
         * Two CREATED posts match by postId, and any other pairing matches by tmpPostId. Example:
         * a pending post and the CREATED post replacing it count as the same item when their
         * tmpPostId values agree, so the row updates in place rather than being removed and
         * reinserted.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            Post oldPost = oldPosts.get(oldItemPosition);
            Post newPost = newPosts.get(newItemPosition);

            if (oldPost.state() == Post.CREATED && newPost.state() == Post.CREATED) {
                return new EqualsBuilder()
                        .append(oldPost.postId(), newPost.postId())
                        .isEquals();
            } else {
                return new EqualsBuilder()
                        .append(oldPost.tmpPostId(), newPost.tmpPostId())
                        .isEquals();
            }
        }

        /**
         * A difference in any of these fields makes DiffUtil ask getChangePayload for a
         * partial-update Bundle for that pair.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            Post oldPost = oldPosts.get(oldItemPosition);
            Post newPost = newPosts.get(newItemPosition);

            return new EqualsBuilder()
                    .append(oldPost.message(), newPost.message())
                    .append(oldPost.spannable(), newPost.spannable())
                    .append(oldPost.updateAt(), newPost.updateAt())
                    .append(oldPost.urls(), newPost.urls())
                    .append(oldPost.file(), newPost.file())
                    .append(oldPost.system(), newPost.system())
                    .append(oldPost.hashtagsAdditional(), newPost.hashtagsAdditional())
                    .append(oldPost.reactions(), newPost.reactions())
                    .append(oldPost.isStar(), newPost.isStar())
                    .append(oldPost.prop(), newPost.prop())
                    .append(oldPost.state(), newPost.state())
                    .append(oldPost.activated(), newPost.activated())
                    .append(oldPost.state(), newPost.state())
                    .append(oldPost.commentCount(), newPost.commentCount())
                    .isEquals();
        }

        @Nullable
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            Post oldPost = oldPosts.get(oldItemPosition);
            Post newPost = newPosts.get(newItemPosition);
            return getChangedPayload(oldPost, newPost);
        }
    }

    /**
     * Builds a Bundle naming the parts of a row that need refreshing. An empty Bundle is still
     * delivered as a payload, but it matches no branch.
     */
    private Bundle getChangedPayload(Post oldPost, Post newPost) {
        Bundle result = new Bundle();

        // TextUtils.equals treats two nulls as equal, so a message that stays null sets no key.
        if (!TextUtils.equals(oldPost.message(), newPost.message())) {
            result.putString(KEY_MESSAGE, newPost.message());
            result.putCharSequence(KEY_SPANNABLE, newPost.spannable());
            result.putLong(KEY_UPDATE_AT, newPost.updateAt());
        }

        if (!new EqualsBuilder()
                .append(oldPost.urls(), newPost.urls())
                .isEquals()) {
            result.putBoolean(KEY_URLS, true);
        }

        // Chips are refreshed when the tags or reactions differ, and also whenever the new post
        // has any hashtags or reactions at all. They are skipped only when the new post has
        // neither and the old one matches.
        if (!new EqualsBuilder()
                .append(oldPost.hashtagsAdditional(), newPost.hashtagsAdditional())
                .append(oldPost.reactions(), newPost.reactions())
                .isEquals() || newPost.hashtagsAdditional() != null || newPost.reactions() != null) {
            result.putBoolean(KEY_CHIPS, true);
        }

        if (oldPost.isStar() != newPost.isStar()) {
            result.putBoolean(KEY_STAR, newPost.isStar());
        }

        if (oldPost.activated() != newPost.activated()) {
            result.putBoolean(KEY_ACTIVATE, newPost.activated());
        }

        // The state key is set unless both posts are CREATED. Example: FAILED to CREATED sets it,
        // and FAILED to FAILED sets it too, so the row gets a full bind.
        if (oldPost.state() != Post.CREATED || newPost.state() != Post.CREATED ||
                oldPost.state() != newPost.state()) {
            result.putInt(KEY_STATE, newPost.state());
        }

        Prop oldProp = oldPost.prop();
        Prop newProp = newPost.prop();
        // The safe-url, vote and attachment checks need both props. If either prop is null, none
        // of those keys is set, and a vote or attachment key also needs both sides present.
        if (oldProp != null && newProp != null) {
            if (oldProp.isSafeUrl() != newProp.isSafeUrl()) {
                result.putBoolean(KEY_SAFE_URL_CHANGE, true);
            }

            Vote oldVote = oldProp.vote();
            Vote newVote = newProp.vote();

            if (oldVote != null && newVote != null && !oldVote.equals(newVote)) {
                result.putBoolean(KEY_VOTE_CHANGE, true);
            }

            List<Attachment> oldAttachments = oldProp.attachments();
            List<Attachment> newAttachments = newProp.attachments();
            if (oldAttachments != null && newAttachments != null && !oldAttachments.equals(newAttachments)) {
                result.putBoolean(KEY_ATTACHMENT_CHANGE, true);
            }
        }

        if (oldPost.commentCount() != newPost.commentCount()) {
            result.putInt(KEY_COMMENT_CHANGE, newPost.commentCount());
        }

        // The system props are compared with != rather than equals, so a different instance with
        // the same contents still sets the key.
        if (oldPost.system() != newPost.system()) {
            result.putBoolean(KEY_SYSTEM_CHANGE, true);
        }

        return result;
    }

    /**
     * Row for text posts and the base class for file, image and vote rows.
     */
    class MessageHolder extends AvatarHolder {
        @Bind(R.id.post_layout)
        RelativeLayout postLayout;
        @Nullable
        @Bind(R.id.exclamation)
        ImageView exclamationView;
        @Bind(R.id.message)
        TextView messageView;
        @Nullable
        @Bind(R.id.unsafe_url_layout)
        View unsafeUrlLayout;
        @Nullable
        @Bind(R.id.urls)
        UrlsView urlsView;
        @Bind(R.id.chips)
        ChipsView chipsView;
        @Bind(R.id.bookmark)
        ImageView bookmarkView;
        @Bind(R.id.comment)
        TextView commentView;
        @Bind(R.id.recycler_view)
        RecyclerView recyclerView;

        /**
         * Animator started by the last activate payload; it is kept so the next payload can cancel
         * it.
         */
        ValueAnimator highlightAnimator;

        /**
         * Set at creation from whether the view type was a REPLAY type, and exposed through
         * showComment().
         */
        private boolean showComment;

        boolean showComment() {
            return showComment;
        }

        MessageHolder(View view, boolean showComment) {
            super(view);
            ButterKnife.bind(this, view);

            if (mEnableAction) {
                SpanUtil.setClickSpanListener(messageView);
            }

            this.showComment = showComment;
        }

        /**
         * Returns true on every path, so the long press is consumed. The options menu opens only
         * for CREATED posts, and showOption skips system posts.
         */
        @OnLongClick(R.id.post_layout)
        boolean onLongClick(View view) {
            if (!mEnableAction) {
                return true;
            }

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return true;
            }
            Post post = mPosts.get(position);

            if (post.state() == Post.CREATED) {
                showOption(post, messageView);
            }

            return true;
        }

        private void showOption(Post post, View view) {
            if (TextUtils.equals(post.type(), "system")) {
                return;
            }

            if (mCallbacks != null) {
                mCallbacks.onShowOption(post, view);
            }
        }

        @OnClick(R.id.post_layout)
        public void onClick(View view) {
            if (!mEnableAction) {
                return;
            }

            Context context = view.getContext();
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);

            if (post.state() == Post.FAILED || post.state() == Post.OUTDATED) {
                showTempOption(context, post, view);
            }
        }

        /**
         * Only normal posts get the sheet with resend, edit and delete. Each button runs its
         * action and then dismisses the sheet, and the sheet is anchored to the tapped view.
         */
        private void showTempOption(Context context, final Post post, View anchorView) {
            if (TextUtils.equals(post.type(), "normal")) {
                final SynoActionSheet actionSheet = new SynoActionSheet(context);
                List<List<SynoActionSheet.TextButton>> list = new ArrayList<>();
                List<SynoActionSheet.TextButton> textButtonList = new ArrayList<>();
                textButtonList.add(new SynoActionSheet.TextButton(context.getString(R.string.resend),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resendTemp(post);
                                actionSheet.dismiss();
                            }
                        }
                ));
                textButtonList.add(new SynoActionSheet.TextButton(context.getString(R.string.edit),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editPost(post);
                                actionSheet.dismiss();
                            }
                        }
                ));
                textButtonList.add(new SynoActionSheet.TextButton(context.getString(R.string.delete),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteTemp(post);
                                actionSheet.dismiss();
                            }
                        }
                ));
                list.add(textButtonList);
                actionSheet.setTextButtonGroups(list);

                ActionSheetUtil.show(actionSheet, anchorView);
            }
        }

        /**
         * Only CREATED posts can receive a comment from here, and isReply is passed as false.
         */
        @OnClick(R.id.comment)
        public void onClickComment() {
            if (!mEnableAction) {
                return;
            }

            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);

            if (post != null && post.state() == Post.CREATED && mCallbacks != null) {
                mCallbacks.onAddComment(post, false);
            }
        }
    }

    /**
     * Host-side actions for the channel list. This class itself calls only onEditPost,
     * onShowOption, onDeleteTemp, onResendTemp, onAddComment and onSelectAvatar.
     */
    public interface Callbacks {
        void onEditPost(Post post);

        void onShowOption(Post post, View view);

        void onSetReaction(long postId, Reaction reaction, int position);

        void onDeleteReaction(long postId, Reaction reaction, int position);

        void onLongClickReaction(Reaction reaction);

        void onDeleteHashtag(long postId, Hashtag hashtag);

        void onDeleteTemp(Post post);

        void onResendTemp(Post post);

        void onClickUnsafeUrl(Post post);

        void onShowVote(Post post);

        void onAddComment(Post post, boolean isReply);

        void onCloseVote(Post post);

        void onDeleteVote(Post post);

        void onEditVote(Post post);

        void onOpen(long channelId, long postId, String userName, boolean isHoldingCtrl);

        void onSelectAvatar(int userId);
    }


}
