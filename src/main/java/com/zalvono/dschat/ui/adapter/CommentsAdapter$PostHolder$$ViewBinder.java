/*
 * Looks up each required view of a comment post row by resource id, stores it in the holder's
 * matching field and attaches click handlers that call back into the holder. The ButterKnife
 * finder resolves every view from the given source, and a missing id makes findRequiredView fail
 * with the quoted text, which names the field or method that wanted it. The holder's fields hold
 * views only between a call to bind and the matching call to unbind, so code must not read them
 * before bind runs or after unbind clears them.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

/**
 * T is bounded by PostHolder, so this binder also serves subclasses of that holder. It writes the
 * holder's fields directly, which means those fields cannot be private.
 */
public class CommentsAdapter$PostHolder$$ViewBinder<T extends CommentsAdapter.PostHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * One local view variable is reused for every lookup. Each id is found first and then cast to
     * the field's declared type. The quoted description only feeds error messages, so a rename has
     * to change that text as well as the field.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.create_time, "field 'createTimeView'");
        target.createTimeView = finder.castView(view, R.id.create_time, "field 'createTimeView'");
        view = finder.findRequiredView(source, R.id.message, "field 'messageView'");
        target.messageView = finder.castView(view, R.id.message, "field 'messageView'");
        // This lookup serves both a field and a click method, so the same view is stored and then
        // given a listener.
        view = finder.findRequiredView(source, R.id.unsafe_url_layout, "field 'unsafeUrlLayout' and method 'onUnSafeUrlClick'");
        // No cast is needed here because the field takes a plain View, unlike the typed fields
        // around it.
        target.unsafeUrlLayout = view;
        // DebouncingOnClickListener collapses rapid repeated taps, so onUnSafeUrlClick runs once
        // per burst rather than once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onUnSafeUrlClick();
            }
        });
        view = finder.findRequiredView(source, R.id.urls, "field 'urlsView'");
        target.urlsView = finder.castView(view, R.id.urls, "field 'urlsView'");
        // The comment view is cast to its field type for storage. The listener goes on that same
        // view, so a tap on it calls comment.
        view = finder.findRequiredView(source, R.id.comment, "field 'commentView' and method 'comment'");
        target.commentView = finder.castView(view, R.id.comment, "field 'commentView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.comment();
            }
        });
        // This starts a block for the first nested child row. It repeats the top-level set of
        // name, time and message views and adds file, image, title, size, divider and sticker
        // views. The block for child2 further down follows the same pattern with the suffix 2.
        view = finder.findRequiredView(source, R.id.child1, "field 'child1'");
        target.child1 = finder.castView(view, R.id.child1, "field 'child1'");
        view = finder.findRequiredView(source, R.id.name_child1, "field 'nameView_child1'");
        target.nameView_child1 = finder.castView(view, R.id.name_child1, "field 'nameView_child1'");
        view = finder.findRequiredView(source, R.id.create_time_child1, "field 'createTimeView_child1'");
        target.createTimeView_child1 = finder.castView(view, R.id.create_time_child1, "field 'createTimeView_child1'");
        view = finder.findRequiredView(source, R.id.message_child1, "field 'messageView_child1'");
        target.messageView_child1 = finder.castView(view, R.id.message_child1, "field 'messageView_child1'");
        view = finder.findRequiredView(source, R.id.file_layout_child1, "field 'fileLayout_child1' and method 'open_child1'");
        target.fileLayout_child1 = finder.castView(view, R.id.file_layout_child1, "field 'fileLayout_child1'");
        // The file layout of the first child opens its own attachment through open_child1. It does
        // not share the top-level open handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.open_child1();
            }
        });
        view = finder.findRequiredView(source, R.id.image_child1, "field 'imageView_child1'");
        target.imageView_child1 = finder.castView(view, R.id.image_child1, "field 'imageView_child1'");
        view = finder.findRequiredView(source, R.id.title_child1, "field 'titleView_child1'");
        target.titleView_child1 = finder.castView(view, R.id.title_child1, "field 'titleView_child1'");
        view = finder.findRequiredView(source, R.id.size_child1, "field 'sizeView_child1'");
        target.sizeView_child1 = finder.castView(view, R.id.size_child1, "field 'sizeView_child1'");
        // The divider is kept as an untyped View, the same as unsafeUrlLayout.
        view = finder.findRequiredView(source, R.id.divider1, "field 'divider1'");
        target.divider1 = view;
        view = finder.findRequiredView(source, R.id.sticker_child1, "field 'sticker_child1'");
        target.sticker_child1 = finder.castView(view, R.id.sticker_child1, "field 'sticker_child1'");
        // The second child block mirrors the first with the ids and fields renamed. Any change to
        // one block usually has to be matched in the other.
        view = finder.findRequiredView(source, R.id.child2, "field 'child2'");
        target.child2 = finder.castView(view, R.id.child2, "field 'child2'");
        view = finder.findRequiredView(source, R.id.name_child2, "field 'nameView_child2'");
        target.nameView_child2 = finder.castView(view, R.id.name_child2, "field 'nameView_child2'");
        view = finder.findRequiredView(source, R.id.create_time_child2, "field 'createTimeView_child2'");
        target.createTimeView_child2 = finder.castView(view, R.id.create_time_child2, "field 'createTimeView_child2'");
        view = finder.findRequiredView(source, R.id.message_child2, "field 'messageView_child2'");
        target.messageView_child2 = finder.castView(view, R.id.message_child2, "field 'messageView_child2'");
        view = finder.findRequiredView(source, R.id.file_layout_child2, "field 'fileLayout_child2' and method 'open_child2'");
        target.fileLayout_child2 = finder.castView(view, R.id.file_layout_child2, "field 'fileLayout_child2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.open_child2();
            }
        });
        view = finder.findRequiredView(source, R.id.image_child2, "field 'imageView_child2'");
        target.imageView_child2 = finder.castView(view, R.id.image_child2, "field 'imageView_child2'");
        view = finder.findRequiredView(source, R.id.title_child2, "field 'titleView_child2'");
        target.titleView_child2 = finder.castView(view, R.id.title_child2, "field 'titleView_child2'");
        view = finder.findRequiredView(source, R.id.size_child2, "field 'sizeView_child2'");
        target.sizeView_child2 = finder.castView(view, R.id.size_child2, "field 'sizeView_child2'");
        view = finder.findRequiredView(source, R.id.divider2, "field 'divider2'");
        target.divider2 = view;
        view = finder.findRequiredView(source, R.id.sticker_child2, "field 'sticker_child2'");
        target.sticker_child2 = finder.castView(view, R.id.sticker_child2, "field 'sticker_child2'");
        // The more, file_layout and vote_layout views are looked up only so they can take
        // listeners. No field keeps them, so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.more, "method 'option'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                // Only option receives the tapped view as an argument. The other handlers take no
                // parameters.
                target.option(view);
            }
        });
        view = finder.findRequiredView(source, R.id.file_layout, "method 'open'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.open();
            }
        });
        view = finder.findRequiredView(source, R.id.vote_layout, "method 'onVoteClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onVoteClick();
            }
        });
    }

    /**
     * Sets to null every field that bind assigned, in the same order, so the holder stops
     * referencing the views. Listeners that bind attached are not removed and remain on the views.
     */
    @Override public void unbind(T target) {
        target.nameView = null;
        target.createTimeView = null;
        target.messageView = null;
        target.unsafeUrlLayout = null;
        target.urlsView = null;
        target.commentView = null;
        target.child1 = null;
        target.nameView_child1 = null;
        target.createTimeView_child1 = null;
        target.messageView_child1 = null;
        target.fileLayout_child1 = null;
        target.imageView_child1 = null;
        target.titleView_child1 = null;
        target.sizeView_child1 = null;
        target.divider1 = null;
        target.sticker_child1 = null;
        target.child2 = null;
        target.nameView_child2 = null;
        target.createTimeView_child2 = null;
        target.messageView_child2 = null;
        target.fileLayout_child2 = null;
        target.imageView_child2 = null;
        target.titleView_child2 = null;
        target.sizeView_child2 = null;
        target.divider2 = null;
        target.sticker_child2 = null;
    }
}
