/*
 * Suggests hashtags in a RecyclerView from two lists: mOriginalValues collects every tag passed to
 * addAll without duplicates, and mItems holds the subset last matched by filter. filter must run
 * before anything shows, since addAll alone never changes mItems or notifies. clearAll empties
 * only the shown list and keeps the known tags for the next filter. A tap passes the bare tag,
 * without the '#' shown on screen, to the bound Callbacks.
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class HashtagAdapter extends RecyclerView.Adapter<HashtagAdapter.ViewHolder> {
    private static final String TAG = HashtagAdapter.class.getSimpleName();

    public interface Callbacks {
        void onSelectHashtag(String hashtag);
    }

    private Callbacks mCallbacks;
    private List<String> mOriginalValues = new ArrayList<>();
    private List<String> mItems = new ArrayList<>();

    @Inject
    public HashtagAdapter() {
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void addAll(Collection<String> collection) {
        // Runs synchronously on the calling thread: existing tags come first, then new ones, and
        // distinct keeps the first occurrence of each hash code, so e.g. [a, b] plus [b, c]
        // becomes [a, b, c]. The list is cleared only after toList has emitted, once reading it is
        // done.
        Observable.from(mOriginalValues)
                .concatWith(Observable.from(collection))
                .distinct(new Func1<String, Integer>() {
                    @Override
                    public Integer call(String tag) {
                        return new HashCodeBuilder(17, 31)
                                .append(tag)
                                .hashCode();
                    }
                })
                .toList()
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> hashtags) {
                        mOriginalValues.clear();
                        mOriginalValues.addAll(hashtags);
                    }
                });
    }

    public void filter(final String input) {
        Observable.from(mOriginalValues)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Case-insensitive substring match in the default locale; e.g. input an
                        // keeps Android and banana, and an empty input keeps every tag.
                        return s.toLowerCase()
                                .contains(input.toLowerCase());
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> hashtags) {
                        // Runs as a later message on the main thread even when filter is called
                        // there, so mItems changes and the notify happen together on the UI
                        // thread.
                        mItems.clear();
                        mItems.addAll(hashtags);
                        notifyDataSetChanged();
                    }
                });
    }

    public void clearAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_hashtag, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String hashtag = mItems.get(position);
        // Locale.US keeps the format independent of the device locale.
        holder.hashtagView.setText(String.format(Locale.US, "#%s", hashtag));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.hashtag) TextView hashtagView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.item)
        public void selectHashtag() {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            String hashtag = mItems.get(pos);
            if (null != mCallbacks) {
                mCallbacks.onSelectHashtag(hashtag);
            }
        }
    }
}
