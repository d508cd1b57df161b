/*
 * Binds a PostFragment's view fields to views found in an inflated layout and clears them again.
 * bind looks up each required id in source through the finder, casts it to the field's type where
 * needed, and stores it on the target. The operation button also gets a click listener that
 * forwards to onCreateNewPost. unbind drops the references so the fragment keeps no views once
 * they are no longer used.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class PostFragment$$ViewBinder<T extends PostFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws with the quoted description in its message if the id is absent,
        // so a layout lacking any of these ids fails at bind time rather than with a later null
        // field.
        target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'"), R.id.recycler_view, "field 'mRecyclerView'");

        View view;
        // One lookup serves both the field and the click listener, which is why the description
        // names both.
        view = (View) finder.findRequiredView(source, R.id.operation, "field 'mOptionButton' and method 'onCreateNewPost'");
        target.mOptionButton = finder.castView(view, R.id.operation, "field 'mOptionButton'");
        // ButterKnife's debouncing listener collapses rapid repeated taps into one call, so a
        // double tap opens a single create-post dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCreateNewPost();
            }
        });

        // These three ids resolve against a different package's R class than the rest of the
        // bindings.
        target.mEmptyView = (View) finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_view, "field 'mEmptyView'");
        target.mEmptyImageView = finder.castView((View) finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'"), com.zalvono.dschat.baidu.R.id.empty_image_view, "field 'mEmptyImageView'");
        target.mEmptyTextView = finder.castView((View) finder.findRequiredView(source, com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'"), com.zalvono.dschat.baidu.R.id.empty_text_view, "field 'mEmptyTextView'");
        target.mNewPostView = (View) finder.findRequiredView(source, R.id.toast_new_post, "field 'mNewPostView'");
        target.mNewPostImageView = finder.castView((View) finder.findRequiredView(source, R.id.toast_new_post_icon, "field 'mNewPostImageView'"), R.id.toast_new_post_icon, "field 'mNewPostImageView'");
        target.mNewPostTextView = finder.castView((View) finder.findRequiredView(source, R.id.toast_new_post_text, "field 'mNewPostTextView'"), R.id.toast_new_post_text, "field 'mNewPostTextView'");
    }

    @Override
    public void unbind(T target) {
        // Only the fragment's references are cleared; the click listener set in bind stays on the
        // button view.
        target.mRecyclerView = null;
        target.mOptionButton = null;
        target.mEmptyView = null;
        target.mEmptyImageView = null;
        target.mEmptyTextView = null;
        target.mNewPostView = null;
        target.mNewPostImageView = null;
        target.mNewPostTextView = null;
    }
}
