/*
 * Clickable mention text holding the username and user id: a click posts a Mention event built
 * from both on the default EventBus. It is drawn as bold, opaque blue text with no underline.
 */
package com.zalvono.dschat.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zalvono.dschat.data.model.Mention;

import org.greenrobot.eventbus.EventBus;

public class MentionSpan extends URLSpan {
  private final static String TAG = MentionSpan.class.getSimpleName();

  private final String username;
  private final int userId;

  public MentionSpan(String atUsername, int userId) {
    super(atUsername);
    // Stored exactly as given, also as the span's URL; nothing is trimmed or stripped, unlike
    // HashtagSpan's click handling.
    this.username = atUsername;
    this.userId = userId;
  }

  public String getMention() {
      return this.username;
  }

  public int getUserId(){
    return this.userId;
  }

  @Override
  public void onClick(View view) {
    Mention event = new Mention.Builder()
        .username(username)
        .userId(userId)
        .build();
    EventBus.getDefault().post(event);
  }

  @Override public void updateDrawState(TextPaint ds) {
    // The base link styling is applied first, then its color and underline are overridden.
    super.updateDrawState(ds);
    ds.setColor(0xFF0087FF);
    ds.setUnderlineText(false);
    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
  }
}
