/*
 * Feeds a RecyclerView one Button per Action, each labelled with the action's text. The post id,
 * the attachment and the attachment index stay fixed for the adapter's life, so a click only needs
 * to add the button's position to identify what was pressed.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvono.dschat.data.event.ChatBotEvent;
import com.zalvono.dschat.data.model.Action;
import com.zalvono.dschat.data.model.Attachment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of one chat bot attachment. A click posts ChatBotEvent.trigger with the attachment's
 * row index and the button's index; with actions disabled the buttons are shown but inert.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {
    private final Context mContext;
    private final Attachment mAttachment;
    private final int mIndexOfAttachment;
    private final long mPostId;
    private final boolean mEnableAction;
    private final List<Action> mActions = new ArrayList<>();

    public ActionAdapter(Context context, Attachment attachment, int indexOfAttachment, long postId,
                         boolean enableAction) {
        mContext = context;
        mAttachment = attachment;
        mIndexOfAttachment = indexOfAttachment;
        mPostId = postId;
        mEnableAction = enableAction;
    }

    /**
     * Replaces the whole list. A null argument clears it, leaving zero buttons.
     */
    public void addAll(List<Action> actions) {
        mActions.clear();
        if (actions != null) mActions.addAll(actions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mActions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No layout resource is used: the button is built in code, full width and as tall as its
        // text.
        Button button = new Button(mContext);
        button.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Keeps the action text in its own case rather than the button's default upper case.
        button.setAllCaps(false);
        return new ViewHolder(button);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.button.setText(mActions.get(position).text());
        // Disabled buttons receive no clicks, so onClick never posts for them.
        holder.button.setEnabled(mEnableAction);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final Button button;

        ViewHolder(Button button) {
            super(button);
            this.button = button;
            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs when the holder was removed, or the data changed before layout
            // caught up, and the click is dropped. Position 2 means the third action.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                EventBus.getDefault().post(ChatBotEvent.trigger(mPostId, mAttachment, mIndexOfAttachment, position));
            }
        }
    }
}
