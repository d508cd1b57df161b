package com.zalvono.dschat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvono.dschat.R;

/**
 * The profile's action button, a {@link WordFloatingActionButton} whose word follows the image the
 * profile sets: edit on one's own profile, message on another's.
 */
public class ProfileActionButton extends WordFloatingActionButton {
    public ProfileActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setContentDescription(getResources().getText(resId == R.drawable.bt_edit_profile ? R.string.edit : R.string.word_message));
    }
}
