package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;

/**
 * The file part of a post row: its container, icon or thumbnail, name and size. CommonViewBinder
 * fills it.
 */
public class FileLayoutHolder {
    @Bind(R.id.file_layout) View fileLayout;
    @Bind(R.id.image) ImageView imageView;
    @Bind(R.id.title) TextView titleView;
    @Bind(R.id.size) TextView sizeView;

    public FileLayoutHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
