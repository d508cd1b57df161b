/*
 * Backs an editable list of vote options. Each row is a text field whose trimmed text is written
 * straight into the matching VoteOptionItem, with an error under the field when the name
 * duplicates another row. Each row also has a remove button that refuses to go below two rows.
 * Callers add rows with addEmptyOption or addOption and read them back through getNames or
 * getItems. Notifying a position with a Bundle payload holding KEY_EMPTY marks that row with the
 * empty warning. setEditable only affects rows bound after the call.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class VoteEmptyOptionAdapter extends RecyclerView.Adapter<VoteEmptyOptionAdapter.ViewHolder> {
    /**
     * Payload key checked by the partial bind; only its presence matters, not its value.
     */
    public static final String KEY_EMPTY = "empty";


    private Callbacks mCallbacks;

    private List<VoteOptionItem> mItems;
    private boolean mEditable = true;

    /**
     * Set by addEmptyOption(true) and consumed by the next full bind of any row, which focuses
     * that row once; it is not tied to a position.
     */
    private boolean mRequestFocus = false;

    /**
     * One option row; id stays null for rows added empty and is set for options added with
     * addOption.
     */
    public static class VoteOptionItem {
        public String id;
        public String name;

        VoteOptionItem(String newName) {
            this(null, newName);
        }

        VoteOptionItem(String newId, String newName) {
            id = newId;
            name = newName;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.name_input_Layout)
        TextInputLayout nameInputLayout;

        @Bind(R.id.name)
        TextView nameView;

        @Bind(R.id.remove)
        ImageView removeView;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.remove)
        void onRemove() {
            // NO_POSITION means the holder is detached or its removal is pending, so there is no
            // row to delete.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // A vote keeps at least two options
            if (getItemCount() <= 2) {
                return;
            }
            // Focus is dropped before removal so the keyboard does not stay open for a field whose
            // row is going away.
            if (nameView.hasFocus()) {
                KeyboardUtil.hideKeyboard(nameView);
                nameView.clearFocus();
            }
            remove(position);
        }

        @OnTextChanged(value = R.id.name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
        public void afterInputChanged(Editable editable) {
            // Writes the trimmed text into the item at this row's layout position on every edit,
            // so getNames reflects the fields without a separate read.
            int position = getLayoutPosition();

            String newName = editable.toString().trim();
            mItems.get(position).name = newName;

            // An empty name clears the error rather than counting as a duplicate, so two blank
            // rows show no error.
            if (newName.length() == 0) {
                nameInputLayout.setError(null);
                return;
            }

            boolean hasDuplicate = false;
            // Linear scan over every other row. For example, with rows "A", "B", "A", editing row
            // 2 finds row 0 and sets the error, while row 0 keeps its own error state until it is
            // edited.
            for (int index=0; index<mItems.size(); index++) {
                if (index != position &&
                    TextUtils.equals(newName, mItems.get(index).name)) {
                    hasDuplicate = true;
                    break;
                }
            }

            if (hasDuplicate) {
                Context context = nameInputLayout.getContext();
                nameInputLayout.setError(context.getString(R.string.duplicate_choice));
            } else {
                nameInputLayout.setError(null);
            }
        }
    }

    @Inject
    public VoteEmptyOptionAdapter() {
        mItems = new ArrayList<>();
    }

    public void addEmptyOption() {
        addEmptyOption(false);
    }

    public void addEmptyOption(boolean requestFocus) {
        mRequestFocus = requestFocus;
        mItems.add(new VoteOptionItem(""));
        notifyItemInserted(mItems.size() - 1);
    }

    public void addOption(String id, String name) {
        mItems.add(new VoteOptionItem(id, name));
        notifyItemInserted(mItems.size()-1);
    }

    public void remove(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public void bind(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Builds a new list in row order, so changes to it do not reach the adapter; blank rows appear
     * as empty strings.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<>(mItems.size());

        for (int i=0; i<mItems.size(); i++) {
            names.add(mItems.get(i).name);
        }

        return names;
    }

    /**
     * Returns the live list, so changes made through it bypass the notify calls and leave the
     * RecyclerView out of sync.
     */
    public List<VoteOptionItem> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public VoteEmptyOptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_vote_empty_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = mItems.get(position).name;
        holder.nameView.setText(name);
        holder.nameView.setEnabled(mEditable);
        holder.removeView.setEnabled(mEditable);

        if (mRequestFocus) {
            // Focus is requested in a posted runnable because the row may not be attached yet
            // during binding; the keyboard is shown only if focus was actually taken.
            holder.nameView.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.nameView.requestFocus()) {
                        KeyboardUtil.showKeyboard(holder.nameView);
                    }
                }
            });
            // Cleared immediately so only one bind triggers the focus request.
            mRequestFocus = false;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
        // With no payload this falls back to the full bind, which resets the text and the enabled
        // state.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        Context context = holder.nameInputLayout.getContext();

        // Only the first payload is checked. A Bundle with KEY_EMPTY sets the empty warning, and
        // any other payload leaves the row unchanged, including an existing error.
        if (payloads.get(0) instanceof Bundle
            && ((Bundle)payloads.get(0)).containsKey(KEY_EMPTY)) {
            holder.nameInputLayout.setError(context.getString(R.string.warn_empty_question));
        }
    }

    public interface Callbacks {
    }
}
