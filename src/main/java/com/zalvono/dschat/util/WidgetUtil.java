/*
 * Turns a TextView into a search field with a tap-to-clear icon. A text watcher shows the remove
 * icon at the end edge only while there is text. A touch listener clears the text when a press
 * lands inside that icon's zone; clearing fires the watcher, which hides the icon again.
 */
package com.zalvono.dschat.util;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dschat.R;

public class WidgetUtil {
  public static void addTextClearButton(@NonNull final TextView textView) {
    // Default hit padding of 20 pixels beyond the icon width.
    addTextClearButton(textView, 20);
  }

  public static void addTextClearButton(@NonNull final TextView textView, final int paddingPixel) {
    final Configuration config = textView.getContext().getResources().getConfiguration();
    // Direction is read once here, so a later change in layout direction is not seen by the
    // listener.
    final boolean isRTL = config != null && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

    textView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          // Index 2 of the relative drawables is the end one: on the right in left-to-right
          // layouts and on the left in right-to-left.
          Drawable drawableRight = textView.getCompoundDrawablesRelative()[2];

          if (drawableRight == null) {
            // Returning false lets the view handle the touch normally, such as placing the cursor.
            return false;
          }
          // E.g. a 24 px icon with padding 20 gives 44; in a 300 px wide left-to-right view a
          // press at x 256 or more clears, in right-to-left one at x 44 or less.
          int clearedWidth = drawableRight.getBounds().width() + paddingPixel;
          if (isRTL) {
            if ((int) event.getX() <= clearedWidth) {
              textView.setText("");
              return true;
            }
          } else {
            if ((int) event.getX() >= (textView.getWidth() - clearedWidth)) {
              textView.setText("");
              return true;
            }
          }
        }
        return false;
      }
    });

    textView.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Do nothing
      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Icons change only after an edit, so text already present when this is called keeps its
        // old drawables until it changes.
        if (editable.length() > 0) {
          textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.tool_search, 0, R.drawable.bt_remove_option, 0);
        } else {
          textView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.tool_search, 0, 0, 0);
        }
      }
    });
  }
}
