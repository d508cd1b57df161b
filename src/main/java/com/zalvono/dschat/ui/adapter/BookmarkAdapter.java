/*
 * Shows bookmarked posts as cards in a RecyclerView and forwards user actions on them to the
 * hosting fragment through Callbacks. addAll fills the post list and updatePost keeps it in step
 * with star changes. remove, clear and the remove-bookmark menu entry trim it, and each change
 * sends the matching fine-grained notify call. onBindViewHolder hands the drawing of name, time,
 * avatar, message, files, links and votes to the injected CommonViewBinder, which must be set
 * before the first bind. Click handlers in the holders look up the post by adapter position and
 * ignore clicks while that position is NO_POSITION.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {
    private List<Post> mPosts;
    private Callbacks mCallbacks;
    private Fragment mFragment;

    /**
     * Field-injected after construction, so it is still null inside the constructor.
     */
    @Inject
    CommonViewBinder mCommonViewBinder;

    @Inject
    BookmarkAdapter(Fragment fragment) {
        mPosts = new ArrayList<>();
        // Callbacks and the fragment are kept only when the fragment implements Callbacks.
        // Otherwise both stay null, and the click handlers that check mCallbacks do nothing.
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
            mFragment = fragment;
        }
    }

    public void addAll(List<Post> posts) {
        // Locks on the class object, so the lock is shared by all BookmarkAdapter instances.
        // updatePost and clear do not take it.
        synchronized (BookmarkAdapter.class) {
            // Keeps only the incoming posts not already present by equals. Duplicates within the
            // incoming list itself pass, because the filter checks only mPosts.
            List<Post> postList = Observable.from(posts)
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        return !mPosts.contains(post);
                    }
                })
                .toList()
                .toBlocking()
                .firstOrDefault(Collections.<Post>emptyList());

            // toList emits one list even when nothing passes, so an empty result returns here
            // without any notify.
            if (postList == null || postList.isEmpty()) {
                return;
            }

            // The first fill refreshes everything, and later batches are appended. For example,
            // with 10 posts and 3 new ones, the new posts are inserted at positions 10 to 12.
            if (mPosts.isEmpty()) {
                mPosts.addAll(postList);
                notifyDataSetChanged();
            } else {
                int start = mPosts.size();
                mPosts.addAll(start, postList);
                notifyItemRangeInserted(start, postList.size());
            }
        }
    }

    public void updatePost(Post post) {
        // A starred post that is absent goes to the top, and an unstarred post that is present is
        // removed. Both lookups use equals, unlike remove, which matches on postId.
        if (post.isStar()) {
            if (mPosts.indexOf(post) >= 0) {
                return;
            }
            mPosts.add(0, post);
            notifyItemInserted(0);
        } else {
            int index = mPosts.indexOf(post);
            if (index < 0) {
                return;
            }
            mPosts.remove(post);
            notifyItemRemoved(index);
        }
    }

    /**
     * Scans linearly for the first post with the given postId and removes only that one. An
     * unknown id changes nothing.
     */
    public void remove(long postId) {
        synchronized (BookmarkAdapter.class) {
            int i = 0;
            int target = -1;
            while (i < mPosts.size()) {
                if (mPosts.get(i).postId() == postId) {
                    target = i;
                    break;
                }
                i++;
            }
            if (target != -1) {
                mPosts.remove(target);
                notifyItemRemoved(target);
            }
        }
    }

    public void clear() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting fragment. The index passed to onOpen is the adapter position of
     * the clicked card.
     */
    public interface Callbacks {
        void onOpen(long postId, long threadId, String filename, boolean isSnippet, int index);

        void onJump(int channelId, long postId, long threadId);

        void onDownload(Post post);

        void onRemoveBookmark(long postId);

        void onShowVote(Post post);

        void onClickUnsafeUrl(Post post);
    }

    class AvatarHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.avatar)
        ImageView avatarView;
        @Bind(R.id.avatar_layout)
        FrameLayout avatarLayout;
        @Bind(R.id.initial)
        TextView initialView;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.create_time)
        TextView createTimeView;

        AvatarHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Caps the name width only when PixelUtil reports a positive limit. Zero or less
            // leaves the layout's own width.
            int w = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            if (w > 0) {
                nameView.setMaxWidth(w);
            }
        }

        @OnClick(R.id.avatar)
        void onSelectAvatar() {
            // The adapter position is the list index; there is none while updates are pending.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(adapterPosition);
            if (post == null) {
                return;
            }

            // Only normal, sticker, file and vote posts by an enabled human user pass this check.
            // Any other type falls to default.
            switch (post.type()) {
                case "normal":
                case "sticker":
                case "file":
                case "vote":
                    User user = post.user();
                    if (user != null && TextUtils.equals(user.type(), "human") && !user.isDisabled()) {
                        Callbacks callbacks = mCallbacks;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    class ViewHolder extends AvatarHolder {
        @Bind(R.id.message)
        TextView messageView;
        /**
         * Sub-holders for the file and vote parts, built from the same card view and filled by
         * CommonViewBinder.
         */
        FileLayoutHolder fileLayoutHolder;
        VoteOutlineHolder voteOutlineHolder;
        @Bind(R.id.unsafe_url_layout)
        View unsafeUrlLayout;
        @Bind(R.id.urls)
        UrlsView urlsView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            fileLayoutHolder = new FileLayoutHolder(view);
            voteOutlineHolder = new VoteOutlineHolder(view);
            SpanUtil.setClickSpanListener(messageView);
        }

        @OnClick(R.id.open)
        public void open() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mPosts.get(position);
                FileProp fileProp = post.file();
                if (fileProp != null) {
                    // Only posts that carry a file open anything, and the card's adapter position
                    // is passed as the index.
                    mCallbacks.onOpen(post.postId(), post.threadId(), fileProp.displayName(), fileProp.isSnippet(), position);
                }
            }
        }

        @OnClick(R.id.action)
        void onVoteClick() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mPosts.get(position);
                // The vote screen is requested only when the post's vote is not deleted.
                if (!post.prop().vote().isDelete()) {
                    mCallbacks.onShowVote(post);
                }
            }
        }

        @OnClick(R.id.unsafe_url)
        void onUnSafeUrlClick() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mPosts.get(position);
                mCallbacks.onClickUnsafeUrl(post);
            }
        }

        @OnClick(R.id.more)
        public void option(final View view) {
            // The position is captured when the menu opens, and the remove entry later uses it for
            // notifyItemRemoved.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);
            final Context context = view.getContext();
            FileProp file = post.file();
            // Download is offered only for an attached file of non-zero size.
            final boolean canDownload = file != null && file.size() != 0;

            final SynoActionSheet synoActionSheet;
            synoActionSheet = new SynoActionSheet(view.getContext());
            List<SynoActionSheet.TextButton> buttons = new ArrayList<>();
            buttons.add(new SynoActionSheet.TextButton(context.getString(R.string.jump_to_post), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                        // The jump and download entries dismiss the sheet only when callbacks
                        // exist, while the remove entry always dismisses it.
                        synoActionSheet.dismiss();
                    }
                }
            }));
            buttons.add(new SynoActionSheet.TextButton(context.getString(R.string.remove_bookmark), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.onRemoveBookmark(post.postId());
                    }
                    synoActionSheet.dismiss();

                    // The card is dropped locally right away: by equals on the post, and at the
                    // position captured when the menu opened.
                    mPosts.remove(post);
                    notifyItemRemoved(position);
                }
            }));

            if (canDownload) {
                buttons.add(new SynoActionSheet.TextButton(context.getString(R.string.download), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onDownload(post);
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }

            // All entries go into a single button group.
            List<List<SynoActionSheet.TextButton>> buttonGroups = new ArrayList<>();
            buttonGroups.add(buttons);

            synoActionSheet.setTextButtonGroups(buttonGroups);

            // The keyboard is hidden first, and the sheet is shown 100 ms later, anchored to the
            // tapped view.
            KeyboardUtil.hideKeyboard(mFragment.getActivity());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synoActionSheet.showPopupWindow(view);
                }
            }, 100);
        }
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the post, but onCreateViewHolder inflates the same card layout
        // for every type.
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_card_bookmark, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);

        mCommonViewBinder.bindName(post, holder.nameView);
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);
        mCommonViewBinder.bindAvatar(post, holder.initialView, holder.avatarLayout);

        // Holders are recycled between vote and other posts, so each branch hides the views that
        // the other branch uses.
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
    }
}
