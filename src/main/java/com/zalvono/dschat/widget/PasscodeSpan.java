/*
 * Link span whose click ignores its URL and instead posts a passphrase-setup event on the default
 * EventBus; it is drawn as opaque blue text with no underline.
 */
package com.zalvono.dschat.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.zalvono.dschat.data.event.PassphraseEvent;

import org.greenrobot.eventbus.EventBus;

public class PasscodeSpan extends URLSpan {

    private static final String TAG = "PasscodeSpan";

    public PasscodeSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        EventBus.getDefault().post(PassphraseEvent.setup());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // ARGB value with full alpha.
        ds.setColor(0xFF0087FF);
        ds.setUnderlineText(false);
    }
}
