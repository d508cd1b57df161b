/*
 * Wires a QueryAdapter.ViewHolder to its row layout. bind looks up views by id inside source,
 * stores container and queryView on the holder, and attaches click listeners that call the
 * holder's search, delete and advancedSearch methods. unbind clears only the two stored fields, so
 * the listeners stay attached to their views.
 */
package com.zalvono.dschat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class QueryAdapter$ViewHolder$$ViewBinder<T extends QueryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description in its message when the id is absent, so
    // every view listed here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.advanced_search, "method 'search'");
    // Clicks on the advanced_search button and on the text both run search(). Debouncing drops
    // clicks that come in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.search();
      }
    });
    // One lookup serves two purposes: the query view is stored as queryView and also gets its own
    // listener that runs search().
    view = finder.findRequiredView(source, R.id.query, "field 'queryView' and method 'search'");
    target.queryView = finder.castView(view, R.id.query, "field 'queryView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.search();
      }
    });
    view = finder.findRequiredView(source, R.id.delete, "method 'delete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.delete();
      }
    });
    view = finder.findRequiredView(source, R.id.edit, "method 'advancedSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.advancedSearch();
      }
    });
  }

  @Override public void unbind(T target) {
    target.container = null;
    target.queryView = null;
  }
}
