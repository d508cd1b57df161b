/*
 * Binds the spinner inside the given toolbar, anchors it to the toolbar divider, and fills it from
 * a string array. Its selection listener forwards each event to the caller's listener, then marks
 * the chosen position in the adapter and sets the spinner's text to that item's label. The
 * constructor must get a toolbar that holds the spinner view, because binding requires it.
 * setSpinner can be called again to replace the items and the listener.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.adapter.DropDownAdapter;

public class SpinnerToolbarHelper {
    private Context mContext;
    @Bind(R.id.spinner)  MySpinner spinner;

    public SpinnerToolbarHelper(Toolbar toolbar) {
        ButterKnife.bind(this, toolbar);
        mContext = toolbar.getContext();
        spinner.setAnchor(R.id.toolbar_divider);
    }

    public void setSpinner(final String[] spinnerItems, final AdapterView.OnItemSelectedListener listener) {
        spinner.setVisibility(View.VISIBLE);
        final DropDownAdapter adapter = new DropDownAdapter(mContext, R.layout.spinner_item, spinnerItems);
        spinner.setAdapter(adapter);
        // The caller's listener is called with no null check, so it must not be null; position
        // indexes spinnerItems, the same array the adapter holds.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(parent, view, position, id);
                adapter.setItemSelected(position);
                spinner.setText(spinnerItems[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
        spinner.setSelection(0);
    }

    public void setDropdownEnabled(boolean enable) {
        spinner.setDropdownEnabled(enable);
    }
}
