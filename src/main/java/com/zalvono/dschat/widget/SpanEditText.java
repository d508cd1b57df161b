package com.zalvono.dschat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Recipient;

import java.util.ArrayList;
import java.util.List;

public class SpanEditText extends AppCompatEditText implements TextView.OnEditorActionListener {

    private static final String TAG = SpanEditText.class.getSimpleName();

    // Vertical tab, used as the separator committed after each recipient
    private static final String COMMIT_STRING_SPACE = "\u000B";
    private static final char COMMIT_CHAR_SPACE = (char) 11;

    private static int sSelectedTextColor = -1;

    /**
     * Chip background drawable.
     */
    private Drawable mRecipientBackground = null;

    /**
     * The padding between the edge of the chip and its text.
     */
    private int mRecipientPadding;

    private float mRecipientHeight;

    private MultiAutoCompleteTextView.Tokenizer mTokenizer;

    public SpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.RecipientEditText, 0, 0);
        final Resources r = context.getResources();

        mRecipientBackground = a.getDrawable(0);
        if (mRecipientBackground == null) {
            mRecipientBackground = ContextCompat.getDrawable(context, R.drawable.recipient_background);
        }

        mRecipientPadding =
                a.getDimensionPixelSize(1, -1);
        if (mRecipientPadding == -1) {
            mRecipientPadding =
                    (int) r.getDimension(R.dimen.recipient_padding);
        }

        mRecipientHeight =
                a.getDimensionPixelSize(2, -1);
        if (mRecipientHeight == -1) {
            mRecipientHeight =
                    r.getDimension(R.dimen.recipient_height);
        }

        a.recycle();

        if (sSelectedTextColor == -1) {
            sSelectedTextColor = ContextCompat.getColor(context, android.R.color.white);
        }

        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setMaxLines(Integer.MAX_VALUE);

        mTokenizer =  new RecipientTokenizer();

        addTextChangedListener(new MyTextWatcher());

        setOnEditorActionListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (event.hasNoModifiers() && commitDefault()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_TAB:
                    if (event.hasNoModifiers()) {
                        commitDefault();
                    }
                    break;
            }

        return super.onKeyUp(keyCode, event);
    }

    public List<Recipient> getRecipients() {
        Spannable spannable = this.getText();
        String allStr = this.getText().toString();
        RecipientSpan[] chips = spannable.getSpans(0, spannable.length(), RecipientSpan.class);
        List<Recipient> recipients = new ArrayList<Recipient>();
        for (RecipientSpan chip : chips) {
            recipients.add(chip.getRecipient());
        }
        int tokenStart = allStr.lastIndexOf((int)COMMIT_CHAR_SPACE);
        int tokenEnd = allStr.length() - 1;
        if (tokenEnd > tokenStart) {
            String str = allStr.substring(tokenStart+1);
            Recipient recipient = new MyRecipient(str);
            recipients.add(recipient);
        }
        return recipients;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        return actionId == EditorInfo.IME_ACTION_DONE && commitDefault();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // set the DONE action
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connection;
    }

    /*
        Commit the last word that is not a span.
     */
    private boolean commitDefault() {

        boolean result = true;
        if (mTokenizer == null) {
            result = false;
        } else {
            commitRecipient();
            append(COMMIT_STRING_SPACE);
        }

        return result;
    }

    private void commitRecipient() {

        Editable editable = getText();
        int end = getSelectionEnd();
        int start = mTokenizer.findTokenStart(editable, end);
        String temp = editable.toString();
        String str = temp.substring(start, end).trim();
        Recipient recipient = new MyRecipient(str);
        clearComposingText();
        QwertyKeyListener.markAsReplaced(editable, start, end, "");
        CharSequence chipText = createRecipient(recipient);
        if (chipText != null && start >= 0 && end >= 0) {
            editable.replace(start, end, chipText);
        }
    }

    private CharSequence createRecipient(Recipient recipient) {
        String displayText = recipient.recipientName();
        SpannableString chipText = null;
        if (TextUtils.isEmpty(displayText)) {
            return null;
        }

        chipText = new SpannableString(displayText);
        RecipientSpan chip = constructRecipientSpan(recipient);
        chipText.setSpan(chip, 0, displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return chipText;
    }

    private RecipientSpan constructRecipientSpan(Recipient recipient) {
        final TextPaint paint = getPaint();
        final float defaultSize = paint.getTextSize();
        final int defaultColor = paint.getColor();

        final Bitmap tmpBitmap = createUnselectedChip(recipient, paint);

        Drawable result = new BitmapDrawable(getResources(), tmpBitmap);
        result.setBounds(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());

        final RecipientSpan recipientChip =  new RecipientSpan(result, recipient);
        paint.setTextSize(defaultSize);
        paint.setColor(defaultColor);
        return recipientChip;
    }

    private Bitmap createUnselectedChip(Recipient recipient, TextPaint paint) {

        Bitmap tmpBitmap;

        final int height = (int) mRecipientHeight;
        float[] widths = new float[1];
        paint.getTextWidths(COMMIT_STRING_SPACE, widths);
        final CharSequence ellipsizedText = recipient.recipientName();
        final int textWidth =(int) Math.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length()));
        final int width = textWidth + (mRecipientPadding * 2);
        tmpBitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);

        Drawable background = mRecipientBackground;

        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(),
                    mRecipientPadding, getTextYOffset((String)ellipsizedText, paint,
                            height), paint);
        } else {
            Log.w(TAG, "Unable to draw a background for the chips as it was never"
                    + " set");
        }
        return tmpBitmap;
    }

    private float getTextYOffset(String text, TextPaint paint, int height) {
        final Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textSize = (int) paint.getTextSize();
        return height - ((height - textSize) / 2) - (int) paint.descent();
    }

    private class RecipientTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        private char[] delimiters = {COMMIT_CHAR_SPACE, '\n'};

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && !isDelimiter(text.charAt(i - 1))) {
                i--;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (isDelimiter(text.charAt(i))) {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            while (i > 0 && isDelimiter(text.charAt(i - 1))) {
                i--;
            }

            if (i > 0 && isDelimiter(text.charAt(i - 1))) {
                return text;
            } else {
                return text + COMMIT_STRING_SPACE;
            }
        }

        private boolean isDelimiter(char c) {
            boolean isDelimeter = false;

            for(char delimeterChar : delimiters) {
                if (c == delimeterChar) {
                    isDelimeter = true;
                    break;
                }
            }

            return isDelimeter;

        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A single deleted character inside a chip removes the whole chip
            if ((before - count) == 1) {
                final Editable editable = getText();
                int selEnd = getSelectionStart();
                RecipientSpan[] spans = editable.getSpans(selEnd, selEnd, RecipientSpan.class);
                if (spans.length > 0) {
                    RecipientSpan span = spans[0];
                    for (RecipientSpan candidate : spans) {
                        if (editable.getSpanStart(candidate) < selEnd) span = candidate;
                    }
                    int tokenStart = editable.getSpanStart(span);
                    int tokenEnd = editable.getSpanEnd(span);
                    if (tokenEnd < editable.length()
                            && mTokenizer.findTokenEnd(editable, tokenEnd) == tokenEnd) tokenEnd++;
                    editable.delete(tokenStart, tokenEnd);
                    editable.removeSpan(span);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            if (TextUtils.isEmpty(s)) {
                RecipientSpan[] spans = s.getSpans(0, length, RecipientSpan.class);
                for (RecipientSpan span : spans) s.removeSpan(span);
            }
        }
    }

    private static class MyRecipient implements Recipient {

        private String name;

        MyRecipient(String str) {
            name = str;
        }

        @Override
        public String recipientName() {
            return name;
        }
    }
}
