/*
 * Holds the views of a notification toggle row, where a tap anywhere on the row flips its
 * checkbox.
 */
package com.zalvono.dschat.widget;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;

public class NotifyHolder {

    @Bind(R.id.notify_layout)
    public LinearLayout notifyLayout;

    @Bind(R.id.notify)
    public CheckBox notifyBox;

    @Bind(R.id.desc)
    public TextView descView;

    public NotifyHolder(View v) {
        // Binding happens here, so the annotated fields are null until construction finishes.
        ButterKnife.bind(this, v);
    }

    @OnClick(R.id.notify_layout)
    public void onNotifyLayoutClicked() {
        notifyBox.toggle();
    }
}
