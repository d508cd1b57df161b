package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Comment;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private static String TAG = CommentsAdapter.class.getSimpleName();

    @Inject AccountManager mAccountManager;
    @Inject PreferencesHelper mPreferencesHelper;
    @Inject ApiManager mApiManager;
    @Inject CommonViewBinder mCommonViewBinder;

    private static final int THREAD = 1;
    private static final int THREAD_WITH_DIVIDER = 2;

    private Map<Long, Integer> mUnreadThreadMap;
    private Map<Long, Integer> mOutDatedCommentMap;
    private int mUnreadBlockCount = 0;
    private List<Post> mParentPosts = new ArrayList<>();
    private List<Post> mChildPosts = new ArrayList<>();
    private Callbacks mCallbacks;
    private Fragment mFragment;

    @Inject
    CommentsAdapter(Fragment fragment) {
        mFragment = fragment;
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    public Map<Long, Integer> getUnreadThreadMap() {
        return mUnreadThreadMap;
    }

    public void setUnreadThreadMap(Map<Long, Integer> unreadThreadMap) {
        if (unreadThreadMap != null) {
            mUnreadThreadMap = unreadThreadMap;
        }
    }

    public void setOutDateCommentsMap(Map<Long, Integer> map) {
        if (map != null) {
            mOutDatedCommentMap = map;
        }
    }

    public void viewSingleThread(long postId) {
        int index = -1;
        for (int i = 0; i < mParentPosts.size(); i++) {
            Post post = mParentPosts.get(i);
            if (post.postId() == postId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return;
        }

        notifyItemChanged(index);
    }

    public void updatePost(Post post) {
        int index = -1;
        if (mParentPosts.contains(post)) {
            index = mParentPosts.indexOf(post);
            mParentPosts.set(index, post);
        } else if (mChildPosts.contains(post)) {
            index = mChildPosts.indexOf(post);
            mChildPosts.set(index, post);
        }

        if (index == -1) {
            return;
        }

        notifyItemChanged(index);
    }

    public void addNewComment(Post post) {
        int index = -1;
        for (int i = 0; i < mParentPosts.size(); i++) {
            Post target = mParentPosts.get(i);
            if (target.postId() == post.threadId()) {
                index = i;
                break;
            }
        }

        if (index == -1) {
            return;
        }

        mChildPosts.set(index, post);
        notifyItemChanged(index);
    }

    public void deletePost(Post post) {
        int index = -1;
        if (mChildPosts.contains(post) ) {
            index = mChildPosts.indexOf(post);
            mChildPosts.remove(index);
            mParentPosts.remove(index);

            notifyItemRemoved(index);
        }
    }

    public void addAllPosts(List<List<Post>> list, long channelLastReadAt) {
        boolean supportSubscribe = mApiManager.support("SYNO.Chat.Post.Subscribe", 2);
        mUnreadBlockCount = 0;
        clearWithoutNotify();

        if (supportSubscribe) {
            addAllPostsWithUnreadThreadMap(list);
        } else {
            addAllPostsWithoutUnreadThreadMap(list, channelLastReadAt);
        }

        notifyDataSetChanged();
    }

    private void addAllPostsWithUnreadThreadMap(List<List<Post>> list) {
        for (int i = 0; i < list.size(); i++) {
            List<Post> postBlock = list.get(i);
            if (postBlock == null || postBlock.size() < 2) {
                continue;
            }

            Post post = postBlock.get(0);
            Post child1 = postBlock.get(1);

            if (!hasUnreadComment(post) && !hasOutDatedComment(post)) {
                mParentPosts.add(post);
                mChildPosts.add(child1);
            } else {
                mParentPosts.add(mUnreadBlockCount, post);
                mChildPosts.add(mUnreadBlockCount, child1);
                mUnreadBlockCount++;
            }
        }
    }

    private Boolean hasUnreadComment(Post post) {
        return post != null && mUnreadThreadMap != null && mUnreadThreadMap.containsKey(post.postId())
                && mUnreadThreadMap.get(post.postId()) != 0;
    }

    private Boolean hasOutDatedComment(Post post) {
        return post != null && mOutDatedCommentMap != null && mOutDatedCommentMap.containsKey(post.postId())
                && mOutDatedCommentMap.get(post.postId()) != 0;
    }

    private void addAllPostsWithoutUnreadThreadMap(List<List<Post>> list, long channelLastReadAt) {
        for (int i = 0; i < list.size(); i++) {
            List<Post> postBlock = list.get(i);
            if (postBlock == null || postBlock.size() < 2) {
                continue;
            }

            Post post = postBlock.get(0);
            Post child1 = postBlock.get(1);

            Post lastPost = postBlock.get(postBlock.size() - 1);
            // put unread posts on the top by comparing with the channel last-read time
            if (channelLastReadAt < lastPost.createAt()) {
                mParentPosts.add(mUnreadBlockCount, post);
                mChildPosts.add(mUnreadBlockCount, child1);
                mUnreadBlockCount++;
            } else {
                mParentPosts.add(post);
                mChildPosts.add(child1);
            }
        }
    }

    private void clearWithoutNotify() {
        mParentPosts.clear();
        mChildPosts.clear();
    }

    public List<Post> getParentPosts() {
        return mParentPosts;
    }

    @Override
    public int getItemCount() {
        return mParentPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // if none or all of the threads are unread, use THREAD
        if (mUnreadBlockCount != 0 && mUnreadBlockCount != mParentPosts.size()) {
            if (position == mUnreadBlockCount) {
                return THREAD_WITH_DIVIDER;
            }
        }
        return THREAD;
    }

    public interface Callbacks {
        void onShowVote(Post post);
        void onAddComment(long threadId);
        void onOpen(long postId, long threadId, int position, String fileName, boolean isSnippet, String group);
        void onDownload(Post post);
        void onAddBookmark(long postId);
        void onRemoveBookmark(long postId);
        void onJump(int channelId, long postId, long threadId);
        void onPin(long postId);
        void onUnpin(long postId);
        void onClickUnsafeUrl(Post post);
        void unSubscribe(long postId);
        void subscribe(long postId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == THREAD) {
            View rootView = inflater.inflate(R.layout.item_card_comments, parent, false);
            return new ViewHolder(rootView);
        } else {
            View rootView = inflater.inflate(R.layout.item_card_comments_with_divider, parent, false);
            return new ViewHolder(rootView);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        bindPostItems(viewHolder, position);
    }

    private void bindPostItems(ViewHolder viewHolder, int position) {
        if (position == 0) {
            viewHolder.dummyView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dummyView.setVisibility(View.GONE);
        }

        if (mParentPosts.get(position) != null) {
            mCommonViewBinder.bindAvatar(mParentPosts.get(position), viewHolder.initialView, viewHolder.avatarLayout);
            bindParent(viewHolder, mParentPosts.get(position));
        }
        if (mChildPosts.get(position) != null ) {
            viewHolder.childLayout.setVisibility(View.VISIBLE);
            viewHolder.divider1.setVisibility(View.VISIBLE);
            bindChild(viewHolder, mChildPosts.get(position));
        } else {
            viewHolder.childLayout.setVisibility(View.GONE);
            viewHolder.divider1.setVisibility(View.GONE);
        }
    }

    private void bindParent(ViewHolder viewHolder, Post post) {
        mCommonViewBinder.bindName(post, viewHolder.nameView);
        mCommonViewBinder.bindCreateTime(post, viewHolder.createTimeView);

        if (post.isVote()) {
            viewHolder.messageView.setVisibility(View.GONE);
            viewHolder.fileLayoutHolder.fileLayout.setVisibility(View.GONE);
            viewHolder.urlsView.setVisibility(View.GONE);
            viewHolder.unsafeUrlLayout.setVisibility(View.GONE);
            mCommonViewBinder.bindVote(post, viewHolder.voteOutlineHolder);
        } else {
            viewHolder.voteOutlineHolder.voteLayout.setVisibility(View.GONE);
            mCommonViewBinder.bindMessage(post.spannable(), post.updateAt(), viewHolder.messageView);
            mCommonViewBinder.bindFile(post, viewHolder.fileLayoutHolder);
            mCommonViewBinder.bindFirstUrlOg(post, viewHolder.urlsView, true);
            mCommonViewBinder.bindUnsafeUrl(post, viewHolder.unsafeUrlLayout);
        }

        mCommonViewBinder.bindComments(post, mUnreadThreadMap, mOutDatedCommentMap, viewHolder.commentView);
    }

    private void bindChild(ViewHolder viewHolder, Post post) {
        mCommonViewBinder.bindName(post, viewHolder.nameView_child1);
        mCommonViewBinder.bindCreateTime(post, viewHolder.createTimeView_child1);

        if (post.viewType() == Comment.VIEW_TYPE_STICKER) {
            viewHolder.messageView_child1.setVisibility(View.GONE);
            viewHolder.sticker_child1.setVisibility(View.VISIBLE);
            mCommonViewBinder.bindSticker(post, viewHolder.sticker_child1);
        } else {
            viewHolder.messageView_child1.setVisibility(View.VISIBLE);
            viewHolder.sticker_child1.setVisibility(View.GONE);
            Spannable spannable = post.spannable();
            mCommonViewBinder.bindMessage(spannable, post.updateAt(), viewHolder.messageView_child1);
        }
        mCommonViewBinder.bindFile(post, viewHolder.fileLayout_child1, viewHolder.imageView_child1,
                viewHolder.titleView_child1, viewHolder.sizeView_child1);

        switch (post.state()) {
            case Post.FAILED:
            case Post.OUTDATED:
                if (viewHolder.exclamationView != null) {
                    viewHolder.exclamationView.setVisibility(View.VISIBLE);
                }
                viewHolder.childLayout.setBackgroundResource(R.drawable.message_tmp_bg);
                viewHolder.childLayout.setAlpha(1.0f);
                break;
            default:
                viewHolder.childLayout.setBackgroundResource(R.drawable.message_bg);
                viewHolder.childLayout.setAlpha(1.0f);
                if (viewHolder.exclamationView != null) {
                    viewHolder.exclamationView.setVisibility(View.GONE);
                }
                break;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.dummy_view) View dummyView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.name) TextView nameView;

        @Bind(R.id.unsafe_url_layout) View unsafeUrlLayout;
        @Bind(R.id.urls) UrlsView urlsView;

        @Bind(R.id.create_time) TextView createTimeView;

        @Bind(R.id.message) TextView messageView;

        FileLayoutHolder fileLayoutHolder;
        VoteOutlineHolder voteOutlineHolder;

        @Bind(R.id.comment) TextView commentView;

        @Bind(R.id.divider1) View divider1;
        @Bind(R.id.create_time_child1) TextView createTimeView_child1;
        @Bind(R.id.name_child1) TextView nameView_child1;
        @Bind(R.id.message_child1) TextView messageView_child1;
        @Bind(R.id.sticker_child1) ImageView sticker_child1;
        @Bind(R.id.file_layout_child1) RelativeLayout fileLayout_child1;
        @Bind(R.id.image_child1) ImageView imageView_child1;
        @Bind(R.id.title_child1) TextView titleView_child1;
        @Bind(R.id.size_child1) TextView sizeView_child1;
        @Bind(R.id.exclamation) ImageView exclamationView;
        @Bind(R.id.child1) RelativeLayout childLayout;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            fileLayoutHolder = new FileLayoutHolder(itemView);
            voteOutlineHolder = new VoteOutlineHolder(itemView);
            SpanUtil.setClickSpanListener(messageView);
            SpanUtil.setClickSpanListener(messageView_child1);
            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
                nameView_child1.setMaxWidth(maxWidth);
            }
        }

        @OnClick(R.id.unsafe_url_layout) void onUnSafeUrlClick() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mParentPosts.get(position);
                mCallbacks.onClickUnsafeUrl(post);
            }
        }

        @OnClick(R.id.file_layout) public void open() {
            if (mParentPosts == null || mParentPosts.isEmpty()) {
                return;
            }
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mParentPosts.get(position);
                FileProp file = post.file();
                if (file != null) {
                    mCallbacks.onOpen(post.postId(), post.threadId(), position, file.displayName(), file.isSnippet(), "search");
                }
            }
        }

        @OnClick(R.id.file_layout_child1) public void open_child1() {
            if (mChildPosts == null || mChildPosts.isEmpty()) {
                return;
            }
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mChildPosts.get(position);
                FileProp file = post.file();
                if (file != null) {
                    mCallbacks.onOpen(post.postId(), post.threadId(), position, file.displayName(), file.isSnippet(), "list");
                }
            }
        }

        @OnClick(R.id.vote_layout) void onVoteClick() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post post = mParentPosts.get(position);
                if (post.prop().vote().isDelete()) {
                    mCallbacks.onAddComment(post.postId());
                } else {
                    mCallbacks.onShowVote(post);
                }
            }
        }

        @OnClick(R.id.add_comment_layout) public void openThread() {
            if (mParentPosts == null || mParentPosts.isEmpty()) {
                return;
            }

            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Post parentPost = mParentPosts.get(position);
                long threadId = parentPost.postId();
                mCallbacks.onAddComment(threadId);
            }
        }

        @OnClick(R.id.option) public void option(final View v) {
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Context context = v.getContext();
            if (mParentPosts == null || mParentPosts.isEmpty() ||
                    mChildPosts == null || mChildPosts.isEmpty()) {
                return;
            }

            final Post parent = mParentPosts.get(position);
            final Post child1 = mChildPosts.get(position);

            final long postId = parent.postId();
            final boolean canAddBookmark = !parent.isStar();
            final boolean hasFile = parent.file() != null && parent.file().size() != 0;
            final boolean canPin = parent.lastPinAt() == 0;
            final boolean canUnpin = parent.lastPinAt() != 0;
            final boolean canBookmark = parent.isStar();

            final SynoActionSheet synoActionSheet = new SynoActionSheet(v.getContext());

            final List<SynoActionSheet.TextButton> firstGroup = new ArrayList<>();

            firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.jump_to_post),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null) {
                                mCallbacks.onJump(parent.channelId(), parent.postId(), parent.threadId());
                                synoActionSheet.dismiss();
                            }
                        }
                    }));


            if (mAccountManager != null && mAccountManager.isSubscribedPost(postId, parent.channelId())) {
                firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.unsubscribe),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!hasOutDatedComment(parent)) {
                                    if (position < mUnreadBlockCount) {
                                        mUnreadBlockCount -= 1;
                                    }
                                    mParentPosts.remove(parent);
                                    mChildPosts.remove(child1);
                                    notifyItemRemoved(position);
                                    if (mParentPosts.size() > 0) {
                                        notifyItemChanged(0);
                                    }
                                }

                                if (mCallbacks != null) {
                                    mCallbacks.unSubscribe(parent.postId());
                                }
                                synoActionSheet.dismiss();
                            }
                        }));

            } else {
                firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.subscribe),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.subscribe(parent.postId());
                                }
                                synoActionSheet.dismiss();
                            }
                        }));
            }

            if (canPin) {
                firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.pin_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.onPin(postId);
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }
            if (canUnpin) {
                firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.unpin_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.onUnpin(postId);
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }
            if (canAddBookmark) {
                    firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.add_bookmark),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.onAddBookmark(parent.postId());
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }
            if (canBookmark) {
                firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.remove_bookmark),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.onRemoveBookmark(parent.postId());
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }

            if (hasFile) {
                    firstGroup.add(new SynoActionSheet.TextButton(context.getString(R.string.download),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallbacks != null) {
                                    mCallbacks.onDownload(parent);
                                    synoActionSheet.dismiss();
                                }
                            }
                        }));
            }

            final List<List<SynoActionSheet.TextButton>> synoGroups = new ArrayList<>();
            synoGroups.add(firstGroup);

            synoActionSheet.setTextButtonGroups(synoGroups);

            KeyboardUtil.hideKeyboard(mFragment.getActivity());
            // show the sheet shortly after hiding the keyboard
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synoActionSheet.showPopupWindow(v);
                }
            }, 100);
        }
    }
}
