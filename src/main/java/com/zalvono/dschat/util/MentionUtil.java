/*
 * Handles @mentions in the message box. appendMentionText inserts an "@" to start a mention, and
 * createUserImageSpanInTextView replaces the typed "@name" with an image span over a bitmap of
 * that text, carrying the user's name and id. TextChangeWatcher keeps those spans consistent
 * during edits: a backspace at a mention's end deletes the whole mention, while an edit inside one
 * turns it back into plain text.
 */
package com.zalvono.dschat.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;

import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.widget.ImageMentionSpan;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;

import io.reactivex.annotations.NonNull;

public class MentionUtil {
    public static void createUserImageSpanInTextView(Context context, @NonNull User mentionedUser, MsgMultiAutoCompleteTextView textView) {
        if (mentionedUser == null) {
            return;
        }

        Resources res = context.getResources();
        Drawable draw;

        // The "channel" and "here" keywords get one color, and other users get another.
        int color;
        if (mentionedUser.username().equals("channel") || mentionedUser.username().equals("here")) {
            color = 0xff5aad67;
        } else {
            color = 0xff0087ff;
        }

        String mention = "@" + mentionedUser.username();

        Editable text = textView.getEditableText();
        int cursor = textView.getSelectionEnd();
        // The typed "@name" is taken to end one character before the cursor. Example: "hi @bob "
        // with the cursor at 8 and "@bob" of length 4 gives start 3 and end 7, so only "@bob" is
        // replaced and the following character stays.
        int start = cursor - 1 - mention.length();
        int end = cursor - 1;

        // Out-of-range positions mean the mention cannot sit there, so the text is left unchanged.
        if (start < 0 || end > textView.length()) {
            return;
        }

        SpannableString mentionSpan = new SpannableString(mention);
        Bitmap bitmap = BitmapUtil.createUnselectedBitmap(mention, textView, res, color);
        draw = new BitmapDrawable(res, bitmap);
        draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
        mentionSpan.setSpan(new ImageMentionSpan(draw, DynamicDrawableSpan.ALIGN_BOTTOM, mentionedUser.username(), mentionedUser.userId()), 0, mention.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ImageMentionSpan[] spans = textView.getEditableText().getSpans(cursor, cursor, ImageMentionSpan.class);

        // If a mention span already ends at the cursor, the new span replaces that span's range
        // instead of the computed one.
        if (spans != null && spans.length > 0) {
            ImageMentionSpan cursorSpan = spans[spans.length - 1];
            int spanStart = textView.getEditableText().getSpanStart(cursorSpan);
            int spanEnd = textView.getEditableText().getSpanEnd(cursorSpan);
            if (cursor == spanEnd) {
                textView.getEditableText().removeSpan(cursorSpan);
                textView.getText().replace(spanStart, spanEnd, mentionSpan);
                return;
            }
        }

        text.replace(start, end, mentionSpan);
    }

    /**
     * Inserts "@" at the cursor, with a space before it unless the cursor is at the start or just
     * after a space, so "hi" becomes "hi @".
     */
    public static void appendMentionText(MsgMultiAutoCompleteTextView msgBoxView) {
        Editable message = msgBoxView.getEditableText();
        String str = msgBoxView.getEditableText().toString();
        int cursor = msgBoxView.getSelectionEnd();
        String mention;

        if (cursor == 0) {
            mention = "@";
        } else {
            if (str.charAt(cursor - 1) != ' ') {
                mention = " @";
            } else {
                mention = "@";
            }
        }

        message.insert(cursor, mention);
    }

    /**
     * Reads the cursor and text of the view it was built with rather than the callback arguments,
     * so it must be attached to that same view.
     */
    public static class TextChangeWatcher implements TextWatcher {
        boolean selectMentionAtEnd = false;
        MsgMultiAutoCompleteTextView mMessageView;

        public TextChangeWatcher(MsgMultiAutoCompleteTextView messageView) {
            mMessageView = messageView;
        }

        /**
         * Clears the flag on every change, then looks at the last mention span touching the
         * cursor. At the span's start nothing is done, at its end the flag is set for
         * onTextChanged, and strictly inside it the span is removed so its text edits as plain
         * characters.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            selectMentionAtEnd = false;

            Editable text = mMessageView.getEditableText();
            int cursor = mMessageView.getSelectionStart();
            ImageMentionSpan[] sp = text.getSpans(cursor, cursor, ImageMentionSpan.class);

            if (sp.length == 0) {
                return;
            }

            ImageMentionSpan cursorSpan = sp[sp.length - 1];
            int spanStart = text.getSpanStart(cursorSpan);
            int spanEnd = text.getSpanEnd(cursorSpan);

            if (cursor == spanStart) {
                return;
            }

            if (cursor == spanEnd) {
                selectMentionAtEnd = true;
            } else {
                text.removeSpan(cursorSpan);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!selectMentionAtEnd) {
                return;
            }
            // Only a net loss of exactly one character, such as a backspace, counts; typing or
            // pasting at a mention's end leaves the mention alone.
            if (before - count != 1) {
                return;
            }

            int cursor = mMessageView.getSelectionEnd();
            Editable text = mMessageView.getEditableText();
            ImageMentionSpan[] sp = text.getSpans(cursor, cursor, ImageMentionSpan.class);

            if (sp.length == 0) {
                return;
            }

            ImageMentionSpan cursorSpan = sp[sp.length - 1];
            int spanStart = text.getSpanStart(cursorSpan);
            int spanEnd = text.getSpanEnd(cursorSpan);

            // Example: "hi @bob" with the span over 3 to 7 and a backspace at 7 leaves the span
            // over 3 to 6, and deleting that range leaves "hi ".
            text.removeSpan(cursorSpan);
            mMessageView.getEditableText().delete(spanStart, spanEnd);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
