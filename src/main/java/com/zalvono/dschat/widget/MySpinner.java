/*
 * Text view that acts as a spinner. A click opens a modal ListPopupWindow over a DropDownAdapter,
 * but only while the dropdown is enabled. A right-side arrow drawable shows whether it is enabled
 * and is redrawn on enable changes and popup dismissal. Choosing an item dismisses the popup and
 * forwards it as onItemSelected; setSelection marks and shows an item from code. A configuration
 * change closes any open popup.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.ui.adapter.DropDownAdapter;

public class MySpinner extends AppCompatTextView {
    private boolean mDropDownEnabled = false;
    private AdapterView.OnItemSelectedListener mOnItemClickListener;
    private DropDownAdapter mAdapter;
    private ListPopupWindow mListDropDownWindow;

    public MySpinner(Context context) {
        this(context, null);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this);

        // One popup is created per view and reused for every show.
        mListDropDownWindow = new ListPopupWindow(context);
        mListDropDownWindow.setBackgroundDrawable(
                getResources().getDrawable(R.drawable.action_menu_shadow));
        mListDropDownWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);

        mListDropDownWindow.setOnItemClickListener(new DropDownItemClickListener());
        // Redraws the arrow when the popup closes, whether through an item click, an outside touch
        // or dismissDropDown.
        mListDropDownWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                updateDropdownArrow();
            }
        });

        // Modal, so the popup receives all touch and key input while it is open.
        mListDropDownWindow.setModal(true);

        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDropDown();
            }
        });

        updateDropdownArrow();
    }

    public void setAnchor(@IdRes int id) {
        // The id is looked up from the root view, so the target must already be in the same
        // hierarchy; otherwise the spinner itself becomes the anchor.
        View anchor = getRootView().findViewById(id);
        if(anchor != null) {
            mListDropDownWindow.setAnchorView(anchor);
        } else {
            mListDropDownWindow.setAnchorView(MySpinner.this);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissDropDown();
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemClickListener = listener;
    }

    public void setAdapter(DropDownAdapter adapter) {
        mAdapter = adapter;
        mListDropDownWindow.setAdapter(mAdapter);
    }

    /**
     * Despite the parameter name, this toggles the dropdown; the arrow is redrawn only when the
     * value actually changes.
     */
    public void setDropdownEnabled(boolean showBadge) {
        boolean hasChanged = mDropDownEnabled != showBadge;
        mDropDownEnabled = showBadge;
        if (hasChanged) {
            updateDropdownArrow();
        }
    }

    public boolean isPopupShowing() {
        return mListDropDownWindow.isShowing();
    }

    /**
     * Requires setAdapter first; the adapter marks the position and its item becomes the visible
     * text.
     */
    public void setSelection(int position) {
        mAdapter.setItemSelected(position);
        setText(mAdapter.getItem(position));
    }

    private class DropDownItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismissDropDown();
            if(mOnItemClickListener != null) {
                // Item clicks are reported through onItemSelected, not onItemClick.
                mOnItemClickListener.onItemSelected(parent, view, position, id);
            }
        }
    }

    private void showDropDown() {
        // While disabled, clicks do nothing.
        if(mDropDownEnabled) {
            mListDropDownWindow.show();
            updateDropdownArrow();
        }
    }

    private void dismissDropDown() {
        mListDropDownWindow.dismiss();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@DrawableRes int dLeft, @DrawableRes int dTop, @DrawableRes int dRight, @DrawableRes int dBottom) {
        updateDropdownArrow();
    }

    private void updateDropdownArrow() {
        int res;
        if (!mDropDownEnabled) {
            // A resource id of 0 means no drawable on that side.
            res = 0;
        } else {
            res = R.drawable.tool_dropdown_menu_m;
        }
        super.setCompoundDrawablesWithIntrinsicBounds(0, 0, res, 0);
    }
}
