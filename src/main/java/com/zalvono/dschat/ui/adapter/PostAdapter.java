/*
 * Backs a RecyclerView list of chat posts, keeping them in mPosts with sticky (pinned) posts first
 * and each group in descending lastPinAt order. Data enters through add, addAll, updatePost,
 * remove and clear, each holding a lock on the PostAdapter class object and sending the matching
 * RecyclerView notification. add, addAll and updatePost then re-sort through sortPosts, which also
 * notifies a full data change. onBindViewHolder hands the drawing to the injected
 * CommonViewBinder, and the ViewHolder click handlers turn taps into Callbacks calls on the host
 * Fragment. The injected fields are set by field injection after the constructor runs, so the
 * constructor must not use them.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.ViewHolder> {
    @Inject ApiManager mApiManager;
    @Inject CommonViewBinder mCommonViewBinder;

    /**
     * Kept so the action sheet can hide the keyboard through getActivity() of the host.
     */
    private Fragment mFragment;
    /**
     * Adapter position n is always mPosts.get(n), so every mutation below pairs a list change with
     * a notify call for the same index.
     */
    private List<Post> mPosts = new ArrayList<>();
    /**
     * Null when the host fragment does not implement Callbacks; every tap handler checks it before
     * acting.
     */
    private Callbacks mCallbacks;

    /**
     * mCallbacks is set only when the fragment implements Callbacks; otherwise taps are ignored
     * and action sheet buttons do nothing.
     */
    @Inject
    PostAdapter(Fragment fragment) {
        mFragment = fragment;
        if (mFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) mFragment;
        }
    }

    /**
     * Skips the post if an equal one (by Post.equals) is already listed; position must be in
     * 0..size or List.add throws, and the following sort may move the post elsewhere.
     */
    public void add(int position, Post post) {
        // Locking the class object serializes these mutations across every PostAdapter instance,
        // not just this one.
        synchronized (PostAdapter.class) {
            if (!mPosts.contains(post)) {
                mPosts.add(position, post);
                notifyItemInserted(position);
                sortPosts();
            }
        }
    }

    /**
     * Appends a page of posts, dropping any already present, as one block placed by the createAt
     * of the page's first post.
     */
    public void addAll(List<Post> posts) {
        synchronized (PostAdapter.class) {
            // The RxJava chain runs synchronously through toBlocking; firstOrDefault yields an
            // empty list when nothing passes the filter, so the early return below fires.
            List<Post> addedPosts = Observable.from(posts)
                    .filter(new Func1<Post, Boolean>() {
                        @Override
                        public Boolean call(Post post) {
                            return !mPosts.contains(post);
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Post>emptyList());

            if (addedPosts == null || addedPosts.isEmpty()) {
                return;
            }

            // Finds the first listed post whose createAt is not after the page's first post.
            // Example: createAt values 50, 40, 30 and a page starting at 35 give index 2, so the
            // page goes before the 30 post.
            if (!mPosts.isEmpty()) {
                int index = 0;
                Post firstPostInPage = addedPosts.get(0);
                for (Post post : mPosts) {
                    if (firstPostInPage.createAt() >= post.createAt()) {
                        break;
                    }
                    index++;
                }
                mPosts.addAll(index, addedPosts);
                notifyItemRangeInserted(index, addedPosts.size());
            } else {
                // With an empty list there are no positions to shift, so a full data change is
                // notified instead of a range insert.
                mPosts.addAll(addedPosts);
                notifyDataSetChanged();
            }

            // Re-sorting can reorder the inserted block by sticky flag and lastPinAt, overriding
            // the createAt placement above.
            sortPosts();
        }
    }

    /**
     * Replaces the equal entry in place and re-sorts, since a changed sticky flag or lastPinAt can
     * move it; a post not in the list is ignored.
     */
    public void updatePost(Post post) {
        synchronized (PostAdapter.class) {
            if (mPosts.contains(post)) {
                int position = mPosts.indexOf(post);
                mPosts.set(position, post);
                notifyItemChanged(position);
                sortPosts();
            }
        }
    }

    /**
     * Removal leaves the relative order intact, so no re-sort is done; an unknown postId does
     * nothing.
     */
    public void remove(long postId) {
        synchronized (PostAdapter.class) {
            int index = indexOfPostId(postId);
            if (index != -1) {
                mPosts.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Linear scan returning the first index with that postId, or -1; callers here run it inside
     * the class lock so the index stays valid until they use it.
     */
    private int indexOfPostId(long postId) {
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i).postId() == postId) {
                return i;
            }
        }
        return -1;
    }

    public void clear() {
        synchronized (PostAdapter.class) {
            mPosts.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    /**
     * The type comes from the post, but onCreateViewHolder inflates the same layout for every
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_card_post, parent, false);

        return new ViewHolder(v);
    }

    /**
     * Holders are reused across positions, so each branch hides the views the other branch shows.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);

        if (post.isSticky()) {
            holder.pinImageView.setVisibility(View.VISIBLE);
        } else {
            holder.pinImageView.setVisibility(View.GONE);
        }
        mCommonViewBinder.bindName(post, holder.nameView);
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);

        // Vote posts show only the vote outline; message, file, link preview and unsafe-URL views
        // are hidden.
        if (post.isVote()) {
            holder.messageView.setVisibility(View.GONE);
            holder.fileLayoutHolder.fileLayout.setVisibility(View.GONE);
            holder.urlsView.setVisibility(View.GONE);
            holder.unsafeUrlLayout.setVisibility(View.GONE);
            mCommonViewBinder.bindVote(post, holder.voteOutlineHolder);
        } else {
            holder.voteOutlineHolder.voteLayout.setVisibility(View.GONE);
            mCommonViewBinder.bindMessage(post.spannable(), post.updateAt(), holder.messageView);
            mCommonViewBinder.bindFile(post, holder.fileLayoutHolder);
            mCommonViewBinder.bindFirstUrlOg(post, holder.urlsView);
            mCommonViewBinder.bindUnsafeUrl(post, holder.unsafeUrlLayout);
        }

        mCommonViewBinder.bindComments(post, null, null, holder.commentView);
    }

    /**
     * Order: sticky before non-sticky; within each group larger lastPinAt first. Example: two
     * non-sticky posts with lastPinAt 5 and 9 sort as 9, then 5.
     */
    private void sortPosts() {
        if (mPosts == null || mPosts.size() == 0) {
            return;
        }

        Collections.sort(mPosts, new Comparator<Post>() {
            @Override
            public int compare(Post lhs, Post rhs) {
                if (lhs.isSticky() && rhs.isSticky()) {
                    return Long.compare(rhs.lastPinAt(), lhs.lastPinAt());
                } else if (lhs.isSticky()) {
                    return -1;
                } else if (rhs.isSticky()) {
                    return 1;
                }
                return Long.compare(rhs.lastPinAt(), lhs.lastPinAt());
            }
        });
        // A sort may move any row, so the whole list is redrawn rather than notifying single
        // moves.
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so the click handlers can read mPosts, mCallbacks and mApiManager of the
     * enclosing adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pin_icon) ImageView pinImageView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;
        @Bind(R.id.message) TextView messageView;
        @Bind(R.id.unsafe_url_layout) View unsafeUrlLayout;
        @Bind(R.id.urls) UrlsView urlsView;
        @Bind(R.id.comment) TextView commentView;

        FileLayoutHolder fileLayoutHolder;
        VoteOutlineHolder voteOutlineHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind must run before the lines below read nameView and messageView.
            ButterKnife.bind(this, itemView);
            fileLayoutHolder = new FileLayoutHolder(itemView);
            voteOutlineHolder = new VoteOutlineHolder(itemView);

            SpanUtil.setClickSpanListener(messageView);
            // The width limit is applied only when positive, so a zero or negative result leaves
            // the layout default.
            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
            }
        }

        /**
         * Opens the attached file; posts with no file are ignored.
         */
        @OnClick(R.id.open)
        public void open() {
            if (mCallbacks == null) {
                return;
            }
            // The index comes from getAdapterPosition, so it matches mPosts even before the next
            // layout.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            FileProp fileProp = post.file();
            if (fileProp != null) {
                mCallbacks.onOpen(post.postId(), post.threadId(), position,
                        fileProp.displayName(), fileProp.isSnippet());
            }
        }

        /**
         * Passes the whole post to the host when the unsafe-URL banner is tapped.
         */
        @OnClick(R.id.unsafe_url_layout)
        void onUnSafeUrlClick() {
            if (mCallbacks == null) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            mCallbacks.onClickUnsafeUrl(post);
        }

        /**
         * Builds a one-group action sheet whose buttons depend on the tapped post's state, then
         * shows it anchored to the tapped view.
         */
        @OnClick(R.id.option)
        public void option(final View view) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);

            Context context = view.getContext();

            boolean canStick = false;
            boolean canUnStick = false;
            // Pin and unpin-from-top buttons appear only when mApiManager.support returns true for
            // this API name with 2; then exactly one of them is offered, chosen by the sticky
            // flag.
            if (mApiManager.support("SYNO.Chat.Post", 2)) {
                if (post.isSticky()) {
                    canUnStick = true;
                } else {
                    canStick = true;
                }
            }

            // Exactly one bookmark button is offered, since the two flags are opposites.
            boolean canAddBookmark = !post.isStar();
            boolean canRemoveBookmark = post.isStar();
            FileProp fileProp = post.file();
            // Download needs a file with nonzero size.
            boolean canDownload = fileProp != null && fileProp.size() != 0;

            final SynoActionSheet synoActionSheet = new SynoActionSheet(view.getContext());
            List<SynoActionSheet.TextButton> textButtonList = new ArrayList<>();
            // Jump and unpin buttons are added for every post, ahead of the conditional ones.
            textButtonList.add(new SynoActionSheet.TextButton(
                    context.getString(R.string.jump_to_post), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                        synoActionSheet.dismiss();
                    }
                }
            }));
            textButtonList.add(new SynoActionSheet.TextButton(
                    context.getString(R.string.unpin_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onUnpin(post.postId());
                        // The post is removed locally right after the callback, matched by its
                        // postId in the current list.
                        remove(post.postId());
                        synoActionSheet.dismiss();
                    }
                }
            }));

            if (canAddBookmark) {
                textButtonList.add(new SynoActionSheet.TextButton(
                        context.getString(R.string.add_bookmark), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onAddBookmark(post.postId());
                            // The post is looked up again by postId because the list may have been
                            // re-sorted or changed since the sheet opened, making the captured
                            // position stale.
                            synchronized (PostAdapter.class) {
                                int index = indexOfPostId(post.postId());
                                if (index != -1) {
                                    // Rebuilds the post with the new star flag; no re-sort
                                    // follows, so the row keeps its place.
                                    mPosts.set(index, mPosts.get(index).newBuilder().isStar(true).build());
                                    notifyItemChanged(index);
                                }
                            }
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }
            if (canRemoveBookmark) {
                textButtonList.add(new SynoActionSheet.TextButton(
                        context.getString(R.string.remove_bookmark), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onRemoveBookmark(post.postId());
                            synchronized (PostAdapter.class) {
                                int index = indexOfPostId(post.postId());
                                if (index != -1) {
                                    mPosts.set(index, mPosts.get(index).newBuilder().isStar(false).build());
                                    notifyItemChanged(index);
                                }
                            }
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }
            if (canDownload) {
                textButtonList.add(new SynoActionSheet.TextButton(
                        context.getString(R.string.download), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onDownload(post);
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }
            if (canStick) {
                textButtonList.add(new SynoActionSheet.TextButton(
                        context.getString(R.string.pin_to_top), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            // Only the callback runs; the local list is not changed here.
                            mCallbacks.onStick(post.postId());
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }
            if (canUnStick) {
                textButtonList.add(new SynoActionSheet.TextButton(
                        context.getString(R.string.not_pin_to_top), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onUnStick(post.postId());
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }

            // All buttons go into a single group.
            List<List<SynoActionSheet.TextButton>> textButtonGroupList = new ArrayList<>();
            textButtonGroupList.add(textButtonList);
            synoActionSheet.setTextButtonGroups(textButtonGroupList);

            // The keyboard is hidden first and the sheet shown 100 ms later on the current
            // thread's Handler.
            KeyboardUtil.hideKeyboard(mFragment.getActivity());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synoActionSheet.showPopupWindow(view);
                }
            }, 100);
        }

        @OnClick(R.id.comment)
        public void comment() {
            if (mCallbacks == null) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            mCallbacks.onComment(post.postId());
        }

        /**
         * A deleted vote routes to the comment screen; otherwise the vote itself is shown.
         */
        @OnClick(R.id.vote_layout)
        void onVoteClick() {
            if (mCallbacks == null) {
                return;
            }
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            if (post.prop().vote().isDelete()) {
                mCallbacks.onComment(post.postId());
            } else {
                mCallbacks.onShowVote(post);
            }
        }
    }

    /**
     * Implemented by the host fragment to receive every user action from the list.
     */
    public interface Callbacks {
        void onOpen(long postId, long threadId, int position, String fileName, boolean isSnippet);

        void onClickUnsafeUrl(Post post);

        void onUnpin(long postId);

        void onAddBookmark(long postId);

        void onRemoveBookmark(long postId);

        void onDownload(Post post);

        void onStick(long postId);

        void onUnStick(long postId);

        void onComment(long postId);

        void onShowVote(Post post);

        void onJump(int channelId, long postId, long threadId);
    }
}
