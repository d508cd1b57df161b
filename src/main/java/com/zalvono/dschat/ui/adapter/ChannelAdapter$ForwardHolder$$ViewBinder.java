/*
 * Extends the avatar row binding with the views of a forwarded post: the origin author name, the
 * origin time, the message and a sub layout. Both bind and unbind call the parent first, so the
 * shared avatar fields are set before these and cleared along with them.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;

public class ChannelAdapter$ForwardHolder$$ViewBinder<T extends ChannelAdapter.ForwardHolder> extends ChannelAdapter$AvatarHolder$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // Must stay first, since it fills rootLayout, avatarView and the other shared fields and
        // registers the avatar click.
        super.bind(finder, target, source);
        View view;
        view = finder.findRequiredView(source, R.id.origin_name, "field 'originNameView'");
        target.originNameView = finder.castView(view, R.id.origin_name, "field 'originNameView'");
        view = finder.findRequiredView(source, R.id.origin_create_time, "field 'originCreateTimeView'");
        target.originCreateTimeView = finder.castView(view, R.id.origin_create_time, "field 'originCreateTimeView'");
        view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
        target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
        view = finder.findRequiredView(source, R.id.sub_layout, "field 'subLayout'");
        target.subLayout = finder.castView(view, R.id.sub_layout, "field 'subLayout'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);
        target.originNameView = null;
        target.originCreateTimeView = null;
        target.messageView = null;
        target.subLayout = null;
    }
}
