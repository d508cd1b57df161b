/*
 * Adds the system message views to the avatar row binding: the message text, a sub section, a
 * starter element and a sub layout. It wires no clicks of its own, so the parent's avatar tap is
 * the only listener this binder sets up.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ChannelAdapter$SystemHolder$$ViewBinder<T extends ChannelAdapter.SystemHolder> extends ChannelAdapter$AvatarHolder$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
        target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
        view = finder.findRequiredView(source, R.id.sub_section, "field 'subSection'");
        target.subSection = finder.castView(view, R.id.sub_section, "field 'subSection'");
        // starterView is kept as a plain View with no castView, so the starter element may be any
        // view type.
        view = finder.findRequiredView(source, R.id.starter, "field 'starterView'");
        target.starterView = view;
        view = finder.findRequiredView(source, R.id.sub_layout, "field 'subLayout'");
        target.subLayout = finder.castView(view, R.id.sub_layout, "field 'subLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.messageView = null;
        target.subSection = null;
        target.starterView = null;
        target.subLayout = null;
    }
}
