/*
 * Wires VoteEmptyOptionAdapter.ViewHolder to its item layout. bind assigns the input layout, name
 * field and remove icon, forwards each finished text edit of the name field to afterInputChanged,
 * and routes clicks on the remove icon to onRemove. unbind nulls the three fields.
 */
package com.zalvono.dschat.ui.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvono.dschat.R;

public class VoteEmptyOptionAdapter$ViewHolder$$ViewBinder<T extends VoteEmptyOptionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_input_Layout, "field 'nameInputLayout'");
    target.nameInputLayout = finder.castView(view, R.id.name_input_Layout, "field 'nameInputLayout'");
    view = finder.findRequiredView(source, R.id.name, "field 'nameView' and method 'afterInputChanged'");
    target.nameView = finder.castView(view, R.id.name, "field 'nameView'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.afterInputChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
    view = finder.findRequiredView(source, R.id.remove, "field 'removeView' and method 'onRemove'");
    target.removeView = finder.castView(view, R.id.remove, "field 'removeView'");
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable runnable, posted
    // on the view, has run, so a double tap cannot remove two rows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRemove();
      }
    });
  }

  @Override public void unbind(T target) {
    target.nameInputLayout = null;
    target.nameView = null;
    target.removeView = null;
  }
}
