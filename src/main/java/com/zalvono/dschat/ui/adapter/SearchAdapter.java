/*
 * Shows search-result posts as cards in a RecyclerView and passes taps to a Callbacks listener
 * taken from the owning fragment. Posts enter through add, addAll and update, which change the
 * shared mPosts list and send the matching insert or change notifications. addAll and update apply
 * their changes in subscribers that run on the main-thread scheduler. onBindViewHolder fills each
 * card through CommonViewBinder, then starts a per-holder channel lookup on an io thread whose
 * result writes the channel label. The ViewHolder's click handlers read the post at the holder's
 * current adapter position, and the option menu also rewrites a post's star flag in place.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.widget.UrlsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private final static String TAG = SearchAdapter.class.getSimpleName();

    /**
     * Set by member injection after the constructor returns (see
     * SearchAdapter_Factory.provideInstance), so both are still null while the constructor runs.
     */
    @Inject AccountManager mAccountManager;
    @Inject CommonViewBinder mCommonViewBinder;

    /**
     * Rows in display order; an index here is the adapter position used by every notify call.
     */
    private List<Post> mPosts;
    private Callbacks mCallbacks;
    /**
     * The one card currently marked activated; activateView swaps it.
     */
    private View mActivatedView;

    public interface Callbacks {
        void onShowPosts(Post post);

        void onShowVote(Post post);

        void onClickUnsafeUrl(Post post);

        void onAddBookmark(long postId);

        void onRemoveBookmark(long postId);

        void onJump(int channelId, long postId, long threadId);
    }

    @Inject
    SearchAdapter(Fragment fragment) {
        mPosts = new ArrayList<>();
        // mCallbacks stays null unless the fragment implements Callbacks, and every click handler
        // checks for null before calling it.
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    /**
     * Appends at the end with no duplicate or order check, unlike addAll.
     */
    public synchronized void add(Post post) {
        mPosts.add(post);
        notifyItemInserted(mPosts.size() - 1);
    }

    /**
     * Drops posts already in mPosts (by equals) and repeats within the batch (same distinct() key,
     * first one kept). What is left is inserted as one block in the order given, by a subscriber
     * that runs on the main thread.
     */
    public synchronized void addAll(List<Post> posts) {
        Observable.from(posts)
            .filter(new Func1<Post, Boolean>() {
                @Override
                public Boolean call(Post post) {
                    return !mPosts.contains(post);
                }
            })
            .distinct(new Func1<Post, Long>() {
                @Override
                public Long call(Post post) {
                    return post.distinct();
                }
            })
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Post>>() {
                @Override
                public void call(List<Post> posts) {
                    // Nothing is notified when every incoming post was filtered out.
                    if (posts == null || posts.isEmpty()) {
                        return;
                    }

                    if (!mPosts.isEmpty()) {
                        int index = 0;

                        // Insert before the first post that is not newer than the incoming batch
                        Post first = posts.get(0);
                        // Example: with existing createAt values 300, 200, 100 and a batch whose
                        // first post has 250, the loop stops at 200 with index 1, so the batch
                        // lands between 300 and 200. A first post older than every row gives index
                        // 3, an append. Only the batch's first post decides the position.
                        for (Post post : mPosts) {
                            if (first.createAt() >= post.createAt()) {
                                break;
                            }
                            index++;
                        }
                        mPosts.addAll(index , posts);
                        notifyItemRangeInserted(index, posts.size());
                    } else {
                        mPosts.addAll(posts);
                        // A full refresh is used when the list starts empty.
                        notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Replaces each row whose postId equals the given post's, keeping its position. An id that is
     * not present leaves the list unchanged. indexOf finds the old row again by equals when the
     * main thread delivers it.
     */
    public void update(final Post post) {
        Observable.from(mPosts)
            .filter(new Func1<Post, Boolean>() {
                @Override
                public Boolean call(Post oldPost) {
                    return oldPost.postId() == post.postId();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Post>() {
                @Override
                public void call(Post oldPost) {
                    int index = mPosts.indexOf(oldPost);
                    mPosts.set(index, post);
                    notifyItemChanged(index);
                }
            });
    }

    /**
     * Clears and notifies on the calling thread, without the main-thread scheduler that addAll and
     * update use.
     */
    public void clear() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the post, but onCreateViewHolder inflates item_card_search for every
        // type.
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_search, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);

        mCommonViewBinder.bindName(post, holder.nameView);
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);

        // Holders are reused between vote and non-vote posts, so each branch hides the views the
        // other branch fills.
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

        bindChannel(holder, post);
    }

    /**
     * Looks up the post's channel and writes a label built from the in_something string and the
     * channel's display name. The holder's earlier subscription is cancelled first, so a lookup
     * started for the post that this recycled holder showed before cannot write its channel into
     * the new row. defer delays queryChannel until subscription, which subscribeOn places on the
     * io scheduler, and the result is delivered on the main thread. Errors are only logged, and
     * the previous text stays in place.
     */
    private void bindChannel(final ViewHolder holder, final Post post) {
        if (holder.channelSubscription != null) {
            holder.channelSubscription.unsubscribe();
        }
        holder.channelSubscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannel(post.channelId());
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Channel>() {
            @Override
            public void call(Channel channel) {
                Context context = holder.channelView.getContext();
                String text = String.format(Locale.getDefault(), context.getString(R.string.in_something), channel.displayName());
                holder.channelView.setText(text);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "bindChannel() failed: ", throwable);
            }
        });
    }

    /**
     * Keeps at most one card activated: the previous one is cleared before the new one is marked.
     */
    private void activateView(View view) {
        if (mActivatedView != null) {
            mActivatedView.setActivated(false);
        }
        mActivatedView = view;
        mActivatedView.setActivated(true);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;
        @Bind(R.id.message) TextView messageView;
        @Bind(R.id.urls) UrlsView urlsView;
        @Bind(R.id.unsafe_url_layout) View unsafeUrlLayout;
        @Bind(R.id.channel) TextView channelView;
        /**
         * Pending channel lookup for this holder, kept so bindChannel can cancel it on rebind.
         */
        Subscription channelSubscription;

        FileLayoutHolder fileLayoutHolder;
        VoteOutlineHolder voteOutlineHolder;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            fileLayoutHolder = new FileLayoutHolder(view);
            voteOutlineHolder = new VoteOutlineHolder(view);

            SpanUtil.setClickSpanListener(messageView);

            //Set max width of name view
            final int nameViewMaxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            // A non-positive width from getNameViewMaxWidth leaves the layout's own width in
            // place.
            if (nameViewMaxWidth > 0) {
                nameView.setMaxWidth(nameViewMaxWidth);
            }
        }

        @OnClick(R.id.card)
        public void open(View view) {
            // NO_POSITION means the row was removed or a layout is pending, so the tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            if (mCallbacks != null) {
                mCallbacks.onShowPosts(post);
            }
            // The card is marked activated even when no listener is set.
            activateView(view);
        }

        @OnClick(R.id.vote_outline_layout)
        void onVoteClick() {
          if (mCallbacks != null) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            // Taps on a vote whose prop marks it deleted are ignored.
            if (!post.prop().vote().isDelete()) {
              mCallbacks.onShowVote(post);
            }
          }
        }

        @OnClick(R.id.unsafe_url_layout)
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

        @OnClick(R.id.option)
        public void option(View view) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);

            Context context = view.getContext();
            final PopupMenu popup = new PopupMenu(context, view);
            MenuInflater inflater = new MenuInflater(context);

            final Menu menu = popup.getMenu();
            inflater.inflate(R.menu.option_search, menu);
            // Keeps only one bookmark item: a starred post keeps remove_bookmark, an unstarred one
            // keeps add_bookmark.
            menu.removeItem(post.isStar() ? R.id.add_bookmark : R.id.remove_bookmark);

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The post is captured when the menu opens; its current row is looked up when
                    // an item is picked.
                    if (mCallbacks != null) {
                        // index is -1 when the captured post is no longer in mPosts by equals, for
                        // instance after update or clear. The listener is still told, but no row
                        // is rewritten.
                        int index = mPosts.indexOf(post);
                        switch (menuItem.getItemId()) {
                            case R.id.add_bookmark:
                                mCallbacks.onAddBookmark(post.postId());
                                if (index != -1) {
                                    // The row becomes a copy with the star flag set, so the next
                                    // menu offers the opposite item.
                                    mPosts.set(index, post.newBuilder().isStar(true).build());
                                    notifyItemChanged(index);
                                }
                                break;

                            case R.id.remove_bookmark:
                                mCallbacks.onRemoveBookmark(post.postId());
                                if (index != -1) {
                                    mPosts.set(index, post.newBuilder().isStar(false).build());
                                    notifyItemChanged(index);
                                }
                                break;

                            case R.id.jump:
                                mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                                break;
                        }
                    }
                    popup.dismiss();
                    // Returning true marks the click as handled.
                    return true;
                }
            });

            popup.show();
        }

    }
}
