/*
 * Shows a keyword-filtered list of channels with a checkbox per row, and keeps the set of checked
 * channels apart from the filter so a selection survives while a row is hidden and shown again.
 * addAll() and keywordChange() both rebuild the shown list from the full list through
 * updateChannels(). A tap on a checkbox goes through ViewHolder.onCheckChange into add() or
 * remove(). Those update the selected set, rebind only that row's checkbox with a Bundle payload
 * and, when the set really changed, report to the bound Callbacks. mOnBind is raised during each
 * bind so the checkbox events that binding causes are ignored.
 */
package com.zalvono.dschat.ui.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ViewHolder> {
    private static final String TAG = ChannelListAdapter.class.getSimpleName();

    private static final String KEY_SELECTED = "selected";

    /**
     * Rows currently shown: the entries of mOrigChannels that pass the keyword filter, kept in
     * their original order.
     */
    private List<Channel> mChannels = new ArrayList<>();
    private List<Channel> mOrigChannels = new ArrayList<>();
    /**
     * Checked channels; bind reads the checkbox state from here and not from the view, so recycled
     * rows show the right state.
     */
    private Set<Channel> mSelectedChannels = new HashSet<>();

    private Callbacks mCallbacks;
    private String mKeyword;

    /**
     * True only while a bind is setting the checkbox, so onCheckChange can tell binding apart from
     * a user tap.
     */
    private boolean mOnBind;

    @Inject
    public ChannelListAdapter() {
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void clear() {
        mOrigChannels.clear();
        mChannels.clear();
        mSelectedChannels.clear();

        notifyDataSetChanged();
    }

    /**
     * Replaces the full list but keeps mSelectedChannels and the keyword, so an equal channel that
     * comes back is still checked and still filtered.
     */
    public void addAll(Collection<Channel> channels) {
        mOrigChannels.clear();
        mOrigChannels.addAll(channels);

        updateChannels();
    }

    /**
     * Returns true only when the channel was not selected before. The payload asks for a partial
     * bind that flips just the checkbox instead of rebinding the whole row. position must be the
     * row's index in mChannels.
     */
    public boolean add(Channel channel, int position) {
        if (mSelectedChannels.add(channel)) {
            Bundle payload = new Bundle();
            payload.putBoolean(KEY_SELECTED, true);
            notifyItemChanged(position, payload);
            return true;
        }
        return false;
    }

    /**
     * Callers pass no position here, so the row is found by indexOf in the shown list.
     */
    public boolean remove(Channel channel) {
        if (mSelectedChannels.remove(channel)) {
            int position = mChannels.indexOf(channel);
            Bundle payload = new Bundle();
            payload.putBoolean(KEY_SELECTED, false);
            notifyItemChanged(position, payload);
            return true;
        }
        return false;
    }

    public void keywordChange(String keyword) {
        mKeyword = keyword;
        updateChannels();
    }

    /**
     * Matching is a case-insensitive substring test on displayName(): keyword "Dev" keeps
     * "my-devops" because "my-devops" contains "dev". A null or empty keyword keeps every channel.
     * The result replaces mChannels on the main thread.
     */
    private void updateChannels() {
        Observable
            .from(mOrigChannels)
            .filter(new Func1<Channel, Boolean>() {
                @Override
                public Boolean call(Channel channel) {
                    if (TextUtils.isEmpty(mKeyword)) {
                        return true;
                    } else {
                        return channel.displayName().toLowerCase().contains(mKeyword.toLowerCase());
                    }
                }
            })
            .toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<Channel>>() {
                @Override
                public void call(List<Channel> channels) {
                    mChannels.clear();
                    mChannels.addAll(channels);

                    notifyDataSetChanged();
                }
            });
    }

    @Override
    public int getItemCount() {
        return mChannels.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_select, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setChecked below fires onCheckChange; this flag makes that call return early.
        mOnBind = true;

        Channel channel = mChannels.get(position);
        String type = channel.type();
        String name = channel.displayName();

        switch (type) {
            case "public": {
                holder.typeView.setImageResource(R.drawable.bt_public);
                break;
            }
            case "private": {
                holder.typeView.setImageResource(channel.encrypted() ? R.drawable.bt_encrypt : R.drawable.bt_private);
                break;
            }
            case "synobot": {
                holder.typeView.setImageResource(R.drawable.bt_myspace);
                break;
            }
        }
        holder.nameView.setText(String.format(Locale.getDefault(), "%s", name));
        holder.checkBox.setChecked(mSelectedChannels.contains(channel));

        mOnBind = false;
    }

    /**
     * Only the last payload is read. That is the KEY_SELECTED Bundle from add() or remove(). In
     * the payload branch mOnBind is reset here. Otherwise super falls through to the full bind,
     * which resets it itself.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        mOnBind = true;

        if (payloads != null && !payloads.isEmpty()) {
            Bundle bundle = (Bundle) payloads.get(payloads.size() - 1);
            boolean selected = bundle.getBoolean(KEY_SELECTED);
            holder.checkBox.setChecked(selected);

            mOnBind = false;
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.type)
        ImageView typeView;
        @Bind(R.id.name)
        TextView nameView;
        @Bind(R.id.check)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnCheckedChanged(R.id.check)
        public void onCheckChange(boolean isChecked) {
            // Because onCheckedChanged will be called while binding viewholder in onBindViewHolder().
            // Ignore the event.
            if (mOnBind) return;

            // NO_POSITION comes while the row is being removed or updates are pending, and then no
            // channel can be looked up.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Channel channel = mChannels.get(position);
            // add and remove return false when the set already matched, so the callback fires only
            // on a real change. bind() must have set mCallbacks before the first tap, since it is
            // called without a null check.
            if (isChecked) {
                if (add(channel, position)) {
                    mCallbacks.onSelectChannel(channel);
                }
            } else {
                if (remove(channel)) {
                    mCallbacks.onRemoveChannel(channel);
                }
            }
        }
    }

    /**
     * Told only when a tap actually changes the selected set.
     */
    public interface Callbacks {
        void onSelectChannel(Channel channel);
        void onRemoveChannel(Channel channel);
    }
}
