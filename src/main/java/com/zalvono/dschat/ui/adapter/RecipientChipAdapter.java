/*
 * Shows chosen recipients as chips in a RecyclerView and reports chip actions to Callbacks set
 * through bind. add and remove update the list and notify only the affected row. A chip for a
 * conversation channel with more than two users shows its member count, and tapping it asks the
 * callbacks to show the members. getRecipients returns the live list.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter to display recipient chips
 */

public class RecipientChipAdapter extends RecyclerView.Adapter<RecipientChipAdapter.ViewHolder> {
    private static final String TAG = "RecipientChipAdapter";
    private List<Recipient> mRecipients = new ArrayList<>();
    /**
     * Set only through bind; it is null until bind is called.
     */
    private Callbacks mCallbacks;

    @Inject
    public RecipientChipAdapter() {
    }

    public interface Callbacks {
        void removeRecipient(Recipient recipient);

        void showMembers(Channel recipient);
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void clear() {
        mRecipients.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the recipient and notifies only the new last index; for example, a third chip is
     * inserted at index 2.
     */
    public void add(Recipient recipient) {
        mRecipients.add(recipient);
        notifyItemInserted(mRecipients.size() - 1);
    }

    /**
     * indexOf compares with equals; a recipient that is not in the list gives -1, and nothing
     * changes.
     */
    public void remove(Recipient recipient) {
        int position = mRecipients.indexOf(recipient);

        if (position >= 0) {
            mRecipients.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Returns the live list, not a copy, so callers see every later add, remove or clear.
     */
    public List<Recipient> getRecipients() {
        return mRecipients;
    }

    @Override
    public int getItemCount() {
        return mRecipients.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_recipient_chip, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Recipient recipient = mRecipients.get(position);
        final String recipientName = recipient.recipientName();
        holder.nameView.setText(recipientName);

        // Holders are reused, so the badge is hidden first and shown only for a conversation
        // channel with more than two users; for example, 3 users show "3".
        holder.number.setVisibility(View.GONE);
        if (recipient instanceof Channel) {
            Channel channel = (Channel) recipient;
            if (channel.isConversation() && channel.users().size() > 2) {
                holder.number.setVisibility(View.VISIBLE);
                holder.number.setText(String.valueOf(channel.users().size()));
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name)
        TextView nameView;

        @Bind(R.id.number)
        TextView number;

        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.remove)
        void onRemoveClick() {
            // Only reports the chip to the callbacks; this adapter's list is not changed here.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            Recipient recipient = mRecipients.get(position);
            mCallbacks.removeRecipient(recipient);
        }

        /**
         * The tap reaches showMembers only under the same condition that shows the count badge;
         * taps on other chips do nothing.
         */
        @OnClick(R.id.chip)
        void onChipClick() {
            if (mCallbacks != null) {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Recipient recipient = mRecipients.get(position);
                if (recipient instanceof Channel) {
                    Channel channel = (Channel) recipient;
                    if (channel.isConversation() && channel.users().size() > 2) {
                        mCallbacks.showMembers(channel);
                    }
                }
            }
        }
    }
}
