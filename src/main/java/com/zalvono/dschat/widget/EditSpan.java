package com.zalvono.dschat.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The "(edited)" label after a message, drawn smaller and grey.
 */
public class EditSpan extends MetricAffectingSpan {
    public EditSpan(String label) {
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTextSize(p.getTextSize() * 0.8f);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        updateMeasureState(ds);
        ds.setColor(0xff9e9e9e);
    }
}
