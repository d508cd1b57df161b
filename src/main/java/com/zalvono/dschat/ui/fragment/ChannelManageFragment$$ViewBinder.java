/*
 * Connects a ChannelManageFragment to its inflated layout. bind looks up six views by id, stores
 * them in the fragment's fields and wires the archive and close rows to the fragment's archive()
 * and close() methods; unbind clears the fields again.
 */
package com.zalvono.dschat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.uiguideline.R;

public class ChannelManageFragment$$ViewBinder<T extends ChannelManageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing from source, and the quoted text names the
    // field in that error. The toolbar id comes from the imported uiguideline R; the other ids
    // come from the app's own R.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.archive_description, "field 'mArchiveDescription'");
    target.mArchiveDescription = finder.castView(view, com.zalvono.dschat.R.id.archive_description, "field 'mArchiveDescription'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.close_description, "field 'mCloseDescription'");
    target.mCloseDescription = finder.castView(view, com.zalvono.dschat.R.id.close_description, "field 'mCloseDescription'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.close_title, "field 'mCloseTitle'");
    target.mCloseTitle = finder.castView(view, com.zalvono.dschat.R.id.close_title, "field 'mCloseTitle'");
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.archive_layout, "field 'mArchiveLayout' and method 'archive'");
    target.mArchiveLayout = finder.castView(view, com.zalvono.dschat.R.id.archive_layout, "field 'mArchiveLayout'");
    // DebouncingOnClickListener ignores a second click that comes in quick succession, so a fast
    // double tap on a row runs archive() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.archive();
      }
    });
    view = finder.findRequiredView(source, com.zalvono.dschat.R.id.close_layout, "field 'mCloseLayout' and method 'close'");
    target.mCloseLayout = finder.castView(view, com.zalvono.dschat.R.id.close_layout, "field 'mCloseLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.close();
      }
    });
  }

  /**
   * Only the six view fields are nulled; the click listeners that bind set on the two rows are not
   * removed here.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mArchiveDescription = null;
    target.mCloseDescription = null;
    target.mCloseTitle = null;
    target.mArchiveLayout = null;
    target.mCloseLayout = null;
  }
}
