/*
 * Shows saved search queries in a RecyclerView, one row per Query, with a text summary of each
 * query's filled-in criteria. A row can be swiped left to a fixed open offset. The open state is
 * kept on each Query through swiped(): the swipe result actions set it, and onBindViewHolder reads
 * it back, so a recycled row is drawn open or closed to match its Query. Clicks look up the Query
 * at the holder's current adapter position and pass it to the Callbacks of the injected fragment,
 * which are used only if that fragment implements the interface.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter for query list
 */

public class QueryAdapter extends RecyclerView.Adapter<QueryAdapter.ViewHolder> implements
        SwipeableItemAdapter<QueryAdapter.ViewHolder> {
    private static final String TAG = "QueryAdapter";
    /**
     * Null when the injected fragment does not implement Callbacks; search, delete and
     * advancedSearch all check it before calling out.
     */
    private Callbacks mCallbacks;
    /**
     * After addAll this is the caller's own list object rather than a copy, so clear() and
     * delete() also change that list.
     */
    private List<Query> mQueries = new ArrayList<>();

    public interface Callbacks {
        void onSearch(Query query);

        void onAdvancedSearch(Query query);

        void onDelete(Query query);
    }

    /**
     * The fragment is used only as an optional callback target; a fragment without Callbacks still
     * gets a working adapter whose clicks report nowhere.
     */
    @Inject
    public QueryAdapter(Fragment fragment) {
        if (fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }

        // use stable ids
        setHasStableIds(true);
    }

    /**
     * Keeps the given list without copying it and redraws every row; queries must not be null,
     * because getItemCount calls size() on it.
     */
    public void addAll(List<Query> queries) {
        mQueries = queries;
        notifyDataSetChanged();
    }

    public void clear() {
        mQueries.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mQueries.size();
    }

    @Override
    public long getItemId(int position) {
        // With stable ids enabled, each row's id comes straight from Query.hashCode(), so it
        // follows whatever that method computes.
        return mQueries.get(position).hashCode();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_query, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The view's context is needed to resolve the localized labels that start each section.
        Context context = holder.queryView.getContext();

        Query query = mQueries.get(position);

        StringBuilder sb = new StringBuilder();

        // Each section is written only when its field is non-null and non-empty, in the form
        // "label: a, b" plus a newline. The first flag keeps the comma off the first entry, so
        // users Ann and Bob give "<from_user label>: Ann, Bob".
        if (query.users != null && !query.users.isEmpty()) {
            sb.append(context.getString(R.string.from_user));
            sb.append(": ");

            boolean first = true;
            for (User user : query.users) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(user.name());

                first = false;
            }
            sb.append("\n");
        }

        if (query.channels != null && !query.channels.isEmpty()) {
            sb.append(context.getString(R.string.in_channel));
            sb.append(": ");

            boolean first = true;
            for (Channel channel : query.channels) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(channel.displayName());

                first = false;
            }

            sb.append("\n");
        }

        if (query.has != null && !query.has.isEmpty()) {
            sb.append(context.getString(R.string.has));
            sb.append(": ");

            boolean first = true;
            for (String has : query.has) {
                if (!first) {
                    sb.append(", ");
                }

                // Maps raw "has" keys to localized labels: "star" shows the bookmark label and
                // "pin" shows the pinned post title. Any other value adds no label text.
                switch (has) {
                    case "reaction":
                        sb.append(context.getString(R.string.reaction));
                        break;
                    case "file":
                        sb.append(context.getString(R.string.file));
                        break;
                    case "url":
                        sb.append(context.getString(R.string.url));
                        break;
                    case "star":
                        sb.append(context.getString(R.string.bookmark));
                        break;
                    case "thread":
                        sb.append(context.getString(R.string.thread));
                        break;
                    case "pin":
                        sb.append(context.getString(R.string.title_pinned_post));
                        break;
                    case "vote":
                        sb.append(context.getString(R.string.title_vote));
                        break;
                    default:
                        break;
                }

                first = false;
            }
            sb.append("\n");
        }

        // A timestamp is written only when it is positive, so 0 or a negative value means the
        // bound is unset; TimeUtil.getDate does the formatting.
        if (query.after > 0) {
            sb.append(context.getString(R.string.date_after));
            sb.append(": ");
            sb.append(TimeUtil.getDate(context, query.after));
            sb.append("\n");
        }

        if (query.before > 0) {
            sb.append(context.getString(R.string.date_before));
            sb.append(": ");
            sb.append(TimeUtil.getDate(context, query.before));
            sb.append("\n");
        }

        // TextUtils.isEmpty treats null and "" the same, so the keyword section is skipped in both
        // cases.
        if (!TextUtils.isEmpty(query.keyword)) {
            sb.append(context.getString(R.string.keywords));
            sb.append(": ");
            sb.append(query.keyword);
            sb.append("\n");
        }

        if (query.hashtags != null && !query.hashtags.isEmpty()) {
            sb.append(context.getString(R.string.hashtag));
            sb.append(": ");

            boolean first = true;
            for (String hashtag : query.hashtags) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(hashtag);

                first = false;
            }
            sb.append("\n");
        }

        if (query.mentionUsers != null && !query.mentionUsers.isEmpty()) {
            sb.append(context.getString(R.string.mention));
            sb.append(": ");

            boolean first = true;
            for (User user : query.mentionUsers) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(user.name());

                first = false;
            }
            sb.append("\n");
        }

        if (query.filetypes != null && !query.filetypes.isEmpty()) {
            sb.append(context.getString(R.string.filetype));
            sb.append(": ");

            boolean first = true;
            for (String filetype : query.filetypes) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(filetype);

                first = false;
            }
            sb.append("\n");
        }

        // Drops the single newline left by the last section. For example, a query with only
        // keyword "cat" shows "<keywords label>: cat". With no criteria the builder stays empty,
        // and the row shows an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        holder.queryView.setText(sb.toString());

        // Converts dp to pixels: with density 2.0 the left limit is -160 px. The right limit is 0,
        // so a rightward swipe cannot move the row.
        final float density = holder.itemView.getResources().getDisplayMetrics().density;
        float maxLeftSwipeAmount;
        float maxRightSwipeAmount;
        boolean proportional = false;

        maxLeftSwipeAmount = -80 * density;
        maxRightSwipeAmount = 0;

        // The open state is reapplied on every bind. A Query marked swiped is drawn at the full
        // left offset, and every other Query is drawn at 0.
        holder.setSwipeItemHorizontalSlideAmount(query.swiped() ? maxLeftSwipeAmount : 0);
        // With proportional mode off, the amounts below are read as pixels rather than as
        // fractions of the row width.
        holder.setProportionalSwipeAmountModeEnabled(proportional);
        holder.setMaxLeftSwipeAmount(maxLeftSwipeAmount);
        holder.setMaxRightSwipeAmount(maxRightSwipeAmount);
    }

    /**
     * Returns the action the swipe library runs when a swipe ends. Any result other than the left
     * case reverts the row. If the position is already NO_POSITION, null is returned and no action
     * runs.
     */
    @Override
    public SwipeResultAction onSwipeItem(ViewHolder holder, int position, int result) {
        switch (result) {
            // swiped left: keep the item slid open
            case 2:
                return new SwipeLeftResultAction(this, position);
            // cancel
            default:
                if (position != RecyclerView.NO_POSITION) {
                    return new CancelResultAction(this, position);
                } else {
                    return null;
                }
        }
    }

    @Override
    public int onGetSwipeReactionType(ViewHolder holder, int position, int x, int y) {
        // only swiping to the left is allowed
        return 2;
    }

    /**
     * Left empty, so no background is set for any swipe type.
     */
    @Override
    public void onSetSwipeBackground(ViewHolder holder, int position, int type) {

    }

    @Override
    public void onSwipeItemStarted(ViewHolder holder, int position) {
        // nothing to prepare: the open state is kept on the Query and applied by the result actions
    }

    /**
     * container is the view the swipe library slides. ButterKnife binds the text view and the
     * click handlers to this row's views.
     */
    class ViewHolder extends AbstractSwipeableItemViewHolder {
        @Bind(R.id.query)
        TextView queryView;
        @Bind(R.id.container)
        LinearLayout container;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Both the advanced_search button and the text itself trigger onSearch; onAdvancedSearch
         * is reached only through the edit button.
         */
        @OnClick({R.id.advanced_search, R.id.query})
        public void search() {
            if (mCallbacks != null) {
                // getAdapterPosition returns NO_POSITION while the row is being removed or
                // rebound, and the click is then ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final Query query = mQueries.get(position);

                mCallbacks.onSearch(query);
            }
        }

        /**
         * Tells the callbacks first and then removes the Query locally, so the callback still
         * receives the Query while it is in the list.
         */
        @OnClick(R.id.delete)
        public void delete() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Query query = mQueries.get(position);

            if (mCallbacks != null) {
                mCallbacks.onDelete(query);
            }

            // Removes the Query by object, then notifies only the old position, so the rows below
            // shift up with an animation instead of a full redraw.
            mQueries.remove(query);
            notifyItemRemoved(position);
        }

        @OnClick(R.id.edit)
        public void advancedSearch() {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Query query = mQueries.get(position);

            if (mCallbacks != null) {
                mCallbacks.onAdvancedSearch(query);
            }
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }

    /**
     * Leaves the row at its left offset after a left swipe and records this on the Query, so later
     * binds keep the row open.
     */
    class SwipeLeftResultAction extends SwipeResultActionMoveToSwipedDirection {
        private QueryAdapter mAdapter;
        /**
         * Position captured when the swipe ended; the Query is looked up from the enclosing
         * adapter's list only when the action is performed.
         */
        private final int mPosition;

        SwipeLeftResultAction(QueryAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            Query query = mQueries.get(mPosition);

            // The row is notified only when the flag actually changes, so swiping an already open
            // row causes no rebind.
            if (!query.swiped()) {
                query.swiped(true);
                mAdapter.notifyItemChanged(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }

    /**
     * Slides the row back and clears the Query's swiped flag, so the next bind draws the row
     * closed.
     */
    class CancelResultAction extends SwipeResultActionDefault {
        private QueryAdapter mAdapter;
        private final int mPosition;

        CancelResultAction(QueryAdapter adapter, int position) {
            mAdapter = adapter;
            mPosition = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            Query query = mQueries.get(mPosition);

            // As with the left action, the row is rebound only when the flag flips from open to
            // closed.
            if (query.swiped()) {
                query.swiped(false);
                mAdapter.notifyItemChanged(mPosition);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // clear the references
            mAdapter = null;
        }
    }
}
