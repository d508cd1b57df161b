/*
 * Keeps a list of posts, each cut down to a single link, and shows them as link cards in a
 * RecyclerView. addAll splits each incoming post into one post per url, drops duplicate urls
 * within the batch and urls already held, then inserts the batch at a position chosen by creation
 * time. updatePost and remove edit the list in place and notify the matching rows. These three
 * lock on the class object, while clear and the action-sheet handlers do not. ViewHolder reads
 * mPosts by adapter position to open the link or to build an action sheet. That sheet's buttons
 * call the fragment's Callbacks and replace the entry with a copy whose star flag is flipped.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Url;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.UrlUtil;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class PostsUrlAdapter extends RecyclerView.Adapter<PostsUrlAdapter.ViewHolder> {
    private static final String TAG = PostsUrlAdapter.class.getSimpleName();

    /**
     * Glide loads go through the fragment, so image requests follow that fragment's lifecycle.
     */
    private RequestManager mRequestManager;
    /**
     * Null unless the fragment implements Callbacks; in that case every action-sheet button does
     * nothing when tapped, and the sheet stays open.
     */
    private Callbacks mCallbacks;
    /**
     * Row i of the RecyclerView is mPosts.get(i); entries added through addAll carry exactly one
     * url each.
     */
    private List<Post> mPosts;
    private Fragment mFragment;

    /**
     * Both fields are set by injection after the constructor returns, so they are still null
     * inside the constructor.
     */
    @Inject CommonViewBinder mCommonViewBinder;
    @Inject DatabaseHelper mDatabaseHelper;

    @Inject
    PostsUrlAdapter(Fragment fragment) {
        mRequestManager = Glide.with(fragment);
        mPosts = new ArrayList<>();
        mFragment = fragment;
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    public void addAll(List<Post> posts) {
        // The lock is the class object, so it is shared by every instance of this adapter.
        synchronized (PostsUrlAdapter.class) {
            // Example: a post with urls [A, B] becomes two posts with [A] and [B]; if a later post
            // in the same batch also carries A, distinct keeps only the first post with A.
            List<Post> postsToAdd = Observable.from(posts)
                    .flatMap(new Func1<Post, Observable<Post>>() {
                        @Override
                        public Observable<Post> call(Post post) {
                            List<Url> urls = post.urls();
                            // Posts without urls produce nothing and never reach mPosts.
                            if (urls == null || urls.isEmpty()) {
                                return Observable.empty();
                            } else {
                                List<Post> result = new ArrayList<>();
                                for (Url url : urls) {
                                    List<Url> urls2 = new ArrayList<>();
                                    urls2.add(url);
                                    result.add(post.newBuilder().urls(urls2).build());
                                }
                                return Observable.from(result);
                            }
                        }
                    })
                    .distinct(new Func1<Post, String>() {
                        @Override
                        public String call(Post post) {
                            List<Url> urls = post.urls();
                            if (urls == null || urls.isEmpty()) {
                                return "";
                            } else {
                                return urls.get(0).url();
                            }
                        }
                    })
                    .filter(new Func1<Post, Boolean>() {
                        @Override
                        public Boolean call(Post post) {
                            // A post is rejected if it equals a held entry, or if any held entry
                            // has the same first url.
                            if (mPosts.contains(post)) { // exist in mPosts
                                return false;
                            } else {
                                for (Post postAdded : mPosts) {
                                    List<Url> addedUrls = postAdded.urls();
                                    if (addedUrls != null && !addedUrls.isEmpty()
                                            && TextUtils.equals(addedUrls.get(0).url(), post.urls().get(0).url())) {
                                        return false;
                                    }
                                }
                                return true;
                            }
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Post>emptyList());
            if (postsToAdd == null || postsToAdd.isEmpty()) return;
            // Only the first new post's createAt picks the spot. Example: held times 50, 40, 30
            // and a first new time 45 stop the loop at 40, giving position 1. The whole batch goes
            // there in its input order, unsorted.
            if (!mPosts.isEmpty()) {
                Post newPost = postsToAdd.get(0);
                int position = 0;
                for (Post post : mPosts) {
                    if (newPost.createAt() >= post.createAt()) {
                        break;
                    }
                    position++;
                }
                mPosts.addAll(position, postsToAdd);
                notifyItemRangeInserted(position, postsToAdd.size());
            } else {
                // An empty list gets a full refresh rather than a range insert.
                mPosts.addAll(postsToAdd);
                notifyDataSetChanged();
            }
        }
    }

    public void updatePost(Post post) {
        synchronized (PostsUrlAdapter.class) {
            // Matching uses Post.equals. Unlike addAll, nothing here splits urls or checks for
            // duplicates, so an added post may hold several urls.
            if (mPosts.contains(post)) {
                int index = mPosts.indexOf(post);
                mPosts.set(index, post);
                notifyItemChanged(index);
            } else {
                // new post
                mPosts.add(0, post);
                notifyItemInserted(0);
            }
        }
    }

    public void remove(long postId) {
        synchronized (PostsUrlAdapter.class) {
            int position = -1;
            for (int i = 0; i < mPosts.size(); i++) {
                // Because addAll can create several rows from one post, several rows may share a
                // postId; only the first match is removed.
                if (mPosts.get(i).postId() == postId) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mPosts.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Compares references, not equals, so it finds only the exact instance the action sheet
     * captured. If that row was replaced in the meantime, it returns -1 and the caller leaves the
     * list untouched.
     */
    private int indexOfCard(Post card) {
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i) == card) {
                return i;
            }
        }
        return -1;
    }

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
        // onCreateViewHolder ignores the type it is given and always inflates the same card
        // layout.
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_url, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);
        mCommonViewBinder.bindName(post, holder.nameView);
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);
        List<Url> urls = post.urls();

        // When there is no url, the link block is hidden; the name and time are still bound.
        if (urls != null && !urls.isEmpty()) {
            Url url = urls.get(0);
            holder.titleView.setText(url.title());
            holder.urlView.setText(url.url());
            String urlString = url.image();
            // Only image strings matching Android's web-url pattern are loaded. Any other string
            // shows the loading drawable directly, and that same drawable covers the wait and any
            // load error.
            if (Patterns.WEB_URL.matcher(urlString).matches()) { // valid url
                mRequestManager.load(Uri.parse(urlString))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.loading_url)
                        .error(R.drawable.loading_url)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.loading_url);
            }
            holder.urlLayout.setVisibility(View.VISIBLE);
        } else {
            holder.urlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the hosting fragment; the adapter calls these methods from the action-sheet
     * buttons.
     */
    public interface Callbacks {
        void onRemoveBookmark(long postId);
        void onAddBookmark(long postId);
        void onJump(int channelId, long postId, long threadId);
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;
        @Bind(R.id.url_root) RelativeLayout urlLayout;
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.title) TextView titleView;
        @Bind(R.id.url) TextView urlView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // A non-positive width from PixelUtil leaves the name view's existing maximum width
            // unchanged.
            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
            }
        }

        @OnClick(R.id.url_layout)
        public void onClickUrl() {
            // The adapter position indexes mPosts directly, since each position holds exactly one
            // card.
            int position = getAdapterPosition();
            // NO_POSITION occurs while the holder is not bound to a current row, for example
            // during removal; the tap is then ignored.
            if (position == RecyclerView.NO_POSITION) return;
            List<Url> urls = mPosts.get(position).urls();

            if (urls != null && !urls.isEmpty()) {
                Url url = urls.get(0);
                // Whether the link opens as a web page or jumps to a channel is decided by
                // UrlUtil, which gets the database helper for the lookup.
                UrlUtil.viewUrlOrJumpChannel(nameView.getContext(), url, mDatabaseHelper);
            }
        }

        @OnClick(R.id.more_click)
        public void option(final View view) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The handlers below capture this Post instance rather than the position, so they
            // relocate the row with indexOfCard when tapped.
            final Post post = mPosts.get(position);
            Context context = view.getContext();

            // init synoactionsheet
            final SynoActionSheet synoActionSheet = new SynoActionSheet(view.getContext());
            List<SynoActionSheet.TextButton> textButtonGroup = new ArrayList<>();
            textButtonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.jump_to_post), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCallbacks != null) {
                        mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                        synoActionSheet.dismiss();
                    }
                }
            }));
            // The button label follows the star state at the moment the sheet opens. Tapping it
            // calls the callback first, then stores a copy with the flag flipped and redraws that
            // row.
            if (post.isStar()) {
                textButtonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.remove_bookmark), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCallbacks != null) {
                            mCallbacks.onRemoveBookmark(post.postId());
                            int index = indexOfCard(post);
                            if (index != -1) {
                                mPosts.set(index, post.newBuilder().isStar(false).build());
                                notifyItemChanged(index);
                            }
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            } else {
                textButtonGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.add_bookmark), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCallbacks != null) {
                            mCallbacks.onAddBookmark(post.postId());
                            int index = indexOfCard(post);
                            if (index != -1) {
                                mPosts.set(index, post.newBuilder().isStar(true).build());
                                notifyItemChanged(index);
                            }
                            synoActionSheet.dismiss();
                        }
                    }
                }));
            }
            List<List<SynoActionSheet.TextButton>> textButtonGroups = new ArrayList<>();
            textButtonGroups.add(textButtonGroup);
            synoActionSheet.setTextButtonGroups(textButtonGroups);

            // hide the keyboard before showing the action sheet
            KeyboardUtil.hideKeyboard(mFragment.getActivity());
            // Give time to hide IME
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synoActionSheet.showPopupWindow(view);
                }
            }, 100);
        }
    }
}
