/*
 * Shows scheduled posts in a RecyclerView, one card each, with the post text and the time it will
 * be sent. The list in mPosts changes through addAll, updatePost, remove and clear, each paired
 * with the notify call that matches the change. Rows are mostly identified by cronjobId rather
 * than by equality. The name and avatar on every card come from the user whose id getMyUserId
 * returns, not from the post. Card and option taps are mapped back to a SchedulePost and handed to
 * the fragment when it implements Callbacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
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
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.sylib.synoactionsheet.SynoActionSheet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

public class SchedulePostAdapter extends RecyclerView.Adapter<SchedulePostAdapter.ViewHolder> {
    @Inject CommonViewBinder mCommonViewBinder;
    @Inject PreferencesHelper mPreferenceHelper;
    @Inject AccountManager mAccountManager;

    /**
     * Package-visible. It is also passed to ChatUtil for emoji rendering and supplies the activity
     * when the keyboard is hidden.
     */
    Fragment mFragment;
    private Callbacks mCallbacks;
    /**
     * Display order; indexes match adapter positions.
     */
    private List<SchedulePost> mPosts;

    @Inject
    SchedulePostAdapter(Fragment fragment) {
        mFragment = fragment;
        mPosts = new ArrayList<>();
        if (mFragment instanceof SchedulePostAdapter.Callbacks) {
            mCallbacks = (SchedulePostAdapter.Callbacks)mFragment;
        }
    }

    /**
     * Batch add posts. New posts will be added only when it is not shown.
     * @param posts new posts
     */
    public void addAll(List<SchedulePost> posts) {
        // Shares the class-level lock with remove, across all SchedulePostAdapter instances.
        synchronized (SchedulePostAdapter.class) {
            // toList keeps the incoming order, so the batch is appended exactly as given.
            // toBlocking waits on the calling thread for that single list.
            List<SchedulePost> sortedPosts = Observable.from(posts)
                    .filter(new Func1<SchedulePost, Boolean>() {
                        @Override
                        public Boolean call(SchedulePost post) {
                            // Filters by SchedulePost.equals against the current list only, so
                            // duplicates inside one batch are both kept.
                            return !mPosts.contains(post);
                        }
                    })
                    .toList()
                    .toBlocking().firstOrDefault(Collections.<SchedulePost>emptyList());


            if(sortedPosts != null && !sortedPosts.isEmpty()) {
                // An empty list gets a full refresh; otherwise only the appended range is
                // announced.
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
     * Update post. If a post with the same cronjob id has been shown, update it. Otherwise,
     * insert it before the first post with a later send time.
     *
     * @param post new post
     */
    public void updatePost(SchedulePost post) {
        // A row with the same cronjobId is replaced in place even when equals would not match, and
        // the method returns without inserting.
        for(int i =0;i<mPosts.size();i++) {
            if(mPosts.get(i).cronjobId() == post.cronjobId()) {
                mPosts.set(i, post);
                notifyItemChanged(i);
                return;
            }
        }

        // Reached only when no cronjobId matched. A post equal to an existing row is still
        // replaced at that row.
        int index = mPosts.indexOf(post);
        if(index < 0) {
            int size = mPosts.size();
            int position = size;
            for (int i = 0; i < mPosts.size(); i++) {
                // The test is strictly later, so ties go after existing rows. With send times [10,
                // 20, 30], a new 25 or a new 20 both go to position 2.
                if (mPosts.get(i).sendAt() > post.sendAt()) {
                    position = i;
                    break;
                }
            }
            mPosts.add(position, post);
            notifyItemInserted(position);
            // Only an insert at position 0 scrolls the list to the top.
            if(mCallbacks != null && position == 0)
                mCallbacks.scrollTo(0);
        } else {
            mPosts.set(index, post);
            notifyItemChanged(index);
        }
    }

    /**
     * Removes the first row whose cronjobId equals the given id; an unknown id changes nothing.
     */
    public void remove(int childId) {
        int index = -1;

        synchronized (SchedulePostAdapter.class) {
            for (int i = 0; i < mPosts.size(); i++) {
                if(mPosts.get(i).cronjobId() == childId) {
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
        mPosts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPosts.size();
    }

    @Override
    public SchedulePostAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_card_schedule_post, parent, false);

        return new SchedulePostAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SchedulePostAdapter.ViewHolder holder, int position) {
        Context context = holder.nameView.getContext();

        final SchedulePost post = mPosts.get(position);

        // defer postpones reading the user id and starting the query until subscribe. The Action1
        // handles each emitted user; a null user leaves the name and avatar views as they were.
        Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                int id = mPreferenceHelper.getMyUserId();
                return mAccountManager.queryUser(id);
            }
        }).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                if(user == null) {
                    return;
                }
                String username = user.username();
                String nickname = user.nickname();
                mCommonViewBinder.bindAvatar(user, holder.initialView, holder.avatarLayout);
                // The nickname is shown when it is non-empty; otherwise the username is shown.
                holder.nameView.setText(TextUtils.isEmpty(nickname) ? username : nickname);
            }
        });


        Spannable spannable = post.spannable();
        // Visibility is set in both branches because a recycled holder may still carry the
        // previous row's state.
        if (TextUtils.isEmpty(spannable)) {
            holder.messageView.setVisibility(View.GONE);
        } else {
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageView.setText(spannable);
            // The already-set spannable and its view are passed to ChatUtil together with the
            // account manager and fragment.
            showStickers(spannable, holder.messageView);
        }

        // Formats sendAt as milliseconds since the epoch, using TimeUtil's pattern and the default
        // locale, as the argument of the schedule_send_on string.
        String pattern = TimeUtil.getBestDateTimePattern();
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        String date = format.format(post.sendAt());
        String scheduleOnText = context.getString(R.string.schedule_send_on, date);
        holder.ScheduleOnView.setText(scheduleOnText);
    }

    private void showStickers(Spannable spannable, TextView messageView) {
        ChatUtil.showEmojiInTextView(spannable, messageView, mAccountManager, mFragment);
    }

    /**
     * Both this class and AvatarHolder declare a nameView bound to R.id.name. onBindViewHolder
     * reads this class's field, while AvatarHolder applies the width limit to its own field.
     */
    class ViewHolder extends SchedulePostAdapter.AvatarHolder {
        @Bind(R.id.schedule_on_time_text) TextView ScheduleOnView;
        @Bind(R.id.message) TextView messageView;
        @Bind(R.id.name) TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            SpanUtil.setClickSpanListener(messageView);
        }

        @OnClick(R.id.card_view)
        void onPostClick() {
            // getAdapterPosition indexes mPosts directly, even before the next layout.
            int position = getAdapterPosition();
            // Taps on a row that has no current position are ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            SchedulePost post = mPosts.get(position);
            if (mCallbacks != null) {
                mCallbacks.onEditSchedulePost(post);
            }
        }

        @OnClick(R.id.option)
        public void option(final View v) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Captured when the sheet opens, so edit and delete act on this post even if the list
            // changes in the meantime.
            final SchedulePost post = mPosts.get(pos);

            Context c = v.getContext();
            final SynoActionSheet synoActionSheet = new SynoActionSheet(v.getContext());
            List<SynoActionSheet.TextButton> textBtns = new ArrayList<>();

            SynoActionSheet.TextButton editButton =
                    new SynoActionSheet.TextButton(c.getString(R.string.edit),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mCallbacks != null) {
                                        mCallbacks.onEditSchedulePost(post);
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
                                        // Delete hands over only the cronjobId, the same key
                                        // remove takes.
                                        mCallbacks.onDeleteSchedulePost(post.cronjobId());
                                        synoActionSheet.dismiss();
                                    }
                                }
                            });

            textBtns.add(deleteButton);

            List<List<SynoActionSheet.TextButton>> buttonLists = new ArrayList<>();
            // Both buttons go into a single group, edit first.
            buttonLists.add(textBtns);

            synoActionSheet.setTextButtonGroups(buttonLists);

            KeyboardUtil.hideKeyboard(mFragment.getActivity());

            // The popup is posted to the current thread's looper and shown 100 ms after the
            // keyboard-hide request.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    synoActionSheet.showPopupWindow(v);
                }
            }, 100);
        }
    }

    class AvatarHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.avatar_layout) FrameLayout avatarLayout;
        @Bind(R.id.avatar) ImageView avatarView;
        @Bind(R.id.initial) TextView initialView;
        @Bind(R.id.name) TextView nameView;

        AvatarHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // A non-positive result leaves the name width unlimited by this holder.
            int maxWidth = PixelUtil.getNameViewMaxWidth(nameView.getContext(), true);
            if (maxWidth > 0) {
                nameView.setMaxWidth(maxWidth);
            }
        }
    }

    /**
     * Implemented by the host fragment; when the fragment does not implement it, the adapter skips
     * these calls.
     */
    public interface Callbacks {
        /*
        Callback for scrolling to specified position.
        */
        void scrollTo(int position);

        void onEditSchedulePost(SchedulePost post);

        void onDeleteSchedulePost(int cronjobId);
    }
}
