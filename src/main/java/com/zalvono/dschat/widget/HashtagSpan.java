/*
 * Clickable hashtag text: a click posts a Hashtag event on the default EventBus with the tag
 * trimmed and one leading '#' removed, so " #news " posts "news". It is drawn as bold, opaque blue
 * text with no underline.
 */
package com.zalvono.dschat.widget;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zalvono.dschat.data.model.Hashtag;

import org.greenrobot.eventbus.EventBus;

public class HashtagSpan extends URLSpan {
  private final static String TAG = HashtagSpan.class.getSimpleName();
  /**
   * Kept as given, untrimmed, and also passed to URLSpan as the span's URL.
   */
  private final String hashtag;

  public HashtagSpan(String hashtag) {
    super(hashtag);
    this.hashtag = hashtag;
  }

  public String getHashtag() {
    return hashtag;
  }

  @Override
  public void onClick(View view) {

    String tag = hashtag.trim();
    if (tag.startsWith("#")) {
      tag = tag.substring(1);
    }

    Hashtag event = new Hashtag.Builder()
        .hashtag(tag)
        .build();

    EventBus.getDefault().post(event);
  }

  @Override public void updateDrawState(TextPaint ds) {
    super.updateDrawState(ds);
    ds.setColor(0xFF0087FF);
    ds.setUnderlineText(false);
    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
  }
}
