/*
 * Looks up the shared views of a channel row that shows an author avatar, stores them in the
 * holder's fields, and wires a tap on the avatar to the holder's onClickAvatar. bind must run
 * before the holder reads these fields. unbind clears the same seven fields so the holder stops
 * referencing the row's views. The Forward, Sticker and System binders extend this class and call
 * its bind and unbind first.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ChannelAdapter$AvatarHolder$$ViewBinder<T extends ChannelAdapter.AvatarHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // rootLayout is stored as a plain View without castView, so any view type at post_layout
        // fits. findRequiredView fails with the given field text when a layout lacks the id.
        view = finder.findRequiredView(source, R.id.post_layout, "field 'rootLayout'");
        target.rootLayout = view;
        view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
        target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
        view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView' and method 'onClickAvatar'");
        target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
        // The debouncing listener keeps rapid repeated taps from firing onClickAvatar several
        // times.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickAvatar();
            }
        });
        view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
        target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
        target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
        view = finder.findRequiredView(source, R.id.name_layout2, "field 'nameLayout2'");
        target.nameLayout2 = finder.castView(view, R.id.name_layout2, "field 'nameLayout2'");
    }

    @Override
    public void unbind(T target) {
        target.rootLayout = null;
        target.avatarLayout = null;
        target.avatarView = null;
        target.initialView = null;
        target.nameView = null;
        target.createTimeView = null;
        target.nameLayout2 = null;
    }
}
