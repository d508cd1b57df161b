/*
 * Holds the image, filename and system views of one image content layout, looked up by id in the
 * given view when constructed.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;

/**
 * A common view holder for image content
 */
public class ImageContentHolder {
    @Bind(R.id.image) ImageView imageView;
    @Bind(R.id.filename) TextView filenameView;
    @Bind(R.id.system) TextView systemView;

    public ImageContentHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
