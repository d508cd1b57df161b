/*
 * Supplies recipient suggestions for an autocomplete dropdown. addAll stores a copy of every
 * candidate. The Filter narrows that set into mEntries, the list the dropdown shows, by matching
 * part of the name without regard to case. Names already chosen in the bound RecipientEditText are
 * left out. bind must be called before the filter can exclude chosen recipients. find looks up a
 * candidate by exact name in the full set.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.widget.RecipientEditText;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Adapter to display recipients for the auto complete
 */

public class RecipientAdapter extends BaseAdapter implements Filterable {
    /**
     * Full candidate set, copied in addAll, so later changes to the caller's list do not reach it.
     */
    private List<Recipient> mOriginalValues = new ArrayList<>();
    /**
     * Matches currently shown; only a filter result with at least one match replaces it.
     */
    private List<Recipient> mEntries = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private RecipientEditText mRecipientEditText;

    @Inject
    public RecipientAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void bind(RecipientEditText recipientEditText) {
        mRecipientEditText = recipientEditText;
    }

    public void addAll(List<? extends Recipient> recipients) {
        mOriginalValues = new ArrayList<>(recipients);
    }

    public List<Recipient> originalValues() {
        return mOriginalValues;
    }

    /**
     * Exact, case-sensitive name match against the full set, not the filtered one. Returns the
     * first match, or null if none matches; TextUtils.equals also handles null names.
     */
    public Recipient find(String name) {
        for (Recipient recipient : mOriginalValues) {
            if (TextUtils.equals(recipient.recipientName(), name)) {
                return recipient;
            }
        }
        return null;
    }

    public List<? extends Recipient> getItems() {
        return mEntries;
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Recipient getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same recipient can get a different id after each filter
        // pass.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String displayValue = mEntries.get(position).recipientName();

        final ViewHolder holder;
        // A recycled row carries its holder in its tag, so only new rows are inflated and bound
        // with ButterKnife.
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.displayView.setText(displayValue);

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is created on every getFilter call.
        Filter recipientFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null or empty constraint returns count 0 with null values, so publishResults
                // leaves mEntries unchanged.
                if (TextUtils.isEmpty(constraint)) {
                    return filterResults;
                }

                // For example, typing "Al" becomes "al", which matches "Alice" and "Sally" but not
                // "Bob". Lowercasing uses the default locale.
                String constraintString = constraint.toString().toLowerCase();
                ArrayList<Recipient> newValues = new ArrayList<>();

                for (Recipient recipient: mOriginalValues) {
                    String recipientName = recipient.recipientName().toLowerCase();

                    // A recipient that is already chosen is skipped even when its name matches.
                    if (hasChosen(recipient)) {
                        continue;
                    }

                    if (recipientName.contains(constraintString)) {
                        newValues.add(recipient);
                    }
                }

                filterResults.count = newValues.size();
                filterResults.values = newValues;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread. With no matches, mEntries stays as it was and the data is marked
                // invalid; otherwise the new list replaces mEntries.
                if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {
                    mEntries = (List<Recipient>) results.values;
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the edit field when a suggestion is picked is the recipient's
                // name.
                return ((Recipient)resultValue).recipientName();
            }
        };
        return recipientFilter;
    }

    /**
     * Compares by name, not by identity; returns false when no RecipientEditText has been bound.
     */
    private boolean hasChosen(Recipient recipient) {
        if (mRecipientEditText == null) {
            return false;
        }

        for (Recipient alreadySelected : mRecipientEditText.getRecipients()) {
            if (TextUtils.equals(alreadySelected.recipientName(), recipient.recipientName())) {
                return true;
            }
        }
        return false;
    }

    class ViewHolder {

        @Bind(android.R.id.text1)
        TextView displayView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
