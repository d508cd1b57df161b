/*
 * Shows a post's attachments as a list, each row rendering the attachment's message text and a
 * nested list of its actions, with a loading indicator in place of the actions while an action is
 * being processed. Callers fill mAttachments through add, addAll, updatePost and clear, and
 * onBindViewHolder builds a fresh ActionAdapter for each row. Processing state lives in
 * mHideAttachments and is toggled by ChatBotEvent messages from EventBus whose post id matches
 * mPostId. For that reason the adapter registers with EventBus at construction and on attach, and
 * unregisters on detach.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ChatBotEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Action;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.ViewHolder> {
    private Context mContext;
    private Fragment mFragment;
    /**
     * Rows in display order; add skips an attachment equal to one already present, but addAll
     * copies its input without that check.
     */
    private List<Attachment> mAttachments = new ArrayList<>();
    /**
     * Attachments whose row currently shows the loading layout instead of its actions; membership
     * is tested with equals.
     */
    private List<Attachment> mHideAttachments = new ArrayList<>();
    private CommonViewBinder mCommonViewBinder;
    private long mPostId;
    private long mUpdateAt;
    /**
     * Passed to every ActionAdapter and, when true, also makes the message text clickable in
     * ViewHolder.
     */
    private boolean mEnableAction = true;

    public AttachmentAdapter(Fragment fragment, AccountManager am, long postId, long updateAt) {
        this(fragment, am, postId, updateAt, true);
    }

    public AttachmentAdapter(Fragment fragment, AccountManager am, long postId, long updateAt, boolean enableAction) {
        mFragment = fragment;
        mContext = fragment.getContext();
        mPostId = postId;
        mUpdateAt = updateAt;
        mEnableAction = enableAction;

        // onAttachedToRecyclerView registers again only when not already registered, so after a
        // detach and reattach the adapter receives events again without a double registration.
        EventBus.getDefault().register(this);
        mCommonViewBinder = new CommonViewBinder(mFragment, am,
                new PreferencesHelper(mContext.getApplicationContext(), new Gson()));
    }

    public void add(int position, Attachment attachment) {
        // The lock is the class object, so it is shared by every AttachmentAdapter instance, not
        // only this one.
        synchronized (AttachmentAdapter.class) {
            if (!mAttachments.contains(attachment)) {
                mAttachments.add(position, attachment);
                notifyItemInserted(position);
            }
        }
    }

    /**
     * Replaces the whole list rather than appending, and leaves mHideAttachments untouched.
     */
    public void addAll(List<Attachment> attachments) {
        synchronized (AttachmentAdapter.class) {
            mAttachments.clear();
            mAttachments.addAll(attachments);
            notifyDataSetChanged();
        }
    }

    public void updatePost(Attachment attachment) {
        synchronized (AttachmentAdapter.class) {
            // Only an attachment equal to an existing entry is replaced in place; any other
            // argument is ignored. Example: if the second entry equals the argument, index 1 is
            // set and only row 1 is rebound.
            if (mAttachments.contains(attachment)) {
                int position = mAttachments.indexOf(attachment);
                mAttachments.set(position, attachment);
                notifyItemChanged(position);
            }
        }
    }

    public void clear() {
        synchronized (AttachmentAdapter.class) {
            mAttachments.clear();
            mHideAttachments.clear();
            notifyDataSetChanged();
        }
    }

    public void showProcessingInAttachment(final int index) {
        // An index at or past the end is ignored; with two attachments, index 2 returns without
        // change.
        if (mAttachments.size() <= index) {
            return;
        }

        final Attachment attachment = mAttachments.get(index);
        mHideAttachments.add(attachment);
        notifyItemChanged(index);
    }

    public void hideProcessingInAttachment(final int index) {
        // Same bound check as showProcessingInAttachment, so a stale index from a shrunken list
        // does nothing.
        if (mAttachments.size() <= index) {
            return;
        }

        final Attachment attachment = mAttachments.get(index);
        mHideAttachments.remove(attachment);
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_attachment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        Attachment attachment = mAttachments.get(position);
        List<Action> actions = attachment.actions();

        // attachment
        mCommonViewBinder.bindMessage(attachment.spannable(), mUpdateAt, viewHolder.message);

        // actions
        viewHolder.recyclerView.setHasFixedSize(true);
        // Every bind makes a new layout manager and ActionAdapter, so the nested list always
        // reflects the attachment and position of the row being bound.
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ActionAdapter actionAdapter = new ActionAdapter(mContext, attachment, position, mPostId, mEnableAction);
        viewHolder.recyclerView.setAdapter(actionAdapter);
        actionAdapter.addAll(actions);

        // INVISIBLE rather than GONE is used on both views, so each keeps its layout space in
        // either state.
        if (mHideAttachments.contains(attachment)) {
            viewHolder.recyclerView.setVisibility(View.INVISIBLE);
            viewHolder.loadingLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            viewHolder.loadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mAttachments.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering on detach stops EventBus from holding this adapter once it leaves its
        // RecyclerView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.message) TextView message;
        @Bind(R.id.recycler_view) RecyclerView recyclerView;
        @Bind(R.id.loading_layout) LinearLayout loadingLayout;
        @Bind(R.id.loading_icon) ImageView loadingIcon;

        public ViewHolder(View view) {
            super(view);

            // Views must be bound before the click-span listener and Glide target below can use
            // message and loadingIcon.
            ButterKnife.bind(this, view);

            if (mEnableAction) {
                SpanUtil.setClickSpanListener(message);
            }

            // The animated loading drawable is requested only while the fragment is added;
            // otherwise loadingIcon is left without it.
            if (mFragment.isAdded()) {
                GlideDrawableImageViewTarget imageViewTarget =
                        new GlideDrawableImageViewTarget(loadingIcon);
                Glide.with(mFragment)
                        .load(R.drawable.chat_loading)
                        .into(imageViewTarget);
            }
        }
    }

    /**
     * Delivered on the main thread, so list changes and notify calls happen there. "trigger" shows
     * loading for the attachment at the event's index and "trigger_finish" hides it; events for
     * other posts and any other action are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBotEvent(ChatBotEvent event) {
        String action = event.action();
        Long postId = event.postId();
        int index = event.indexOfAttachment();

        switch (action) {
            case "trigger":
                if (postId == mPostId) {
                    showProcessingInAttachment(index);
                }
                break;

            case "trigger_finish":
                if (postId == mPostId) {
                    hideProcessingInAttachment(index);
                }
                break;

            default:
                break;
        }
    }
}
