/*
 * Wires a chat bot list row's views into its holder: bind finds each required view by id in the
 * source, casts it into the matching holder field, and adds debounced click listeners that call
 * the holder's info and name handlers. unbind clears the same six fields, so fields are only
 * usable between bind and unbind.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class ChatBotAdapter$ViewHolder$$ViewBinder<T extends ChatBotAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar_layout, "field 'avatarLayout'");
    target.avatarLayout = finder.castView(view, R.id.avatar_layout, "field 'avatarLayout'");
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.initial, "field 'initialView'");
    target.initialView = finder.castView(view, R.id.initial, "field 'initialView'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    // This view is looked up once and serves both as a field and as a click target, so a missing
    // view reports both uses.
    view = finder.findRequiredView(source, R.id.info, "field 'infoView' and method 'clickChatBotInfo'");
    target.infoView = finder.castView(view, R.id.info, "field 'infoView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickChatBotInfo();
      }
    });
    view = finder.findRequiredView(source, R.id.desc, "field 'descView'");
    target.descView = finder.castView(view, R.id.desc, "field 'descView'");
    // The name layout gets no field; castParam casts the clicked view to LinearLayout before it is
    // handed on.
    view = finder.findRequiredView(source, R.id.name_layout, "method 'clickChatBotName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickChatBotName(finder.<LinearLayout>castParam(p0, "doClick", 0, "clickChatBotName", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.avatarLayout = null;
    target.avatarView = null;
    target.initialView = null;
    target.nameView = null;
    target.infoView = null;
    target.descView = null;
  }
}
