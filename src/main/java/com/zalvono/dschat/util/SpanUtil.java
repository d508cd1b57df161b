/*
 * Builds spannable chat text. postSpan turns each braced phrase into a PostSpan link with the
 * braces removed, userSpan marks a name wherever it occurs, and setClickSpanListener routes taps
 * on a TextView to the clickable span under the finger. Matching runs over the original string
 * while edits go to the builder, so offsets are corrected as characters are removed.
 */
package com.zalvono.dschat.util;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalvono.dschat.widget.PostSpan;
import com.zalvono.dschat.widget.UserSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtil {
    /**
     * Matches braces with no brace inside; in "{{x}}" only the inner "{x}" matches.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    public static SpannableStringBuilder postSpan(String text, String event, long postId, long threadId, int triggerUserId) {
        return postSpan(text, event, postId, threadId, triggerUserId, 0);
    }

    /**
     * Each "{...}" part of the text loses its braces and becomes a PostSpan link, e.g. "pinned
     * {a message}" gives "pinned a message" with the link on "a message".
     */
    public static SpannableStringBuilder postSpan(String text, String event, long postId, long threadId, int triggerUserId, int channelId) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        Matcher m = PLACEHOLDER.matcher(text);
        // Matches are found in the unedited text, and each earlier match removed two braces from
        // the builder, so its offsets are shifted left by this count.
        int removed = 0;
        while (m.find()) {
            int start = m.start() - removed;
            int end = m.end() - removed;
            ssb.setSpan(new PostSpan(m.group(1), event, postId, threadId, triggerUserId, channelId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The closing brace is removed first so that start still points at the opening one.
            // The span shrinks with each deletion: 7..18 over "{a message}" ends as 7..16 over "a
            // message".
            ssb.replace(end - 1, end, "");
            ssb.replace(start, start + 1, "");
            removed += 2;
        }
        return ssb;
    }

    /**
     * Marks every occurrence of the name in the text with a UserSpan.
     */
    public static SpannableStringBuilder userSpan(String text, String name) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(name)) {
            // Searching again from the end of the last hit gives non-overlapping matches, so "aa"
            // in "aaa" is marked once, at 0.
            for (int i = text.indexOf(name); i >= 0; i = text.indexOf(name, i + name.length())) {
                ssb.setSpan(new UserSpan(name), i, i + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Lets taps on clickable spans of the view reach the span, while other touches stay with the
     * view (and its item click and long click handlers).
     */
    public static void setClickSpanListener(TextView textView) {
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView tv = (TextView) v;
                Layout layout = tv.getLayout();
                int action = event.getActionMasked();
                if (!(tv.getText() instanceof Spanned) || layout == null
                        || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
                    return false;
                }
                int x = (int) event.getX() - tv.getTotalPaddingLeft() + tv.getScrollX();
                int y = (int) event.getY() - tv.getTotalPaddingTop() + tv.getScrollY();
                int line = layout.getLineForVertical(y);
                // Without this check, a tap beyond the end of a short line would map to that
                // line's last character and fire a span there.
                if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                    return false;
                }
                int offset = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] spans = ((Spanned) tv.getText()).getSpans(offset, offset, ClickableSpan.class);
                if (spans.length == 0) {
                    return false;
                }
                // DOWN is claimed without acting so that the UP arrives here. The click fires on
                // UP, on the first span found.
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(tv);
                }
                return true;
            }
        });
    }
}
