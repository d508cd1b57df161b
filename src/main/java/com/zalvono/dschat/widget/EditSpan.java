package com.zalvono.dschat.widget;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * The "(edited)" label after a message, drawn smaller and grey.
 */
public class EditSpan extends MetricAffectingSpan {
    private final String label;

    public EditSpan(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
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
