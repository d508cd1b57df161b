/*
 * Shows a filterable list of channels, each with a type icon and a "name (member count)" label,
 * and routes taps to either selecting or joining the channel. The full set lives in mOrigChannels;
 * addAll, keywordChange and showPublic each update one input and rerun updateChannels, which
 * rebuilds the shown list mChannels from scratch by the visibility flag and keyword, then swaps it
 * in on the main thread and refreshes the view. Taps have no effect until bind supplies Callbacks.
 */
package com.zalvono.dschat.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class NamedAdapter extends RecyclerView.Adapter<NamedAdapter.ViewHolder> {
    private static final String TAG = "NamedAdapter";

    private Callbacks mCallbacks;
    private boolean mShowPublic = true;
    private String mKeyword;
    private List<Channel> mChannels = new ArrayList<>();
    /**
     * Unfiltered source for every rebuild; mChannels holds the filtered subset of it that is
     * displayed.
     */
    private List<Channel> mOrigChannels = new ArrayList<>();

    @Inject
    public NamedAdapter() { }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void clear() {
        // Both lists are emptied so that a later keyword or visibility change cannot bring back
        // the old channels.
        mOrigChannels.clear();
        mChannels.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<Channel> channels) {
        // Replaces the held channels rather than appending to them.
        mOrigChannels.clear();
        mOrigChannels.addAll(channels);
        updateChannels();
    }

    public void keywordChange(String keyword) {
        mKeyword = keyword;
        updateChannels();
    }

    public void showPublic(boolean enable) {
        mShowPublic = enable;
        updateChannels();
    }

    private void updateChannels() {
        Observable.from(mOrigChannels)
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        // With mShowPublic false, channels whose type is exactly "public" are
                        // dropped; all other types stay.
                        return mShowPublic || !"public".equals(channel.type());
                    }
                })
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        // A null or empty keyword keeps every channel; otherwise the test is a
                        // case-insensitive substring match, so keyword "Gen" keeps "General" and
                        // "Regency".
                        if (TextUtils.isEmpty(mKeyword)) {
                            return true;
                        }
                        return channel.displayName().toLowerCase().contains(mKeyword.toLowerCase());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> list) {
                        mChannels.clear();
                        mChannels.addAll(list);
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
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_channel, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Channel channel = mChannels.get(position);

        String type = channel.type();
        String name = channel.displayName();
        int memberCount = channel.totalMemberCount();

        // Only "public" and "private" set an icon, private using the encrypted drawable when the
        // channel is encrypted; other types leave the ImageView as it was.
        switch (type) {
            case "public":
                holder.typeView.setImageResource(R.drawable.bt_public);
                break;
            case "private":
                holder.typeView.setImageResource(channel.encrypted() ? R.drawable.bt_encrypt : R.drawable.bt_private);
                break;
        }

        String fromat = "%s (%d)";
        // For example, a channel named general with 12 members is shown as "general (12)".
        holder.nameView.setText(String.format(Locale.getDefault(), fromat, name, memberCount));
    }

    public interface Callbacks {
        void onJoinNamed(int channelId);

        void onSelectChannel(int channelId);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.type) ImageView typeView;
        @Bind(R.id.name) TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(2131362237)
        public void selectChannel() {
            int position = getAdapterPosition();
            // The size check guards against a position taken before the shown list was rebuilt
            // smaller.
            if (mCallbacks != null && position != RecyclerView.NO_POSITION && position < mChannels.size()) {
                Channel channel = mChannels.get(position);
                // Joined channels are reported through onSelectChannel, all others through
                // onJoinNamed.
                if (channel.isJoined()) {
                    mCallbacks.onSelectChannel(channel.channelId());
                } else {
                    mCallbacks.onJoinNamed(channel.channelId());
                }
            }
        }
    }
}
