/*
 * Binds the share-editing fragment's views to its fields and hooks up its one click handler. bind
 * looks up each required view in the source by resource id, casts it to the type of the matching
 * field, and assigns it to the target. It then attaches a debounced click listener to the channel
 * chooser that calls onClickChooseChannel. unbind nulls the same twelve fields once the fragment's
 * view is gone. The toolbar id comes from the shared UI library's R class, while every other id
 * comes from the app's own R class.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.uiguideline.R;

/**
 * GENERATED CODE
 */
public class ShareEditFragment$$ViewBinder<T extends ShareEditFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Holds each looked-up view only long enough to cast and store it, so one local is reused
        // for every field.
        View view;
        // findRequiredView throws when the id is absent from the layout, and the quoted
        // description names the field in that error; the layout must therefore contain every one
        // of these ids.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        // castView infers the target type from the field being assigned, and fails with the same
        // description if the view is of another class.
        target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.thumb_layout, "field 'mThumbLayout'");
        target.mThumbLayout = finder.castView(view, com.zalvono.dschat.R.id.thumb_layout, "field 'mThumbLayout'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.thumb, "field 'mThumbView'");
        target.mThumbView = finder.castView(view, com.zalvono.dschat.R.id.thumb, "field 'mThumbView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.thumb1, "field 'mThumb1View'");
        target.mThumb1View = finder.castView(view, com.zalvono.dschat.R.id.thumb1, "field 'mThumb1View'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.thumb2, "field 'mThumb2View'");
        target.mThumb2View = finder.castView(view, com.zalvono.dschat.R.id.thumb2, "field 'mThumb2View'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.thumb_desc, "field 'mThumbDescView'");
        target.mThumbDescView = finder.castView(view, com.zalvono.dschat.R.id.thumb_desc, "field 'mThumbDescView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.message, "field 'mMessageView'");
        target.mMessageView = finder.castView(view, com.zalvono.dschat.R.id.message, "field 'mMessageView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.og_layout, "field 'mOGLayout'");
        target.mOGLayout = finder.castView(view, com.zalvono.dschat.R.id.og_layout, "field 'mOGLayout'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.og_image, "field 'mOGImageView'");
        target.mOGImageView = finder.castView(view, com.zalvono.dschat.R.id.og_image, "field 'mOGImageView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.og_title, "field 'mOGTitleView'");
        target.mOGTitleView = finder.castView(view, com.zalvono.dschat.R.id.og_title, "field 'mOGTitleView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.og_url, "field 'mOGUrlView'");
        target.mOGUrlView = finder.castView(view, com.zalvono.dschat.R.id.og_url, "field 'mOGUrlView'");
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.channel, "field 'mChannelView'");
        target.mChannelView = finder.castView(view, com.zalvono.dschat.R.id.channel, "field 'mChannelView'");
        // The chooser view is not stored in any field; it is looked up only to receive the
        // listener, which is why unbind has nothing to clear for it.
        view = finder.findRequiredView(source, com.zalvono.dschat.R.id.choose_channel, "method 'onClickChooseChannel'");
        // The debouncing listener ignores repeat taps that arrive before the previous click has
        // been handled, so a quick double tap does not open two channel pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClickChooseChannel();
            }
        });
    }

    /**
     * Clears exactly the fields set in bind, so the fragment holds no views after its view
     * hierarchy is destroyed.
     */
    @Override
    public void unbind(T target) {
        target.mToolbar = null;
        target.mThumbLayout = null;
        target.mThumbView = null;
        target.mThumb1View = null;
        target.mThumb2View = null;
        target.mThumbDescView = null;
        target.mMessageView = null;
        target.mOGLayout = null;
        target.mOGImageView = null;
        target.mOGTitleView = null;
        target.mOGUrlView = null;
        target.mChannelView = null;
    }
}
