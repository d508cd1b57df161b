/*
 * Image span that also carries a user's name and numeric id, so code reading spans back out of
 * text can tell which user an inline image stands for.
 */
package com.zalvono.dschat.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ImageMentionSpan extends ImageSpan {

  private final String mUserName;
  private final int mUserId;

  public ImageMentionSpan(Drawable d, int verticalAlignment, String username, int userId) {
    super(d, verticalAlignment);
    mUserId = userId;
    mUserName = username;
  }

  public String getUserName() {
    return mUserName;
  }

  public int getUserId() {
    return mUserId;
  }
}
