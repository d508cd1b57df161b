/*
 * Lists file posts in a RecyclerView, either as list rows with size and creation time or as square
 * grid cells sized to a third of the width; setViewType switches every row at once. mPosts is the
 * single source for binding and clicks: addAll adopts the caller's list itself, while updatePost
 * and remove edit it in place with fine-grained notifications. The fragment receives open,
 * bookmark, download and jump actions only if it implements Callbacks; otherwise those actions do
 * nothing and grid images keep their layout size. mCommonViewBinder and mAccountManager are set by
 * field injection after the constructor returns, so only binding code may use them.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;
import com.zalvono.sylib.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    /**
     * Values for setViewType, also returned as the item view type for every position.
     */
    public static final int VIEW_LIST = 0;
    public static final int VIEW_GRID = 1;

    public interface Callbacks {
        int calculateWidth();
        void onAddBookmark(long postId);
        void onRemoveBookmark(long postId);
        void onDownload(Post post);
        void onOpen(long postId, long threadId, int position,
                    String filename, boolean isSnippet);
        void onJump(int channelId, long postId, long threadId);
    }

    @Inject CommonViewBinder mCommonViewBinder;
    @Inject AccountManager mAccountManager;

    private int mViewType;
    /**
     * Replaced, not copied, by addAll; holder clicks index into it by adapter position.
     */
    private List<Post> mPosts = new ArrayList<>();
    private Fragment mFragment;
    private Callbacks mCallbacks;

    @Inject
    FileAdapter(Fragment fragment) {
        mFragment = fragment;

        // A fragment that does not implement Callbacks leaves mCallbacks null, and every use of it
        // is null-checked.
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    public void addAll(List<Post> posts) {
        if (posts == null) {
            return;
        }
        // The caller's list becomes the backing list, so it must allow set, add and remove for
        // updatePost, remove and the bookmark buttons; a null argument leaves the current list in
        // place.
        mPosts = posts;
        notifyDataSetChanged();
    }

    public void updatePost(Post post) {
        // Matches by Post.equals: a known post is replaced at its index and rebound, and an
        // unknown one is inserted at the top, index 0.
        synchronized (FileAdapter.class) {
            if (mPosts.contains(post)) {
                int pos = mPosts.indexOf(post);
                mPosts.set(pos, post);
                notifyItemChanged(pos);
            } else {
                mPosts.add(0, post);
                notifyItemInserted(0);
            }
        }
    }

    public void remove(long postId) {
        synchronized (FileAdapter.class) {
            // Linear scan for the first post with this id; if none matches, i ends at size and
            // nothing is removed. E.g. ids [5, 7, 9] and postId 7 remove index 1 and notify
            // position 1.
            int i = 0;
            for (; i < mPosts.size(); i++) {
                Post p = mPosts.get(i);
                if (p.postId() == postId) {
                    break;
                }
            }
            if (i >= mPosts.size()) {
                i = -1;
            }

            if (i != -1) {
                mPosts.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void clear() {
        mPosts.clear();
        notifyDataSetChanged();
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mViewType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == VIEW_GRID) {
            View itemView = inflater.inflate(R.layout.item_card_file2, parent, false);
            return new GridHolder(itemView);
        }

        View itemView = inflater.inflate(R.layout.item_card_file, parent, false);
        return new ListHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Post post = mPosts.get(position);
        FileProp prop = post.file();
        // A post without file properties has its name, size and image cleared.
        if (prop == null) {
            holder.nameView.setText(null);
            holder.imageView.setImageDrawable(null);
            if (holder instanceof ListHolder) {
                ((ListHolder) holder).sizeView.setText(null);
                // List rows still show the creation time, which comes from the post, not the file.
                mCommonViewBinder.bindCreateTime(post, ((ListHolder) holder).createTimeView);
            }
            return;
        }

        holder.nameView.setText(prop.displayName());

        if (holder instanceof ListHolder) {
            ListHolder listHolder = (ListHolder) holder;
            listHolder.sizeView.setText(FileUtils.byteCountToDisplaySize(prop.size(), 3));
            mCommonViewBinder.bindCreateTime(post, listHolder.createTimeView);
        } else if (holder instanceof GridHolder) {
            if (mCallbacks != null) {
                int parentWidth = mCallbacks.calculateWidth();
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // The square side is a third of the width the callback reports, using integer
                // division; e.g. 1000 gives 333 by 333.
                params.width = params.height = parentWidth / 3 /*columns*/;
                holder.imageView.setLayoutParams(params);
            }
        }

        mCommonViewBinder.bindFileImage(post, holder.imageView);
    }

    abstract class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) ImageView imageView;
        @Bind(R.id.name) TextView nameView;

        /**
         * Does not bind views itself; each subclass calls ButterKnife.bind after super, which also
         * fills imageView and nameView, so a new subclass must do the same.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @OnClick(R.id.body)
        public void open() {
            if (mCallbacks == null) {
                return;
            }

            // The adapter position is the index into mPosts; there is none while updates are pending.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            Post post = mPosts.get(pos);
            FileProp prop = post.file();
            // A post without file properties opens nothing.
            if (prop != null) {
                mCallbacks.onOpen(post.postId(), post.threadId(), pos,
                        prop.displayName(), prop.isSnippet());
            }
        }
    }

    class ListHolder extends ViewHolder {
        @Bind(R.id.create_time) TextView createTimeView;
        @Bind(R.id.size) TextView sizeView;

        ListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.option)
        public void option(final View view) {
            // The bookmark buttons write the updated post back at its current index. That lets
            // the star state refresh in place without reloading.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Post post = mPosts.get(position);
            final Context context = view.getContext();
            // Exactly one bookmark action is offered, chosen by the current star flag; download
            // appears only for posts with file properties, and jump always.
            final boolean canAddBookmark = !post.isStar();
            final boolean canRemoveBookmark = post.isStar();
            final boolean canDownload = post.file() != null;

            final SynoActionSheet synoActionSheet = new SynoActionSheet(view.getContext());
            List<SynoActionSheet.TextButton> actionTextButtons = new ArrayList<>();
            actionTextButtons.add(new SynoActionSheet.TextButton(context.getString(R.string.jump_to_post),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallbacks != null) {
                                mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                                synoActionSheet.dismiss();
                            }
                        }
                    }));

            if (canAddBookmark) {
                actionTextButtons.add(new SynoActionSheet.TextButton(context.getString(R.string.add_bookmark),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mCallbacks != null) {
                                    mCallbacks.onAddBookmark(post.postId());
                                    // The post was captured when the sheet opened, so it is looked
                                    // up again by equals at click time; if it is gone only the
                                    // callback runs, otherwise a copy with the flag flipped is
                                    // stored and rebound.
                                    int current = mPosts.indexOf(post);
                                    if (current != -1) {
                                        mPosts.set(current, post.newBuilder().isStar(true).build());
                                        notifyItemChanged(current);
                                    }
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }

            if (canRemoveBookmark) {
                actionTextButtons.add(new SynoActionSheet.TextButton(context.getString(R.string.remove_bookmark),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mCallbacks != null) {
                                    mCallbacks.onRemoveBookmark(post.postId());
                                    int current = mPosts.indexOf(post);
                                    if (current != -1) {
                                        mPosts.set(current, post.newBuilder().isStar(false).build());
                                        notifyItemChanged(current);
                                    }
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }

            if (canDownload) {
                actionTextButtons.add(new SynoActionSheet.TextButton(context.getString(R.string.download),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mCallbacks != null) {
                                    mCallbacks.onDownload(post);
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }

            // All buttons go into a single group.
            List<List<SynoActionSheet.TextButton>> textButtonGroups = new ArrayList<>();
            textButtonGroups.add(actionTextButtons);

            synoActionSheet.setTextButtonGroups(textButtonGroups);

            // The keyboard is asked to hide first, and the popup is posted 100 ms later on the
            // clicking thread's looper, anchored to the option view.
            KeyboardUtil.hideKeyboard(mFragment.getActivity());

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synoActionSheet.showPopupWindow(view);
                }

            }, 100);
        }
    }

    /**
     * Grid cells lack size and time views; their image is sized in onBindViewHolder instead.
     */
    class GridHolder extends ViewHolder {
        @Bind(R.id.file_layout) RelativeLayout fileLayout;

        GridHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
