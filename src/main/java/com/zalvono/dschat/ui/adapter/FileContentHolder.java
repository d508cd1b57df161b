/*
 * Holds the image, filename, title, system, size and file-part views of one file content layout,
 * all looked up by id in the given view when constructed.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;

/**
 * A common view holder for file content
 */
public class FileContentHolder {
    @Bind(R.id.image) ImageView imageView;
    @Bind(R.id.filename) TextView filenameView;
    @Bind(R.id.title) TextView titleView;
    @Bind(R.id.system) TextView systemView;
    @Bind(R.id.size) TextView sizeView;
    @Bind(R.id.file_part) View filePartLayout;

    public FileContentHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
