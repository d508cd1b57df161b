/*
 * Image view that switches among three states, each with its own drawable. callOnClick toggles it:
 * the keyboard and mention states go to none, and none goes to mention. callOnClick never enters
 * the keyboard state; callers reach it through toStateKeyboard. Every change goes through
 * updateState, so the drawable always follows mState.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zalvono.dschat.R;

public class KeyboardImageView extends AppCompatImageView {

  public static final int STATE_KEYBOARD = 0;
  public static final int STATE_MENTION = 1;
  public static final int STATE_NONE = 2;

  /**
   * Starts as STATE_NONE, but no drawable is set here until the first state change.
   */
  private int mState = STATE_NONE;

  public KeyboardImageView(Context context) {
    super(context);
  }

  public KeyboardImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public KeyboardImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * The state and image change before the click listener runs, so the listener sees the new state.
   * Touch taps go through performClick, which does not call this method.
   */
  @Override public boolean callOnClick() {

    switch (mState) {

      case STATE_KEYBOARD:
        toStateNone();
        break;
      case STATE_MENTION:
        toStateNone();
        break;
      // none
      default:
        toStateMention();
        break;
    }

    return super.callOnClick();
  }

  public void toStateNone() {
    updateState(STATE_NONE);
  }

  public void toStateMention() {
    updateState(STATE_MENTION);
  }

  public void toStateKeyboard() {
    updateState(STATE_KEYBOARD);
  }

  public boolean stateKeyboard() {
    return mState == STATE_KEYBOARD;
  }

  public int getState() {
    return mState;
  }

  private void updateState(int newState) {
    mState = newState;
    updateImage();
  }

  private void updateImage() {
    switch (mState) {
      case STATE_KEYBOARD:
        this.setImageResource(R.drawable.i_keyboard);
        break;
      case STATE_MENTION:
        this.setImageResource(R.drawable.i_mention_press);
        break;
      default:
        this.setImageResource(R.drawable.mention_toggle);
        break;
    }
  }
}
