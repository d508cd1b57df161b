/*
 * Backs a RecyclerView that shows one thread: a parent post at position 0, an optional view-more
 * row at position 1, and the replies after it. The list mComments drives item count, view type and
 * click handling; most public mutators are synchronized, edit it, then notify RecyclerView, and
 * add and addAll re-sort the replies. getItemViewType pairs each post kind with a holder class,
 * onCreateViewHolder inflates it, and onBindViewHolder dispatches to a bind method that fills
 * avatar, message, chips, links, attachments, image or vote content. User actions read the row
 * back from mComments by adapter position and go to the fragment through Callbacks, while some
 * edits such as reaction toggles and temp-post deletion are also applied locally.
 */
package com.zalvono.dschat.ui.adapter;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.Bot;
import com.zalvono.dschat.data.model.Chip;
import com.zalvono.dschat.data.model.Comment;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Reaction;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.util.ActionSheetUtil;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.AvatarTarget;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.FileIconMap;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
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

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private static final String TAG = "CommentAdapter";

    /**
     * These four fields are filled by field injection after the constructor returns, so the
     * constructor must not touch them.
     */
    @Inject
    DatabaseHelper mDatabaseHelper;
    @Inject
    PreferencesHelper mPreferencesHelper;
    @Inject
    AccountManager mAccountManager;
    @Inject
    CommonViewBinder mCommonViewBinder;

    private Fragment mFragment;
    /**
     * Stays null when the fragment does not implement Callbacks; every Callbacks call in this
     * class is guarded by a null check, so user actions are then dropped while any local list or
     * chip edits still happen.
     */
    private Callbacks mCallbacks;
    private RequestManager mRequestManager;
    /**
     * Row order: the parent post at index 0 once addParent has run, the view-more row at index 1
     * while it exists, then replies. The same list object is handed out by getComments.
     */
    private List<Comment> mComments;
    /**
     * Starts as an empty map rather than null and the setter never stores null, so getCommentCount
     * always receives a map from this adapter.
     */
    private Map<Long, Integer> mOutdatedCommentsMap = new HashMap<>();

    /**
     * Glide.with(fragment) ties the image requests made through mRequestManager to the fragment's
     * lifecycle.
     */
    @Inject
    public CommentAdapter(Fragment fragment) {
        mRequestManager = Glide.with(fragment);
        mFragment = fragment;
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
        mComments = new ArrayList<>();
    }

    /**
     * Replaces an existing row for the same post or appends a new one. When the incoming post has
     * a nonzero tmpPostId the match is made on tmpPostId, otherwise on postId; so a post carrying
     * tmpPostId 7 replaces the earlier row with tmpPostId 7 instead of adding a second row.
     */
    public synchronized void add(final Post post) {
        Comment temp =
            Observable.from(mComments)
                .filter(new Func1<Comment, Boolean>() {
                    @Override
                    public Boolean call(Comment comment) {
                        if (comment instanceof Post) {
                            Post p = (Post) comment;
                            if (post.tmpPostId() != 0) {
                                return post.tmpPostId() == p.tmpPostId();
                            } else {
                                return post.postId() == p.postId();
                            }

                        } else {
                            return false;
                        }
                    }
                })
                .toBlocking()
                .firstOrDefault(null);

        // indexOf finds the row by equals; the replacement keeps that slot and the sort below then
        // moves it if its state or time changed.
        if (temp != null) {
            int index = mComments.indexOf(temp);
            mComments.set(index, post);
        } else {
            mComments.add(post);
        }
        sortComments();
        notifyDataSetChanged();
    }

    private synchronized void sortComments() {
        /**
         * sort mComments.subList(1, mComments.size()), leaving parent comment at index 0 of mComments.
         * Normal posts come before temp posts, each sorted by create time.
         */
        if (mComments.size() <= 1) {
            return;
        }

        // Sorting the subList view reorders mComments itself. Example: replies CREATED at 300,
        // TEMP at 100, CREATED at 200 end up as 200, 300, 100. A non-Post compares as smaller than
        // any Post, which holds the single view-more row at index 1.
        Collections.sort(mComments.subList(1, mComments.size()), new Comparator<Comment>() {
            @Override
            public int compare(Comment lhs, Comment rhs) {
                if (!(lhs instanceof Post)) {
                    return -1;
                } else if (!(rhs instanceof Post)) {
                    return 1;
                }

                Post lp = (Post) lhs;
                Post rp = (Post) rhs;

                if (lp.state() == Post.CREATED && rp.state() != Post.CREATED) {
                    return -1;
                } else if (lp.state() != Post.CREATED && rp.state() == Post.CREATED) {
                    return 1;
                }

                return Long.compare(lp.createAt(), rp.createAt());
            }
        });
    }

    /**
     * Keeps the parent at position 0: an equal row already present is replaced in place and only
     * that item refreshed, otherwise the parent is inserted at the front and every other row
     * shifts down by one.
     */
    public synchronized void addParent(Post parent) {
        if (mComments.contains(parent)) {
            int index = mComments.indexOf(parent);
            mComments.set(index, parent);
            notifyItemChanged(index);
        } else {
            mComments.add(0, parent);
            notifyItemInserted(0);
        }
    }

    /**
     * Inserts the view-more row directly under the parent. The list must already hold at least one
     * row, since add(1, ...) throws IndexOutOfBoundsException on an empty list. The anonymous
     * Comment is not a Post, so getItemViewType maps it to VIEW_TYPE_MORE_COMMENT and
     * onBindViewHolder skips it.
     */
    public synchronized void addViewMore() {
        mComments.add(1, new Comment() {
            @Override
            public int viewType() {
                return Comment.VIEW_TYPE_MORE_COMMENT;
            }
        });
        notifyItemInserted(1);
    }

    /**
     * Filters out posts already in mComments, then drops repeats that share the same distinct()
     * key, and collects the rest into one list. Observable.from with no scheduler runs
     * synchronously, so the list is edited before this method returns and while the lock is held.
     */
    public synchronized void addAll(final List<Post> nextComments) {
        Observable.from(nextComments)
            .filter(new Func1<Post, Boolean>() {
                @Override
                public Boolean call(Post post) {
                    return !mComments.contains(post);
                }
            })
            .distinct(new Func1<Post, Long>() {
                @Override
                public Long call(Post post) {
                    return post.distinct();
                }
            })
            .toList()
            .subscribe(new Action1<List<Post>>() {
                @Override
                public void call(List<Post> posts) {
                    // A batch that is empty after filtering removes the view-more row.
                    if (posts == null || posts.isEmpty()) {
                        removeViewMore();
                        return;
                    }
                    if (mComments.isEmpty()) {
                        mComments.addAll(posts);
                        sortComments();
                        notifyDataSetChanged();

                    } else {
                        // The scan leaves index one past the last row that is either not a Post or
                        // older than the first new post. Example: [parent, more, A at 100, B at
                        // 300] with the first new post at 200 gives index 3, so the batch lands
                        // between A and B before the sort.
                        Post firstPost = posts.get(0);
                        int index = 1;
                        /**
                         * comments are ordered by create time.
                         * (mComments[n].createAt > .. >mComments[1].createAt.)
                         */
                        for (int i = 1; i < mComments.size(); i++) {
                            if (!(mComments.get(i) instanceof Post)) {
                                index = i + 1;
                            } else {
                                Post post = (Post) mComments.get(i);
                                if (post.createAt() < firstPost.createAt()) {
                                    index = i + 1;
                                }
                            }
                        }
                        // The sort that follows reorders replies by state and time anyway, so the
                        // computed index only seeds the starting order.
                        mComments.addAll(index, posts);
                        sortComments();
                        notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Every Post row whose postId matches is replaced by newPost and refreshed alone; rows with no
     * match leave the list unchanged.
     */
    public synchronized void update(final Post newPost) {
        Observable.from(mComments)
            .filter(new Func1<Comment, Boolean>() {
                @Override
                public Boolean call(Comment comment) {
                    if (comment instanceof Post) {
                        Post post = (Post) comment;
                        return post.postId() == newPost.postId();
                    } else {
                        return false;
                    }
                }
            })
            .subscribe(new Action1<Comment>() {
                @Override
                public void call(Comment comment) {
                    // The subscription runs synchronously over mComments, and set keeps the list
                    // size, so the iteration is not disturbed.
                    int index = mComments.indexOf(comment);
                    mComments.set(index, newPost);

                    notifyItemChanged(index);
                }
            });
    }

    /**
     * Removes only the first Post whose postId matches, so a duplicate id would leave later copies
     * in place.
     */
    public synchronized void remove(final long postId) {
        Comment temp =
            Observable.from(mComments)
                .filter(new Func1<Comment, Boolean>() {
                    @Override
                    public Boolean call(Comment comment) {
                        if (comment instanceof Post) {
                            Post p = (Post) comment;
                            return p.postId() == postId;
                        } else {
                            return false;
                        }
                    }
                })
                .toBlocking()
                .firstOrDefault(null);

        // The index is taken before removal so notifyItemRemoved reports the position the row had.
        if (temp != null) {
            int index = mComments.indexOf(temp);
            if (index != -1) {
                mComments.remove(temp);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Drops the parent and the view-more row as well, so addParent and addViewMore must run again
     * to restore the layout at positions 0 and 1.
     */
    public synchronized void clear() {
        mComments.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks only at index 1, where addViewMore puts the row, and does nothing when the list has
     * fewer than two rows. Unlike the mutators above it is not synchronized.
     */
    public void removeViewMore() {
        if (mComments.size() > 1 && mComments.get(1).viewType() == Comment.VIEW_TYPE_MORE_COMMENT) {
            mComments.remove(1);
            notifyItemRemoved(1);
        }
    }

    /**
     * Returns the live list, so a caller that changes it must notify this adapter itself.
     */
    public List<Comment> getComments() {
        return mComments;
    }

    /**
     * A null map is ignored and an equal one skips the full refresh; otherwise the map is stored
     * by reference and every row is rebound so comment counts are recomputed from it.
     */
    public void setOutDatedCommentsMap(Map<Long, Integer> outDatedCommentsMap) {
        if (outDatedCommentsMap != null && !outDatedCommentsMap.equals(mOutdatedCommentsMap)) {
            mOutdatedCommentsMap = outDatedCommentsMap;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the model's activated flag and rebinds the row, which makes bindNormal start its
     * five-second highlight fade. Sticker and vote rows never read the flag, so they show no
     * highlight.
     */
    public void activate(Comment comment) {
        int index = mComments.indexOf(comment);
        if (index >= 0 && comment instanceof Post) {
            ((Post)comment).activated(true);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * Position 0 (the parent) gets the base type and every later row the THREAD_ type. Votes
     * instead pick REPLAY_VOTE when they have comments, regardless of position. Any non-Post row is
     * the view-more row.
     */
    @Override
    public int getItemViewType(int position) {
        // Example: a file post at position 3 gets VIEW_TYPE_THREAD_FILE, while the same post at
        // position 0 gets VIEW_TYPE_FILE. A vote with three comments gets REPLAY_VOTE at any
        // position.
        Comment comment = mComments.get(position);
        if (comment instanceof Post) {
            Post post = (Post) comment;
            switch (post.viewType()) {
                case Comment.VIEW_TYPE_STICKER:
                    return position == 0 ? Comment.VIEW_TYPE_STICKER : Comment.VIEW_TYPE_THREAD_STICKER;
                case Comment.VIEW_TYPE_FILE_IMAGE:
                    return position == 0 ? Comment.VIEW_TYPE_FILE_IMAGE : Comment.VIEW_TYPE_THREAD_FILE_IMAGE;
                case Comment.VIEW_TYPE_FILE:
                    return position == 0 ? Comment.VIEW_TYPE_FILE : Comment.VIEW_TYPE_THREAD_FILE;
                case Comment.VIEW_TYPE_VOTE:
                    return post.commentCount() != 0 ? Comment.VIEW_TYPE_REPLAY_VOTE : Comment.VIEW_TYPE_VOTE;
                default:
                    return position == 0 ? Comment.VIEW_TYPE_NORMAL : Comment.VIEW_TYPE_THREAD_NORMAL;
            }
        } else {
            return Comment.VIEW_TYPE_MORE_COMMENT;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // showComment is true only for the parent-row types NORMAL, FILE_IMAGE and FILE; vote
        // holders get it when the type is REPLAY_VOTE. Unknown types fall through to the plain
        // message layout. Sticker and view-more holders have no comment counter.
        switch (viewType) {
            case Comment.VIEW_TYPE_THREAD_NORMAL: case Comment.VIEW_TYPE_NORMAL: default:
                view = inflater.inflate(R.layout.item_post, parent, false);
                // RecyclerView reuses a holder only for rows of the same view type, so a
                // showComment flag fixed here always matches the rows it is later bound to.
                return new MessageHolder(view, viewType == Comment.VIEW_TYPE_NORMAL);
            case Comment.VIEW_TYPE_THREAD_FILE_IMAGE: case Comment.VIEW_TYPE_FILE_IMAGE:
                view = inflater.inflate(R.layout.item_post_image, parent, false);
                return new ImageHolder(view, viewType == Comment.VIEW_TYPE_FILE_IMAGE);
            case Comment.VIEW_TYPE_FILE: case Comment.VIEW_TYPE_THREAD_FILE:
                view = inflater.inflate(R.layout.item_post_file, parent, false);
                return new FileHolder(view, viewType == Comment.VIEW_TYPE_FILE);
            case Comment.VIEW_TYPE_VOTE: case Comment.VIEW_TYPE_REPLAY_VOTE:
                view = inflater.inflate(R.layout.item_post_vote, parent, false);
                return new VoteHolder(view, viewType == Comment.VIEW_TYPE_REPLAY_VOTE);
            case Comment.VIEW_TYPE_MORE_COMMENT:
                view = inflater.inflate(R.layout.item_more_comment, parent, false);
                return new MoreHolder(view);
            case Comment.VIEW_TYPE_STICKER: case Comment.VIEW_TYPE_THREAD_STICKER:
                view = inflater.inflate(R.layout.item_post_sticker, parent, false);
                return new StickerHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Dispatch is on the post's own viewType, so both base and THREAD_ codes are listed. The
        // instanceof checks keep a holder of another class from being bound by the wrong method.
        // View-more rows need no binding.
        Comment comment = mComments.get(position);
        if (!(comment instanceof Post)) {
            return;
        }
        Post post = (Post) comment;

        switch (post.viewType()) {
            case Comment.VIEW_TYPE_NORMAL:
            case Comment.VIEW_TYPE_THREAD_NORMAL:
                if (holder instanceof MessageHolder) {
                    bindNormal((MessageHolder) holder, post);
                }
                break;
            case Comment.VIEW_TYPE_FILE:
            case Comment.VIEW_TYPE_THREAD_FILE:
                if (holder instanceof FileHolder) {
                    bindFile((FileHolder) holder, post);
                }
                break;
            case Comment.VIEW_TYPE_FILE_IMAGE:
            case Comment.VIEW_TYPE_THREAD_FILE_IMAGE:
                if (holder instanceof ImageHolder) {
                    bindImage((ImageHolder) holder, post);
                }
                break;
            case Comment.VIEW_TYPE_STICKER:
            case Comment.VIEW_TYPE_THREAD_STICKER:
                if (holder instanceof StickerHolder) {
                    bindSticker((StickerHolder) holder, post);
                }
                break;
            case Comment.VIEW_TYPE_VOTE:
            case Comment.VIEW_TYPE_REPLAY_VOTE:
                if (holder instanceof VoteHolder) {
                    bindVote((VoteHolder) holder, post);
                }
                break;
        }
    }

    /**
     * Fills name, initial, avatar and time. Posts of type "system" or with no user skip the name
     * and avatar, but a bot still sets the initial and avatar, and the create time is bound in all
     * cases.
     */
    private void bindAvatar(AvatarHolder holder, Post post) {
        User user = post.user();
        if (user != null && !TextUtils.equals(post.type(), "system")) {
            String username = user.username();
            String nickname = user.nickname();
            final Context context = holder.nameView.getContext();
            if (!TextUtils.isEmpty(nickname)) {
                // The nickname is preferred over the username. Chat bots get the localized bot
                // label appended after the name, so the first character used as the initial is
                // unchanged; for example "amy" becomes the initial "A".
                if (user.isChatBot()) {
                    nickname = nickname + " [" + context.getString(R.string.bot_name) + "]";
                }
                holder.nameView.setText(nickname);
                String initial = nickname.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
            } else {
                if (user.isChatBot()) {
                    username = username + " [" + context.getString(R.string.bot_name) + "]";
                }
                holder.nameView.setText(username);
                String initial = username.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
            }
            showAvatar(user, holder);
        }

        // When a post has both a user and a bot, this block runs second, so the bot's fixed avatar
        // and initial win.
        Bot bot = post.bot();
        if (bot != null) {
            String nickname = bot.nickname();
            if (!TextUtils.isEmpty(nickname)) {
                String initial = nickname.substring(0, 1);
                holder.initialView.setText(initial.toUpperCase());
            }
            holder.avatarView.setImageResource(R.drawable.synobot_mini);
        }

        // The time text comes from the shared binder for every avatar row, including system posts.
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);
    }

    /**
     * The shared binder decides what the layout shows. The click listener is replaced on each bind
     * so it refers to the post now shown, not the one a recycled row last held.
     */
    private void bindUnsafeUrl(final Post post, View unsafeUrlLayout) {
        mCommonViewBinder.bindUnsafeUrl(post, unsafeUrlLayout);
        unsafeUrlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onClickUnsafeUrl(post);
                }
            }
        });
    }

    /**
     * Layouts without the urls view skip this step. Hidden URLs are dropped first; for example
     * three URLs with two hidden show one row, and if all are hidden the view is removed from
     * layout.
     */
    @SuppressWarnings("unchecked")
    private void bindUrls(MessageHolder holder, final Post post) {
        if (holder.urlsView == null) {
            return;
        }

        List<Url> urls = post.urls();

        if (urls == null || urls.isEmpty()) {
            holder.urlsView.setVisibility(View.GONE);
            return;
        }

        List<Url> validUrls = new ArrayList<>();
        for (Url url : urls) {
            if (!url.isHidden()) {
                validUrls.add(url);
            }
        }

        if (validUrls.isEmpty()) {
            holder.urlsView.setVisibility(View.GONE);
            return;
        }

        final Context context = holder.itemView.getContext();
        // A fresh adapter is built per bind with the post's id, and items are added only after it
        // is attached to the view.
        final UrlAdapter urlAdapter = new UrlAdapter(context, mAccountManager, mRequestManager, post.postId(), false, false);
        holder.urlsView.setAdapter(urlAdapter);
        holder.urlsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Url url = urlAdapter.getItem(position);
                UrlUtil.viewUrlOrJumpChannel(context, url, mDatabaseHelper);
            }
        });
        urlAdapter.addAll(validUrls);
        holder.urlsView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fresh chip list per bind: additional hashtags first, then reactions. A tap on a
     * hashtag opens its action sheet and a tap on a reaction toggles the current user's vote on
     * it.
     */
    private void bindChips(MessageHolder holder, final Post post) {
        if (holder.chipsView == null) {
            return;
        }

        final Context context = holder.itemView.getContext();
        final ChipAdapter chipAdapter = new ChipAdapter(context, mAccountManager, mPreferencesHelper, mRequestManager);
        holder.chipsView.setAdapter(chipAdapter);
        holder.chipsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chip chip = chipAdapter.getItem(position);
                if (chip instanceof Hashtag) {
                    onHashTagClick(chipAdapter, post, chip, view);
                } else if (chip instanceof Reaction) {
                    Reaction reaction = (Reaction) chip;
                    toggleReaction(chipAdapter, post.postId(), reaction);
                }
            }
        });
        // A long press on a hashtag opens the same sheet as a tap, and on a reaction it is
        // forwarded to onLongClickReaction. Returning false reports the long press as not
        // consumed.
        holder.chipsView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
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

        List<Hashtag> tags = post.hashtagsAdditional();
        if (tags != null) {
            chipAdapter.addAll(tags);
        }
        List<Reaction> reactions = post.reactions();
        if (reactions != null) {
            chipAdapter.addAll(reactions);
        }

        // With no tags and no reactions the chip strip is removed from layout rather than left
        // empty.
        if (chipAdapter.isEmpty()) {
            holder.chipsView.setVisibility(View.GONE);
        } else {
            holder.chipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires post.prop() to be non-null. With attachments, a new AttachmentAdapter is built for
     * this post's id and update time; without them the row's adapter is detached and the list
     * hidden.
     */
    private void bindAttachments(MessageHolder holder, Post post) {
        List<Attachment> attachments = post.prop().attachments();

        if (attachments != null && attachments.size() != 0) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(mFragment.getActivity()));
            // The adapter left on a recycled row is unregistered from the default EventBus before
            // it is replaced or detached, so only the adapter now shown on each row stays
            // registered.
            if (holder.recyclerView.getAdapter() != null) {
                EventBus.getDefault().unregister(holder.recyclerView.getAdapter());
            }
            AttachmentAdapter attachmentAdapter = new AttachmentAdapter(mFragment, mAccountManager, post.postId(), post.updateAt());
            holder.recyclerView.setAdapter(attachmentAdapter);
            attachmentAdapter.addAll(attachments);
        } else {
            if (holder.recyclerView.getAdapter() != null) {
                EventBus.getDefault().unregister(holder.recyclerView.getAdapter());
                holder.recyclerView.setAdapter(null);
            }
            holder.recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by message, file and image rows: the file and image binders call this first and then
     * fill their own views. Steps run in order: avatar, unsafe link, URLs, chips, attachments,
     * comment counter, bookmark, message text, send state, then the highlight fade.
     */
    private void bindNormal(final MessageHolder holder, final Post post) {
        final Context context = holder.messageView.getContext();

        bindAvatar(holder, post);
        bindUnsafeUrl(post, holder.unsafeUrlLayout);
        bindUrls(holder, post);
        bindChips(holder, post);
        bindAttachments(holder, post);

        // comment
        holder.commentView.setVisibility(holder.showComment() ? View.VISIBLE : View.GONE);
        // The localized template holds the placeholder [_SUBST_1_], which is replaced by the count
        // that the shared binder derives from the post and the outdated-comments map.
        String commentText =
            context.getString(R.string.thread_comment_cnts)
                .replace("[_SUBST_1_]", String.valueOf(
                    mCommonViewBinder.getCommentCount(post, mOutdatedCommentsMap))
                );
        holder.commentView.setText(commentText);
        // bookmark
        holder.bookmarkView.setVisibility(post.isStar() ? View.VISIBLE : View.GONE);
        // message
        mCommonViewBinder.bindMessage(post.spannable(), post.updateAt(), holder.messageView);

        // Read before the cancel below, whose listener clears the flag on the post it was started
        // for. Rebinding that same post mid-fade therefore still sees true and restarts the fade.
        boolean activate = post.activated();
        if (holder.highlightAnimator != null) {
            holder.highlightAnimator.cancel();
            holder.highlightAnimator = null;
        }

        // CREATED rows get the normal background at full opacity; TEMP rows are drawn at 20%
        // opacity; FAILED and OUTDATED rows show the exclamation mark on the temp background. Any
        // other state leaves the row as it was. The exclamation view is optional in these layouts,
        // hence the null checks.
        switch (post.state()) {
            case Post.CREATED:
                holder.postLayout.setBackgroundResource(R.drawable.message_bg);
                holder.postLayout.setAlpha(1f);
                if (holder.exclamationView != null) {
                    holder.exclamationView.setVisibility(View.GONE);
                }
                break;
            case Post.TEMP:
                if (holder.exclamationView != null) {
                    holder.exclamationView.setVisibility(View.GONE);
                }
                holder.postLayout.setAlpha(0.2f);
                break;
            case Post.FAILED:
            case Post.OUTDATED:
                if (holder.exclamationView != null) {
                    holder.exclamationView.setVisibility(View.VISIBLE);
                }
                holder.postLayout.setBackgroundResource(R.drawable.message_tmp_bg);
                holder.postLayout.setAlpha(1f);
                break;
            default: break;
        }

        holder.postLayout.setActivated(activate);
        // Runs after the state switch, so the fade's colors replace the background just set for a
        // CREATED row while it plays.
        if (activate) {
            int blueAlpha = ContextCompat.getColor(context, R.color.colorBlueAlpha);
            int transparent = ContextCompat.getColor(context, android.R.color.transparent);
            // Fades from the blue highlight to transparent over 5000 ms, with ArgbEvaluator
            // blending each channel between the two colors. The animator is kept on the holder so
            // a later rebind can cancel it.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), blueAlpha, transparent);
            animator.setDuration(5000);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    holder.postLayout.setBackgroundColor((Integer) animation.getAnimatedValue());
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing the model flag stops a later rebind from replaying the fade.
                    holder.postLayout.setBackgroundResource(R.drawable.message_bg);
                    holder.postLayout.setActivated(false);
                    int index = mComments.indexOf(post);
                    if (index >= 0) {
                        post.activated(false);
                        mComments.set(index, post);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    holder.postLayout.setBackgroundResource(R.drawable.message_bg);
                    holder.postLayout.setActivated(false);
                    int index = mComments.indexOf(post);
                    if (index >= 0) {
                        post.activated(false);
                        mComments.set(index, post);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
            holder.highlightAnimator = animator;
        }
    }

    /**
     * After the shared message binding, fills the file labels, size and icon when the post carries
     * a file; a post with no file keeps only the message parts.
     */
    private void bindFile(final FileHolder holder, final Post post) {
        bindNormal(holder, post);

        FileProp file = post.file();
        if (file != null) {
            holder.systemView.setText(R.string.upload_file);
            holder.filenameView.setText(file.displayName());
            holder.titleView.setText(file.displayName());
            String fileSizeDisplay = FileUtils.byteCountToDisplaySize(file.size(),3);
            holder.sizeView.setText(fileSizeDisplay);

            // Code files get the code icon; otherwise the icon is looked up by the file type. It
            // is loaded through Glide with the fragment, so the load follows the fragment's
            // lifecycle.
            int fileIconResId = file.isCode()? R.drawable.icon_code : FileIconMap.getResIdByExt(file.type());
            Glide.with(mFragment).load(fileIconResId).into(holder.imageView);
        }
    }

    /**
     * After the shared message binding, sizes and loads the thumbnail. The image view's layout
     * params must be LinearLayout params, and in the large case its parent must be a LinearLayout,
     * or the casts below fail.
     */
    private void bindImage(final ImageHolder holder, final Post post) {
        bindNormal(holder, post);

        final FileProp file = post.file();
        if (file == null) {
            return;
        }

        holder.systemView.setText(R.string.upload_file);
        holder.filenameView.setText(file.displayName());

        Context context = holder.imageView.getContext();
        int defaultSize = (int) PixelUtil.convertDpToPixel(48, context);
        // An image narrower and shorter than 48 dp is shown in a fixed 48 dp square with the
        // attach background instead of being scaled to its own size.
        if (file.imageWidth() < defaultSize && file.imageHeight() < defaultSize) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
            params.height = defaultSize;
            params.width = defaultSize;
            holder.imageView.setBackgroundResource(R.color.attachStarter);
            holder.imageView.setLayoutParams(params);
            bindImageWithSize(post, holder.imageView, defaultSize, defaultSize);
        } else {
            // Deferred until after layout so the parent's measured width is known when the size is
            // computed.
            holder.imageView.post(new Runnable() {
                @Override
                public void run() {
                    Context context = holder.imageView.getContext();
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                    LinearLayout parent = (LinearLayout) holder.imageView.getParent();
                    int width;
                    if (DeviceUtil.isTablet(context)) {
                        // Tablets cap the width at 55% of the parent; for example a 1000 px parent
                        // allows at most 550 px, and a smaller image keeps its own width.
                        width = Math.min(file.imageWidth(), parent.getMeasuredWidth() * 55 / 100);
                        params.width = width;
                    } else {
                        width = Math.min(file.imageWidth(), parent.getMeasuredWidth());
                        params.width = width;
                    }

                    // Height is capped by both the image's own height and the
                    // post_image_max_height dimension.
                    int maxHeight = Math.min(file.imageHeight(), (int) context.getResources().getDimension(R.dimen.post_image_max_height));
                    int height;
                    // Landscape keeps the width and scales height by the aspect ratio: parent
                    // 1000, image 2000x1000, cap 600 gives width 1000 and height min(600, 500) =
                    // 500. Portrait or square takes the capped height and narrows the width: image
                    // 600x1200, cap 800 gives height 800 and width min(600, 400) = 400.
                    if (file.imageWidth() > file.imageHeight()) {
                        height = Math.min(maxHeight, file.imageHeight() * width / file.imageWidth());
                    } else {
                        height = maxHeight;
                        width = Math.min(width, file.imageWidth() * height / file.imageHeight());
                    }

                    params.width = width;
                    params.height = height;

                    holder.imageView.setLayoutParams(params);
                    holder.imageView.setBackgroundResource(android.R.color.transparent);
                    bindImageWithSize(post, holder.imageView, width, height);
                }
            });
        }
    }

    /**
     * Loads the post's thumbnail through ThumbnailLoader with the fixed key "L", fitted inside the
     * given box, with the loading picture as both placeholder and error image.
     */
    private void bindImageWithSize(Post post, ImageView imageView, int width, int height) {
        String key = "L";
        ThumbnailLoader.ThumbnailModel thumbnailModel = new ThumbnailLoader.ThumbnailModel(post.postId(), key);
        // Glide treats Integer.MIN_VALUE as its original-size value, so a zero or negative size,
        // such as one read from an unmeasured parent, loads the image at its own size.
        width = width > 0 ? width : Integer.MIN_VALUE;
        height = height > 0 ? height : Integer.MIN_VALUE;
        // DiskCacheStrategy.SOURCE caches the fetched source data, so other sizes of the same
        // thumbnail are decoded from disk instead of fetched again.
        mRequestManager.using(new ThumbnailLoader(mAccountManager))
            .from(ThumbnailLoader.ThumbnailModel.class)
            .load(thumbnailModel)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .override(width, height)
            .fitCenter()
            .placeholder(R.drawable.loading_photo)
            .error(R.drawable.loading_photo)
            .into(imageView);
    }

    /**
     * Binds only the avatar and send state before drawing the sticker; stickers have no chips,
     * links, attachments or highlight. Here the exclamation view is required, so it is not
     * null-checked.
     */
    private void bindSticker(final StickerHolder holder, final Post post) {
        bindAvatar(holder, post);

        final Context context = holder.postLayout.getContext();
        // Same state rules as bindNormal, except a CREATED sticker gets a transparent background
        // instead of the message bubble.
        switch (post.state()) {
            case Post.CREATED:
                holder.postLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                holder.exclamationView.setVisibility(View.GONE);
                holder.postLayout.setAlpha(1f);
                break;
            case Post.TEMP:
                holder.exclamationView.setVisibility(View.GONE);
                holder.postLayout.setAlpha(0.2f);
                break;
            case Post.FAILED:
            case Post.OUTDATED:
                holder.exclamationView.setVisibility(View.VISIBLE);
                holder.postLayout.setBackgroundResource(R.drawable.message_tmp_bg);
                holder.postLayout.setAlpha(1f);
                break;
            default: break;
        }
        mCommonViewBinder.bindSticker(post, holder.stickerView);
    }

    /**
     * Fixed-resource bots get their own drawable. Everyone else gets a solid-color circle from the
     * avatar color, where the current user always uses the fixed blue shown, and the picture is
     * then loaded over it.
     */
    private void showAvatar(User user, AvatarHolder holder) {
        if (user.isBot() && user.isSynoBot()) {
            holder.avatarView.setImageResource(R.drawable.synobot_mini);
        } else {
            // The color string must parse with Color.parseColor, for example "#3D82D1"; anything
            // else lands in the catch below.
            String avatarColor = (user.userId() == mPreferencesHelper.getMyUserId()) ? "#3D82D1" : user.avatarColor();
            AvatarTarget avatarTarget = new AvatarTarget(holder.avatarLayout, avatarColor);
            AvatarLoader.AvatarModel avatarModel = new AvatarLoader.AvatarModel(user, "S");
            // Color.parseColor throws IllegalArgumentException on a malformed color; the avatar
            // request is then skipped entirely and the recycled avatar cleared.
            try {
                int color = Color.parseColor(avatarColor.toUpperCase());
                ColorDrawable defaultDrawable = new ColorDrawable(color);
                holder.avatarView.setImageDrawable(defaultDrawable);

                int size = (int)PixelUtil.convertDpToPixel(40.0f, holder.avatarView.getContext());

                // The color drawable is shown at once and also used as placeholder and error
                // image, so the row never shows a stale avatar while loading. The request is sized
                // to 40 dp square and delivered to AvatarTarget on the avatar layout.
                mRequestManager.using(new AvatarLoader(mAccountManager))
                    .load(avatarModel)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .override(size, size)
                    .into(avatarTarget);
            } catch (IllegalArgumentException e) {
                Glide.clear(avatarTarget);
                holder.avatarView.setImageDrawable(null);
            }
        }
    }

    /**
     * Vote rows reuse the message holder but skip bindNormal: the message text is a fixed label,
     * and only avatar, chips, bookmark and comment counter are bound before the vote body.
     */
    private void bindVote(VoteHolder holder, Post post) {
        bindAvatar(holder, post);
        bindChips(holder, post);
        // bookmark
        holder.bookmarkView.setVisibility(post.isStar() ? View.VISIBLE : View.GONE);

        Context context = holder.nameView.getContext();
        // Bold text and the primary color persist on the holder, which is only reused for vote
        // rows because of its view type.
        holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
        holder.nameView.setTypeface(null, Typeface.BOLD);
        holder.messageView.setText(R.string.create_a_vote);
        // comment
        holder.commentView.setVisibility(holder.showComment() ? View.VISIBLE : View.GONE);
        holder.commentView.setText(
            context.getString(R.string.thread_comment_cnts)
                .replace("[_SUBST_1_]", String.valueOf(
                    mCommonViewBinder.getCommentCount(post, mOutdatedCommentsMap))
                ));

        bindVoteContent(holder.voteContentHolder, post);
    }

    /**
     * Requires post.prop().vote() to be non-null. The title is parsed for stickers and shown
     * first, even for a deleted vote.
     */
    private void bindVoteContent(final VoteContentHolder holder, final Post post) {
        final Vote vote = post.prop().vote();
        final Spannable message = new SpannableParser(mDatabaseHelper).parseNormal(vote.title(), false);
        mCommonViewBinder.showStickers(message, holder.voteTitleView);

        // A deleted vote hides every detail view, shows the deleted label and removes both click
        // listeners, so the card cannot be opened.
        if (vote.isDelete()) {
            holder.moreView.setVisibility(View.GONE);
            holder.voteInfoView.setVisibility(View.GONE);
            holder.recyclerView.setVisibility(View.GONE);
            holder.voteView.setVisibility(View.GONE);
            holder.moreOptionsView.setVisibility(View.GONE);

            holder.voteDeleted.setVisibility(View.VISIBLE);
            holder.voteLayout.setOnClickListener(null);
            holder.recyclerViewClickListener.setOnClickListener(null);
            return;
        }

        holder.recyclerView.setVisibility(View.VISIBLE);
        holder.voteDeleted.setVisibility(View.GONE);
        holder.voteView.setVisibility(View.VISIBLE);

        Context context = holder.voteTitleView.getContext();
        // Builds one info line: the anonymous label, the end time, or both joined by " | ", for
        // example "Anonymous | Ends at …". With neither, the line is hidden.
        StringBuilder builder = new StringBuilder();
        if (vote.options().isAnonymous()) {
            builder.append(context.getString(R.string.anonymous_vote));
        }
        long expireAt = vote.options().expireAt();
        // An expireAt of zero or less means no end time is shown. The timestamp is formatted in
        // the device locale with the best date-time pattern from TimeUtil.
        if (expireAt > 0) {
            String pattern = TimeUtil.getBestDateTimePattern();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            String expireAtStr = simpleDateFormat.format(expireAt);
            String terminateAts = context.getString(R.string.terminate_at).replace("[_SUBST_1_]", expireAtStr);

            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(terminateAts);
        }
        if (builder.length() > 0) {
            holder.voteInfoView.setText(builder.toString());
            holder.voteInfoView.setVisibility(View.VISIBLE);
        } else {
            holder.voteInfoView.setVisibility(View.GONE);
        }

        // The card lists up to three choices here; above that the rest are counted, so five
        // choices show "2" in the other-choices label.
        int count = vote.voteChoices().size();
        if (vote.voteChoices().size() > 3) {
            holder.moreOptionsView.setText(context.getString(R.string.other_choice_count).replace("[_SUBST_1_]", String.valueOf(count - 3)));
            holder.moreOptionsView.setVisibility(View.VISIBLE);
        } else {
            holder.moreOptionsView.setVisibility(View.GONE);
        }

        // A vote that is neither open nor closed keeps whatever button text the recycled row last
        // had.
        if (vote.isOpen()) {
            holder.voteView.setText(R.string.vote_now);
        } else if (vote.isClose()) {
            holder.voteView.setText(R.string.vote_result);
        }

        // The more button appears only to the vote's creator and only while the vote is open.
        if (post.creatorId() == mPreferencesHelper.getMyUserId() && vote.isOpen()) {
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
        }

        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext()));
        ChannelVoteAdapter adapter = new ChannelVoteAdapter();
        adapter.setVote(vote);
        holder.recyclerView.setAdapter(adapter);
        // One listener serves the card and the choice list. It checks the captured vote for
        // deletion again at tap time before asking the fragment to show the vote.
        View.OnClickListener voteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null && !vote.isDelete()) {
                    mCallbacks.onShowVote(post);
                }
            }
        };
        holder.voteLayout.setOnClickListener(voteClickListener);
        holder.recyclerViewClickListener.setOnClickListener(voteClickListener);

        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Context context = holder.moreView.getContext();
                // The state is read again at tap time, so the sheet opens only while the vote is
                // still "open". Each button dismisses the sheet only when a callback is set.
                String state = post.prop().vote().state();
                if ("open".equals(state)) {
                    final SynoActionSheet synoActionSheet = new SynoActionSheet(holder.moreView.getContext());

                    List<SynoActionSheet.TextButton> groupActionButtons = new ArrayList<>();
                    SynoActionSheet.TextButton editVoteButton = new SynoActionSheet.TextButton(
                        context.getString(R.string.edit_vote),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    synoActionSheet.dismiss();
                                    mCallbacks.onEditVote(post);
                                }
                            }
                        }
                    );
                    groupActionButtons.add(editVoteButton);

                    SynoActionSheet.TextButton terminateVoteButton = new SynoActionSheet.TextButton(
                        context.getString(R.string.terminate_vote),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    synoActionSheet.dismiss();
                                    mCallbacks.onCloseVote(post);
                                }
                            }
                        }
                    );
                    groupActionButtons.add(terminateVoteButton);

                    SynoActionSheet.TextButton deleteVoteButton = new SynoActionSheet.TextButton(
                        context.getString(R.string.delete_vote),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    synoActionSheet.dismiss();
                                    mCallbacks.onDeleteVote(post);

                                }
                            }
                        }
                    );
                    groupActionButtons.add(deleteVoteButton);
                    List<List<SynoActionSheet.TextButton>> textButtonGroups = new ArrayList<>();
                    textButtonGroups.add(groupActionButtons);
                    synoActionSheet.setTextButtonGroups(textButtonGroups);

                    // The keyboard is hidden first and the sheet shown 100 ms later on the main
                    // thread's handler, since this click runs on the UI thread.
                    KeyboardUtil.hideKeyboard(mFragment.getActivity());  // hide keyboard if need
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synoActionSheet.showPopupWindow(v);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Asks for confirmation in a dialog titled with the hashtag. On confirm the fragment is told
     * to delete it and the chip is removed from this row's adapter right away.
     */
    private void deleteHashtag(final Context context, final ChipAdapter chipAdapter, final long postId, final Hashtag hashtag) {
        String title = "#" + hashtag.getHashtag();
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(R.string.hashtag_del_confirm)
            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mCallbacks != null) {
                        mCallbacks.onDeleteHashtag(postId, hashtag);
                    }
                    // This edits only the row's chip adapter, not the Post, so a later rebind
                    // builds chips from the post again.
                    chipAdapter.remove(hashtag);
                    chipAdapter.notifyDataSetChanged();
                }
            })
            .setNegativeButton(R.string.str_cancel, null)
            .show();
    }

    /**
     * Whether the current user's id is already in the reaction's user list decides between
     * removing and adding. The Reaction is changed in place and only the chip adapter is
     * refreshed.
     */
    private void toggleReaction(final ChipAdapter chipAdapter, long postId, final Reaction reaction) {
        int myUserId = mPreferencesHelper.getMyUserId();
        if (reaction.userIds().contains(myUserId)) {
            if (mCallbacks != null) {
                mCallbacks.onDeleteReaction(postId, reaction, myUserId);
            }
            // Integer.valueOf makes this List.remove(Object) rather than remove(int index): with
            // ids [5, 9] and own id 9, the value 9 is removed, leaving [5], instead of index 9
            // being used.
            reaction.userIds().remove(Integer.valueOf(myUserId));
            chipAdapter.notifyDataSetChanged();
        } else {
            if (mCallbacks != null) {
                mCallbacks.onSetReaction(postId, reaction, myUserId);
            }
            reaction.userIds().add(myUserId);
            chipAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens an action sheet for a hashtag chip with search and delete buttons. Other chip kinds
     * return at once.
     */
    private void onHashTagClick(final ChipAdapter chipAdapter, final Post post, final Chip chip, final View view) {
        if (!(chip instanceof Hashtag)) return;

        final Context context = chipAdapter.getContext();
        final SynoActionSheet synoActionSheet = new SynoActionSheet(context);
        TextView title = new TextView(context);
        TextView subTitle = new TextView(context);

        Hashtag hashtag = (Hashtag) chip;
        title.setText(String.format("#%s", hashtag.hashtag()));
        // Blocks the calling thread until the creator query emits. If no user comes back, the
        // subtitle stays empty.
        User user = mAccountManager.queryUser(hashtag.userId()).toBlocking().firstOrDefault(null);
        if (user != null) {
            String username = !TextUtils.isEmpty(user.nickname()) ? user.nickname() : user.username();
            subTitle.setText(context.getString(R.string.hashtag_created_by) + " " + username);
        }
        synoActionSheet.setHeader(new SynoActionSheet.Header(title, subTitle));
        List<SynoActionSheet.TextButton> groupActionButtons = new ArrayList<>();
        groupActionButtons.add(new SynoActionSheet.TextButton(
            context.getString(R.string.hashtag_search),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synoActionSheet.dismiss();
                    // Search uses the text shown in the tapped chip's hashtag view, strips one
                    // leading "#", and posts a new Hashtag on the default EventBus; for example
                    // "#release" is posted as "release". Chips without that view do nothing.
                    TextView hashtagView = (TextView) view.findViewById(R.id.hashtag);
                    if (hashtagView != null) {
                        String tag = hashtagView.getText().toString();
                        if (tag.startsWith("#")){
                            tag = tag.substring(1);
                        }
                        Hashtag hashtag = new Hashtag.Builder().hashtag(tag).build();
                        EventBus.getDefault().post(hashtag);
                    }
                }
            }
        ));

        // Delete is drawn in red and goes through the confirmation dialog in deleteHashtag rather
        // than deleting directly.
        groupActionButtons.add(new SynoActionSheet.TextButton(
            context.getString(R.string.delete),
            R.style.fontRedPrimary,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synoActionSheet.dismiss();
                    long postId = post.postId();
                    deleteHashtag(context, chipAdapter, postId, (Hashtag) chip);
                }
            }
        ));
        List<List<SynoActionSheet.TextButton>> textButtonGroups = new ArrayList<>();
        textButtonGroups.add(groupActionButtons);
        synoActionSheet.setTextButtonGroups(textButtonGroups);

        KeyboardUtil.hideKeyboard(mFragment.getActivity());  // hide keyboard if need
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                synoActionSheet.showPopupWindow(view);
            }
        }, 100);
    }

    private void editPost(final Post post) {
        if (mCallbacks != null) {
            mCallbacks.onEditPost(post);
        }
    }

    private void resendTemp(final Post post) {
        if (mCallbacks != null) {
            mCallbacks.onResendTemp(post);
        }
    }

    /**
     * Tells the fragment first, then removes the row locally, so the row disappears even when no
     * callback is set.
     */
    private void deleteTemp(final Post post) {
        if (mCallbacks != null) {
            mCallbacks.onDeleteTemp(post);
        }

        int position = mComments.indexOf(post);
        if (position != -1) {
            mComments.remove(post);
            notifyItemRemoved(position);
        }
    }

    /**
     * Common base so one adapter type can hold every row kind; view-more rows use it directly.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Binds the avatar, initial, name and time views shared by every post row, and limits the name
     * width so long names do not crowd the row.
     */
    abstract class AvatarHolder extends ViewHolder {
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;

        AvatarHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The width from PixelUtil is cut to a third on tablets and two thirds on phones; for
            // example 600 becomes 200 or 400. A result of zero or less leaves the default width.
            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), false);
            if (DeviceUtil.isTablet(nameView.getContext())) {
                maxWidth = maxWidth / 3;
            } else {
                maxWidth = maxWidth * 2 / 3;
            }
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
            }
        }

        /**
         * The row is read from mComments by adapter position. The user must be of type "human", not
         * disabled, and a callback must be set.
         */
        @OnClick(R.id.avatar_layout)
        void onSelectAvatar() {
            // getAdapterPosition returns NO_POSITION when the holder is no longer tied to a row,
            // for example right after its item was removed; the tap is then ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Comment comment = mComments.get(pos);
            if (comment instanceof Post) {
                Post post = (Post) comment;
                String type = post.type();
                // Only normal, file, sticker and vote posts can select avatar
                switch (type) {
                    case "normal":
                    case "file":
                    case "sticker":
                    case "vote":
                        User user = post.user();
                        if (user != null
                            && TextUtils.equals(user.type(), "human")
                            && !user.isDisabled()
                            && mCallbacks != null) {
                            mCallbacks.onSelectAvatar(user.userId());
                        }
                        break;
                    default: break;
                }
            }
        }
    }

    class MessageHolder extends AvatarHolder {
        @Bind(R.id.post_layout) RelativeLayout postLayout;
        @Bind(R.id.bookmark) ImageView bookmarkView;
        @Nullable @Bind(R.id.exclamation) ImageView exclamationView;
        @Bind(R.id.message) TextView messageView;
        @Nullable @Bind(R.id.unsafe_url_layout) View unsafeUrlLayout;
        @Nullable @Bind(R.id.urls) UrlsView urlsView;
        @Bind(R.id.chips) ChipsView chipsView;
        @Bind(R.id.comment) TextView commentView;
        @Bind(R.id.recycler_view) RecyclerView recyclerView;

        /**
         * Owned by the holder rather than the post, so a rebind can cancel a fade started for
         * whatever post the row showed before.
         */
        ValueAnimator highlightAnimator;

        /**
         * Fixed at creation from the view type; see onCreateViewHolder.
         */
        private boolean showComment;

        MessageHolder(View itemView, boolean showComment) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            SpanUtil.setClickSpanListener(messageView);
            this.showComment = showComment;
        }

        boolean showComment() {
            return showComment;
        }

        /**
         * Opens the options only for CREATED posts, and showOption then skips system posts. It
         * returns true in every case, including a stale position, so the long press is always
         * consumed.
         */
        @OnLongClick(R.id.post_layout)
        boolean onLongClickLayout(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return true;
            Comment comment = mComments.get(pos);
            if (comment instanceof Post) {
                final Post post = (Post) comment;
                if (post.state() == Post.CREATED) {
                    showOption(post, view);
                }
            }
            return true;
        }

        /**
         * Taps matter only on FAILED and OUTDATED posts, where they open the resend/edit/delete
         * sheet.
         */
        @OnClick(R.id.post_layout)
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Comment comment = mComments.get(pos);
            if (comment instanceof Post) {
                Context context = v.getContext();
                final Post post = (Post) comment;
                if (post.state() == Post.FAILED || post.state() == Post.OUTDATED) {
                    showTempOption(context, post, v);
                }
            }
        }

        private void showOption(final Post post, View view) {
            if (TextUtils.equals(post.type(), "system")) return;
            if (mCallbacks != null) {
                mCallbacks.onShowOption(post, view);
            }
        }

        /**
         * Only "normal" posts get this sheet; the other types reach their own handlers through
         * subclasses or StickerHolder. Each button runs its action before dismissing the sheet.
         */
        private void showTempOption(final Context context, final Post post, View v) {
            if (TextUtils.equals(post.type(), "normal")) {
                final SynoActionSheet actionSheet = new SynoActionSheet(context);

                List<List<SynoActionSheet.TextButton>> textButtonGroups = new ArrayList<>();
                List<SynoActionSheet.TextButton> groupActionButtons = new ArrayList<>();

                groupActionButtons.add(
                    new SynoActionSheet.TextButton(context.getString(R.string.resend), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendTemp(post);
                            actionSheet.dismiss();
                        }
                    })
                );

                groupActionButtons.add(
                    new SynoActionSheet.TextButton(context.getString(R.string.edit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editPost(post);
                            actionSheet.dismiss();
                        }
                    })
                );

                groupActionButtons.add(
                    new SynoActionSheet.TextButton(context.getString(R.string.delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteTemp(post);
                            actionSheet.dismiss();
                        }
                    })
                );

                textButtonGroups.add(groupActionButtons);
                actionSheet.setTextButtonGroups(textButtonGroups);

                ActionSheetUtil.show(actionSheet, v);
            }
        }
    }

    /**
     * Reuses the message holder's views and reaches the vote-specific views through a
     * VoteContentHolder built on the same item view.
     */
    class VoteHolder extends MessageHolder {
        VoteContentHolder voteContentHolder;

        VoteHolder(View itemView, boolean showComment) {
            super(itemView, showComment);
            ButterKnife.bind(this, itemView);
            voteContentHolder = new VoteContentHolder(itemView);
        }

    }

    /**
     * Adds the image and file labels for image rows; opening passes false for the snippet flag.
     */
    class ImageHolder extends MessageHolder {
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.system) TextView systemView;
        @Bind(R.id.filename) TextView filenameView;

        ImageHolder(View itemView, boolean showComment) {
            super(itemView, showComment);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Routes a long press on the image to the layout handler so image and background behave
         * the same.
         */
        @OnLongClick(R.id.image)
        boolean onLongClickImage(View view) {
            return super.onLongClickLayout(view);
        }

        /**
         * A tap on either bound view opens the image. The type is "list" when the post has no
         * comments and "list_one" otherwise; a post without a file does nothing.
         */
        @OnClick({2131361992, R.id.image})
        public void open() {
            if (mCallbacks != null) {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Comment comment = mComments.get(pos);
                if (comment instanceof Post) {
                    Post post = (Post) comment;
                    FileProp file = post.file();
                    String type = post.commentCount()==0? "list" : "list_one";
                    if (file != null) {
                        mCallbacks.onOpen(post.postId(), post.threadId(), file.displayName(), false, type);
                    }
                }
            }
        }
    }

    /**
     * Adds the file name, title, size and icon views for file rows; opening passes the file's
     * snippet flag so the fragment can handle snippets.
     */
    class FileHolder extends MessageHolder {
        @Bind(R.id.system) TextView systemView;
        @Bind(R.id.filename) TextView filenameView;
        @Bind(R.id.title) TextView titleView;
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.size) TextView sizeView;

        FileHolder(View itemView, boolean showComment) {
            super(itemView, showComment);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Same open rules as ImageHolder: "list" for a post with no comments, "list_one"
         * otherwise, and nothing without a file or callback.
         */
        @OnClick({R.id.file_attachment, 2131361992})
        public void open() {
            if (mCallbacks != null) {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Comment comment = mComments.get(pos);
                if (comment instanceof Post) {
                    Post post = (Post) comment;
                    FileProp file = post.file();
                    String type = post.commentCount()==0? "list" : "list_one";
                    if (file != null) {
                        mCallbacks.onOpen(post.postId(), post.threadId(), file.displayName(), file.isSnippet(), type);
                    }
                }
            }
        }
    }

    /**
     * Sticker rows have no message, chips or links, only avatar, state and the sticker image; the
     * exclamation view is required here.
     */
    class StickerHolder extends AvatarHolder {
        @Bind(R.id.post_layout) RelativeLayout postLayout;
        @Bind(R.id.exclamation) ImageView exclamationView;
        @Bind(R.id.sticker) ImageView stickerView;

        StickerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.post_layout)
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Comment comment = mComments.get(pos);
            if (comment instanceof Post) {
                Context context = v.getContext();
                final Post post = (Post) comment;
                if (post.state() == Post.FAILED || post.state() == Post.OUTDATED) {
                    showTempOption(context, post);
                }
            }
        }

        /**
         * Only "sticker" posts get the dialog. Item 0 resends and item 1 deletes, so the entries
         * in the temp_sticker_operation array must stay in that order.
         */
        private void showTempOption(final Context context, final Post post) {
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
                                default: break;
                            }
                        }
                    })
                    .show();
            }
        }
    }

    /**
     * The view-more row only forwards a tap to onLoadMore; any new rows arrive through the
     * adapter's public mutators such as addAll.
     */
    class MoreHolder extends ViewHolder {

        MoreHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.item_view_more)
        void moreComments() {
            if (mCallbacks != null) {
                mCallbacks.onLoadMore();
            }
        }
    }

    /**
     * Implemented by the fragment passed to the constructor, if at all. Each method is called from
     * a user action on a row and receives the data of the row read from mComments.
     */
    public interface Callbacks {
        void onOpen(long postId, long threadId, String filename, boolean isSnippet, String type);

        void onLoadMore();

        void onSetReaction(long postId, Reaction reaction, int userId);

        void onDeleteReaction(long postId, Reaction reaction, int userId);

        void onDeleteHashtag(long postId, Hashtag hashtag);

        void onSelectAvatar(int userId);

        void onLongClickReaction(Reaction reaction);

        void onClickUnsafeUrl(Post post);

        void onDeleteVote(Post post);

        void onEditVote(Post post);

        void onCloseVote(Post post);

        void onShowVote(Post post);

        void onShowOption(Post post, View view);

        void onEditPost(Post post);

        void onResendTemp(Post post);

        void onDeleteTemp(Post post);
    }
}
