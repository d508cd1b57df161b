/*
 * Holds a list of Post objects for a RecyclerView and binds each one into a reminder card that
 * shows the reminder time formatted for the device locale. Callers change the list through addAll,
 * updatePost, remove and clear. Each of these mutates mPosts and then sends the matching notify
 * call, so only the affected rows refresh. Name, time, message, file, link preview and avatar are
 * handed to the injected CommonViewBinder. Clicks inside a card are mapped back to a Post through
 * getAdapterPosition and passed to the hosting fragment, but only when that fragment implements
 * Callbacks.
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
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.widget.UrlsView;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {
    private Fragment mFragment;
    /**
     * Null unless the fragment given to the constructor implements Callbacks. Every use below
     * checks for null first, so a fragment without it gets a list whose taps do nothing.
     */
    private Callbacks mCallbacks;
    /**
     * Backing list in display order. RecyclerView's adapter positions are indexes into it, so
     * every mutation must be followed by the matching notify call.
     */
    private List<Post> mPosts = new ArrayList<>();

    /**
     * Set by field injection after the constructor returns, so it is null inside the constructor
     * and usable only from binding onwards.
     */
    @Inject CommonViewBinder mCommonViewBinder;

    @Inject
    ReminderAdapter(Fragment fragment) {
        mFragment = fragment;

        if (mFragment instanceof Callbacks) {
            mCallbacks = (Callbacks)mFragment;
        }
    }

     /**
     * Batch add posts. New posts will be added only when it is not shown. New posts are sorted
     * by remind time in ascending order and appended at the end.
     *
     * @param posts new posts
     */
    public void addAll(List<Post> posts) {
        // Locks on the class object, so the lock is shared with remove and with every other
        // ReminderAdapter instance.
        synchronized (ReminderAdapter.class) {
            // toSortedList emits exactly one list, possibly empty, and toBlocking waits for it on
            // the calling thread. The empty-list default applies only if nothing is emitted.
            List<Post> sortedPosts = Observable.from(posts)
                .filter(new Func1<Post, Boolean>() {
                    @Override
                    public Boolean call(Post post) {
                        // Drops posts already in the list, as decided by Post.equals. The check is
                        // against mPosts only, so two equal posts in the same batch are both kept.
                        return !mPosts.contains(post);
                    }
                })
                .toSortedList(new Func2<Post, Post, Integer>() {
                    @Override
                    public Integer call(Post post1, Post post2) {
                        // Posts without a prop compare as equal to any other post, so the ordering
                        // only ranks pairs that both have a prop.
                        if(post1.prop() != null && post2.prop() != null) {
                            // The cast boxes the primitive remind time so Long.compareTo can be
                            // used, which gives ascending order.
                            return ((Long)(post1.prop().remindAt())).compareTo(post2.prop().remindAt());
                        } else {
                            return 0;
                        }
                    }
                })
               .toBlocking().firstOrDefault(Collections.<Post>emptyList());

            if(sortedPosts != null && !sortedPosts.isEmpty()) {
                // An empty list gets a full refresh; otherwise the batch goes after the current
                // last item. Only the batch itself is sorted, so existing remind times [100, 300]
                // plus a new batch [200, 50] give [100, 300, 50, 200].
                if (mPosts.isEmpty()) {
                    mPosts.addAll(sortedPosts);
                    notifyDataSetChanged();
                } else {
                    int start = mPosts.size();
                    mPosts.addAll(start, sortedPosts);
                    notifyItemRangeInserted(start, sortedPosts.size());
                }
            }

        }

    }

    /**
     * Update post. If the post has been shown, update it. Otherwise, insert it before the first
     * post with a later remind time.
     *
     * @param post new post
     */
    public void updatePost(Post post) {
        // Looks the post up by Post.equals. A match is replaced in place, and only that row is
        // refreshed.
        int index = mPosts.indexOf(post);
        if(index < 0) {
            int size = mPosts.size();
            // Defaults to appending at the end, which is also where a post without a prop lands.
            int position = size;
            if(post.prop() != null) {
                for (int i = 0; i < mPosts.size(); i++) {
                    Prop rowProp = mPosts.get(i).prop();
                    // The test is strictly later, so a new post goes after existing ones with the
                    // same time, and rows without a prop are passed over. With times [100, 200,
                    // 300], a new 200 gets position 2.
                    if(rowProp != null && rowProp.remindAt() > post.prop().remindAt()) {
                        position = i;
                        break;
                    }
                }
            }
            mPosts.add(position, post);
            notifyItemInserted(position);
            // Only an insert at the top makes the fragment scroll to position 0.
            if(mCallbacks != null && position == 0)
                mCallbacks.scrollTo(0);
        } else {
            mPosts.set(index, post);
            notifyItemChanged(index);
        }
    }

    public void remove(Post post) {
        // Matches by postId rather than Post.equals, and removes only the first row with that id.
        // An unknown id changes nothing.
        long postId = post.postId();
        int index = -1;

        synchronized (ReminderAdapter.class) {
            for (int i = 0; i < mPosts.size(); i++) {
                if(mPosts.get(i).postId() == postId) {
                    index = i;
                    break;
                }
            }
            if(index != -1) {
                mPosts.remove(index);
                notifyItemRemoved(index);
            }
        }

    }

    public void clear() {
        // Full refresh, since every row is gone.
        mPosts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each post reports its own view type, though onCreateViewHolder inflates the same card
        // layout for any type.
        return mPosts.get(position).viewType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_card_reminder, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // The context comes from a bound view, so the string lookup below uses that view's
        // resources.
        Context context = viewHolder.nameView.getContext();

        final Post post = mPosts.get(position);

        mCommonViewBinder.bindName(post, viewHolder.nameView);
        mCommonViewBinder.bindCreateTime(post, viewHolder.createTimeView);
        mCommonViewBinder.bindMessage(post.spannable(), post.updateAt(), viewHolder.messageView);
        mCommonViewBinder.bindFile(post, viewHolder.fileLayoutHolder);
        mCommonViewBinder.bindFirstUrlOg(post, viewHolder.urlsView);
        mCommonViewBinder.bindAvatar(post, viewHolder.initialView, viewHolder.avatarLayout);

        Prop prop = post.prop();
        // A remindAt of 0 means no remind time. The remind text view is then cleared.
        if (prop != null && prop.remindAt() != 0) {
            // A new SimpleDateFormat is built on every bind, using TimeUtil's pattern and the
            // current default locale. format takes the boxed long as milliseconds since the epoch.
            String pattern = TimeUtil.getBestDateTimePattern();
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

            String date = format.format(prop.remindAt());
            // The formatted date is passed as the format argument of the remind_at string
            // resource.
            String remindText = context.getString(R.string.remind_at, date);
            viewHolder.remindAtView.setText(remindText);
        } else {
            // Cleared explicitly because holders are recycled and would otherwise keep the
            // previous post's remind text.
            viewHolder.remindAtView.setText(null);
        }
    }

    /**
     * Card holder. AvatarHolder binds the avatar, name and creation-time views; this class binds
     * the remaining card views and handles taps on the card, the thumbnail and the option button.
     */
    class ViewHolder extends AvatarHolder {
        @Bind(R.id.remind_at_time_text) TextView remindAtView;
        @Bind(R.id.message) TextView messageView;
        @Bind(R.id.urls) UrlsView urlsView;

        FileLayoutHolder fileLayoutHolder;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            // Built on the same item view and handed to bindFile on each bind.
            fileLayoutHolder = new FileLayoutHolder(itemView);

            SpanUtil.setClickSpanListener(messageView);
        }

        @OnClick(R.id.card_view)
        void onPostClick() {
            // getAdapterPosition indexes mPosts directly, even before the next layout.
            int position = getAdapterPosition();
            // NO_POSITION shows up while the item is being removed or right after a full data
            // reset. Taps at that moment are ignored.
            if (position == RecyclerView.NO_POSITION) return;
            Post post = mPosts.get(position);
            if (mCallbacks != null) {
                mCallbacks.onEditReminder(post);
            }
        }

        @OnClick(R.id.thumbnail)
        public void open() {
            // Only posts that have a file forward the tap. onOpen receives the post id together
            // with the file's display name and snippet flag.
            if (mCallbacks != null) {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                Post post = mPosts.get(pos);
                FileProp file = post.file();
                if (file != null) {
                    mCallbacks.onOpen(post.postId(), file.displayName(), file.isSnippet());
                }
            }
        }

        @OnClick(R.id.option)
        public void option(final View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The post is captured once here, so the sheet's buttons act on this post even if the
            // list changes while the sheet is open.
            final Post post = mPosts.get(pos);

            Context c = v.getContext();
            final SynoActionSheet synoActionSheet = new SynoActionSheet(v.getContext());
            List<SynoActionSheet.TextButton> textBtns = new ArrayList<>();

            SynoActionSheet.TextButton jumpToPostButton =
                new SynoActionSheet.TextButton(c.getString(R.string.jump_to_post),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The sheet is dismissed inside the callbacks check, so it closes only
                            // when a host is attached.
                            if (mCallbacks != null) {
                                // The post's threadId is passed as the messageId argument of
                                // onJump.
                                mCallbacks.onJump(post.channelId(), post.postId(), post.threadId());
                                synoActionSheet.dismiss();
                            }
                        }
                    });

            textBtns.add(jumpToPostButton);

            SynoActionSheet.TextButton editButton =
                new SynoActionSheet.TextButton(c.getString(R.string.edit),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallbacks != null) {
                                mCallbacks.onEditReminder(post);
                                synoActionSheet.dismiss();
                            }
                        }
                    });

            textBtns.add(editButton);

            SynoActionSheet.TextButton deleteButton =
                new SynoActionSheet.TextButton(c.getString(R.string.delete),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCallbacks != null) {
                                mCallbacks.onDeleteReminder(post);
                                synoActionSheet.dismiss();
                            }
                        }
                    });

            textBtns.add(deleteButton);

            List<List<SynoActionSheet.TextButton>> buttonLists = new ArrayList<>();
            // All three buttons form one group, in the order jump, edit, delete.
            buttonLists.add(textBtns);

            synoActionSheet.setTextButtonGroups(buttonLists);

            KeyboardUtil.hideKeyboard(mFragment.getActivity());

            // The Handler uses the click thread's looper, so the popup opens on that thread 100 ms
            // after the keyboard is asked to hide.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    synoActionSheet.showPopupWindow(v);
                }
            }, 100);
        }
    }

    /**
     * Base holder for the shared header views. Both this constructor and the subclass constructor
     * call ButterKnife.bind on the same item view.
     */
    class AvatarHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;
        @Bind(R.id.create_time) TextView createTimeView;

        AvatarHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            // A non-positive width from PixelUtil leaves the name view's own maximum width
            // untouched.
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
            }
        }

        @OnClick(R.id.avatar_layout)
        void onSelectAvatar() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            Post post = mPosts.get(pos);
            if (post == null) return;

            switch (post.type()) {
                case "normal":
                case "sticker":
                case "file":
                case "vote":
                    User u = post.user();
                    if (u != null && TextUtils.equals(u.type(), "human") && !u.isDisabled()) {
                        if (mCallbacks != null) {
                        }
                    }
                    break;
            }
        }





    }

    /**
     * Host hooks, implemented by the fragment given to the constructor. They are called from the
     * click handlers and, for scrollTo, from updatePost.
     */
    public interface Callbacks {
        /*
      Callback for scrolling to specified position.
     */
        void scrollTo(int position);

        /*
      Callback for opening file.
     */
        void onOpen(long postId, String fileName, boolean isSnippet);

        void onEditReminder(Post post);

        void onDeleteReminder(Post post);

        void onJump(int channelId, long postId, long messageId);
    }
}
