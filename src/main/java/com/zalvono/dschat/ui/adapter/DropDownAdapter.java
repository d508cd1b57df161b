/*
 * Supplies drop-down rows from a string array, each showing its text and a check icon that is
 * visible only on the row at the selected position, which starts at 0.
 */
package com.zalvono.dschat.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class DropDownAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] mObjects;
    private int mSelectedPosition = 0;

    public DropDownAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mObjects = objects;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated only when no view is offered for reuse; its holder is stored as
        // the tag so reused views skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drop_down_item, parent, false);
            convertView.setTag(new ItemViewHolder(convertView));
        }

        ((ItemViewHolder) convertView.getTag()).bind(position);
        return convertView;
    }

    /**
     * Only stores the position and does not notify, so rows already drawn keep their old icon
     * until getView runs again.
     */
    public void setItemSelected(int position) {
        mSelectedPosition = position;
    }

    class ItemViewHolder {
        @Bind(R.id.tv_drop_down) TextView textView;
        @Bind(R.id.iv_check) ImageView iconView;

        ItemViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        public void bind(int position) {
            textView.setText(mObjects[position]);
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows
            // share one layout.
            iconView.setVisibility(mSelectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
