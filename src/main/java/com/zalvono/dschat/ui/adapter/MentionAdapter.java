/*
 * Renders posts as mention cards in a RecyclerView, splicing each incoming batch into the held
 * list by creation time so newer posts sit above older ones. addAll, updatePost and remove change
 * the list under a lock and send the narrowest RecyclerView notification that fits, while drawing
 * of each field is handed to the injected CommonViewBinder. Taps on a card and choices in its
 * overflow menu go to the hosting fragment through Callbacks, and bookmark choices also swap in a
 * restarred copy of the post so the row redraws at once.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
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
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.widget.UrlsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class MentionAdapter extends RecyclerView.Adapter<MentionAdapter.ViewHolder> {

    private List<Post> mPosts = new ArrayList<>();
    /**
     * Stays null when the fragment does not implement Callbacks; then card taps are ignored and
     * menu choices only close the menu.
     */
    private Callbacks mCallbacks;
    @Inject AccountManager mAccountManager;
    @Inject CommonViewBinder mCommonViewBinder;

    @Inject
    MentionAdapter(Fragment fragment) {
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    public void addAll(List<Post> posts) {
        // The lock is the class object, so it is shared by every MentionAdapter instance rather
        // than held per adapter.
        synchronized (MentionAdapter.class) {
            // Keeps only posts the list does not already contain by equals; toList emits exactly
            // one list, possibly empty, so the blocking call returns it synchronously.
            List<Post> postsNeedToNotify = Observable.from(posts)
                    .filter(new Func1<Post, Boolean>() {
                        @Override
                        public Boolean call(Post post) {
                            return !mPosts.contains(post);
                        }
                    })
                    .toList()
                    .toBlocking()
                    .firstOrDefault(Collections.<Post>emptyList());

            // A batch made entirely of duplicates leaves the list and the view untouched.
            if (postsNeedToNotify != null && !postsNeedToNotify.isEmpty()) {
                if (!mPosts.isEmpty()) {
                    // Insert before the first post that is not newer than the incoming ones
                    int position = 0;
                    Post firstPost = postsNeedToNotify.get(0);
                    for (Post post : mPosts) {
                        if (firstPost.createAt() >= post.createAt()) {
                            break;
                        }
                        position++;
                    }
                    mPosts.addAll(position, postsNeedToNotify);
                    notifyItemRangeInserted(position, postsNeedToNotify.size());
                } else {
                    // With nothing shown there is no range to anchor, so the batch is added as is
                    // and the whole view refreshed.
                    mPosts.addAll(postsNeedToNotify);
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void updatePost(Post post) {
        synchronized (MentionAdapter.class) {
            // Matching is by equals; the element found is replaced at its index so only that row
            // redraws, and a post not in the list is ignored.
            if (mPosts.contains(post)) {
                int position = mPosts.indexOf(post);
                mPosts.set(position, post);
                notifyItemChanged(position);
            }
        }
    }

    public void remove(long postId) {
        synchronized (MentionAdapter.class) {
            int position = -1;
            // Finds the first row whose postId matches; if none does, nothing is removed or
            // notified.
            for (int i = 0; i < mPosts.size(); i++) {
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
        // The type comes from the post, but onCreateViewHolder ignores it and inflates the same
        // card layout for every row.
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_card_mention, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The message binder also receives updateAt alongside the spannable text.
        Post post = mPosts.get(position);
        mCommonViewBinder.bindName(post, holder.nameView);
        mCommonViewBinder.bindCreateTime(post, holder.createTimeView);
        mCommonViewBinder.bindMessage(post.spannable(), post.updateAt(), holder.messageView);
        mCommonViewBinder.bindFile(post, holder.fileLayoutHolder);
        mCommonViewBinder.bindFirstUrlOg(post, holder.urlsView);
    }

    public interface Callbacks {
        void onDownload(Post post);
        void onOpen(long postId, String fileName, boolean isSnippet);
        void onAddBookmark(long postId);
        void onRemoveBookmark(long postId);
        void onJump(int current, long postId, long threadId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;
        @Bind(R.id.message) TextView messageView;
        @Bind(R.id.urls) UrlsView urlsView;

        FileLayoutHolder fileLayoutHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come before the span listener is set, because messageView is only
            // assigned by ButterKnife.bind.
            ButterKnife.bind(this, itemView);
            fileLayoutHolder = new FileLayoutHolder(itemView);
            SpanUtil.setClickSpanListener(messageView);
        }

        @OnClick(R.id.container)
        public void open() {
            if (mCallbacks == null) {
                return;
            }
            // NO_POSITION is returned when the holder no longer maps to an adapter row, such as
            // after removal or while a full refresh is pending, so the tap is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(position);
            FileProp file = post.file();
            // Only posts with a file attachment open anything; a card without one does nothing on
            // tap.
            if (file != null) {
                mCallbacks.onOpen(post.postId(), file.displayName(), file.isSnippet());
            }
        }

        @OnClick(R.id.option)
        public void option(View option) {
            // The post is captured when the menu opens. The click handler looks up its current row
            // again.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);
            Context context = option.getContext();
            final PopupMenu popupMenu = new PopupMenu(context, option);
            MenuInflater inflater = new MenuInflater(context);
            Menu menu = popupMenu.getMenu();
            inflater.inflate(R.menu.option_file, menu);

            // Show proper menu item
            int hideResId = post.isStar() ? R.id.add_bookmark : R.id.remove_bookmark;
            // The menu resource holds both bookmark items, so removing the one matching the
            // current star state leaves only the applicable toggle; download stays only for posts
            // with a file.
            menu.removeItem(hideResId);
            if (post.file() == null) {
                menu.removeItem(R.id.download);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (mCallbacks != null) {
                        // indexOf compares by equals against the post captured when the menu
                        // opened, so -1 means it is no longer in the list; the callback still runs
                        // but the local row update is skipped.
                        int index = mPosts.indexOf(post);
                        switch (item.getItemId()) {
                            case R.id.download:
                                mCallbacks.onDownload(post);
                                break;
                            case R.id.add_bookmark:
                                mCallbacks.onAddBookmark(post.postId());
                                if (index != -1) {
                                    // The row is replaced with a copy whose star flag is flipped
                                    // right after reporting, so the next menu shows the opposite
                                    // toggle.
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
                    popupMenu.dismiss();
                    return true;
                }
            });
            popupMenu.show();
        }
    }
}
