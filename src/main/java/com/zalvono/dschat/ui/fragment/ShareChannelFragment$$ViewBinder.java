/*
 * Wires the share-channel fragment's view fields to views found in its layout and connects the
 * filter field's text changes to the fragment. bind looks up each required view by id, casts it
 * and stores it on the target; unbind clears the same three fields so the fragment no longer holds
 * the views.
 */
package com.zalvono.dschat.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zalvono.uiguideline.R;

public class ShareChannelFragment$$ViewBinder<T extends ShareChannelFragment>
implements ButterKnife.ViewBinder<T>
{
@Override
public void bind(final butterknife.ButterKnife.Finder finder, final T target, final Object source)
{
	View view = finder.findRequiredView(source, R.id.toolbar, "field \'mToolbar\'");
	view = finder.castView(view, R.id.toolbar, "field \'mToolbar\'");
	target.mToolbar = (Toolbar)view;
	view = finder.findRequiredView(source, com.zalvono.dschat.R.id.recycler_view, "field \'mRecyclerView\'");
	view = finder.castView(view, com.zalvono.dschat.R.id.recycler_view, "field \'mRecyclerView\'");
	target.mRecyclerView = (RecyclerView)view;
	// The filter view is looked up once and used for both the field and the text listener, so its
	// description names both.
	view = finder.findRequiredView(source, com.zalvono.dschat.R.id.filter, "field \'mFilterView\' and method \'afterFilterChanged\'");
	target.mFilterView = (AutoCompleteTextView)finder.castView(view, com.zalvono.dschat.R.id.filter, "field \'mFilterView\'");
	((TextView)view).addTextChangedListener(new TextWatcher() {
		@Override
		public void afterTextChanged(Editable editable)
		{
			// Only the after-change callback is forwarded; the before and on-change callbacks do
			// nothing.
			target.afterFilterChanged(editable);
			return;
		}
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
		{
			return;
		}
		@Override
		public void onTextChanged(CharSequence sequence, int start, int before, int count)
		{
			return;
		}
	});
	return;
}
@Override
public void unbind(T target)
{
	target.mToolbar = null;
	target.mRecyclerView = null;
	target.mFilterView = null;
	return;
}
}
