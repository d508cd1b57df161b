/*
 * Glide target that shows an avatar inside a view holding an avatar ImageView and an optional
 * initial TextView. The constructor binds both views with ButterKnife. On success the initial is
 * hidden and the loaded image is shown. On failure the initial is shown over a solid background: a
 * fixed color for a disabled user, and otherwise the given avatarColor.
 */
package com.zalvono.dschat.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.exception.UserDisabledException;

public class AvatarTarget extends ViewTarget<View, GlideDrawable> {

    private static final String TAG = "AvatarTarget";

    @Bind(R.id.avatar)
    ImageView avatarView;

    @Nullable
    @Bind(R.id.initial)
    TextView initialView;

    /**
     * Hex color string used only when loading fails. If it is null, the avatar image is left
     * unchanged.
     */
    private String avatarColor;

    public AvatarTarget(View view, String avatarColor) {
        super(view);
        ButterKnife.bind(this, view);

        this.avatarColor = avatarColor;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        if (initialView != null) {
            initialView.setVisibility(View.VISIBLE);
        }
        if (avatarView != null) {

            // handle disabled user
            if (e instanceof UserDisabledException) {
                avatarView.setImageResource(R.color.disableUser);
            } else {
                // set image by avatarColor
                if (avatarColor != null) {
                    try {
                        // The string is uppercased before parsing, so "#fa9c3e" becomes "#FA9C3E".
                        // A string that cannot be parsed throws IllegalArgumentException, which is
                        // caught below.
                        final int color = Color.parseColor(avatarColor.toUpperCase());
                        ColorDrawable drawable = new ColorDrawable(color);
                        avatarView.setImageDrawable(drawable);
                    } catch (IllegalArgumentException ex) {
                        // invalid color string: keep the current image
                    }
                }
            }

        }
    }

    @Override
    public void onResourceReady(GlideDrawable resource,
                                GlideAnimation<? super GlideDrawable> animation) {
        if (initialView != null) {
            // INVISIBLE rather than GONE keeps the initial's space in the layout.
            initialView.setVisibility(View.INVISIBLE);
        }
        if (avatarView != null) {
            // need to replace drawable only when old drawable doesn't equal new one
            Drawable oldDrawable = avatarView.getDrawable();
            Drawable newDrawable = resource.getCurrent();
            // The image is replaced when there was no image before or when the two constant states
            // differ. If the old drawable has a null constant state, it is kept as it is.
            if (oldDrawable == null ||
                    (oldDrawable.getConstantState() != null && !oldDrawable.getConstantState().equals(newDrawable.getConstantState()))) {
                avatarView.setImageDrawable(newDrawable);
            }
        }
    }
}
