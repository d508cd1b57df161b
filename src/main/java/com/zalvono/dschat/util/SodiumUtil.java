/*
 * Helpers for native sodium return codes and for passcode markup in text. isValid turns a non-zero
 * code into a SodiumException and otherwise returns true, so it never returns false.
 * parsePasscodeSpan strips each brace pair and marks the inner text with a PasscodeSpan.
 */
package com.zalvono.dschat.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.widget.PasscodeSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SodiumUtil {

    public static boolean isValid(int returnCode, String message) {
        if(returnCode != 0) {
            throw new SodiumException(message);
        }
        return true;
    }

    public static SpannableStringBuilder parsePasscodeSpan(String text) {
        String regex = "\\{(\\p{Print}+)\\}";

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        // matcher positions refer to the original text; each match removes two brace characters
        int removed = 0;
        while (m.find()) {
            int start = m.start() - removed;
            int end = m.end() - removed;
            String passcode = m.group(1);
            ssb.setSpan(new PasscodeSpan(passcode), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The closing brace is removed first so start still points at the opening one; the
            // builder shifts the span as characters go, e.g. "a{12}b" with a span over 1..5
            // becomes "a12b" with the span over 1..3.
            ssb.replace(end - 1, end, "");
            ssb.replace(start, start + 1, "");
            removed += 2;
        }

        return ssb;
    }
}
