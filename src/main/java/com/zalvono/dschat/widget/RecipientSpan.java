/*
 * An ImageSpan that draws a prebuilt chip drawable and carries its Recipient, so RecipientEditText
 * can rebuild the recipient list from its spans. The selected flag is only stored and returned.
 */
package com.zalvono.dschat.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zalvono.dschat.data.model.Recipient;

public class RecipientSpan extends ImageSpan {
    private Recipient mRecipient;
    private boolean mSelected = false;

    public RecipientSpan(Drawable drawable, Recipient recipient) {
        super(drawable);
        mRecipient = recipient;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public Recipient getRecipient() {
        return mRecipient;
    }

}
