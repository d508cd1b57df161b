/*
 * Turns typed recipient names into image chips inside a multi-token autocomplete field and reads
 * the chosen recipients back out. RecipientTokenizer splits tokens on COMMIT_CHAR_SPACE or
 * newline. Typing that delimiter makes MyTextWatcher check the token against the adapter's
 * original values and then either delete it or commit it through commitByCharacter; Enter, Tab,
 * D-pad center and the IME Done action commit through commitDefault instead. A commit replaces the
 * token's text with a SpannableString carrying a RecipientSpan, whose drawable is a bitmap painted
 * with the background, padding, height and font size read in the constructor. Deleting one
 * character beside a chip removes the whole chip, and getRecipients collects the RecipientSpans
 * found in the text.
 */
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
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.QwertyKeyListener;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.ui.adapter.RecipientAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecipientEditText extends AppCompatMultiAutoCompleteTextView implements TextView.OnEditorActionListener {
    private static final String TAG = RecipientEditText.class.getSimpleName();
    /**
     * Token delimiter: the tokenizer splits on it and on newline, setRecipients appends it after
     * each chip, and typing it makes afterTextChanged commit or discard the token before it.
     */
    private static final char COMMIT_CHAR_SPACE = (char) 0x0B;
    private static final String COMMIT_STRING_SPACE = String.valueOf(COMMIT_CHAR_SPACE);
    /**
     * Used directly by afterTextChanged; the constructor does not pass it to setValidator.
     */
    private AutoCompleteTextView.Validator mValidator;
    private MultiAutoCompleteTextView.Tokenizer mTokenizer;
    private TextWatcher mTextWatcher;

    private Drawable mRecipientBackground = null;
    private int mRecipientPadding;
    private float mRecipientHeight;
    private float mRecipientFontSize;
    private static int sSelectedTextColor = -1;

    private RecipientSpan mSelectedSpan;
    private TextView mMoreItem;
    private ImageSpan mMoreSpan;

    public RecipientEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each styled attribute is read by index and falls back to a resource value when absent,
        // with -1 as the marker for a missing dimension.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RecipientEditText, 0, 0);
        Resources r = context.getResources();

        mRecipientBackground = a.getDrawable(0);
        if (mRecipientBackground == null) {
            mRecipientBackground = ContextCompat.getDrawable(context, R.drawable.recipient_background);
        }

        mRecipientPadding = a.getDimensionPixelSize(1, -1);
        if (mRecipientPadding == -1) {
            mRecipientPadding = (int) r.getDimension(R.dimen.recipient_padding);
        }

        // getDimensionPixelSize returns an int that is widened to float, so the -1 test still
        // works, while the fallback keeps the resource's fractional value.
        mRecipientHeight = a.getDimensionPixelSize(2, -1);
        if (mRecipientHeight == -1) {
            mRecipientHeight = r.getDimension(R.dimen.recipient_height);
        }

        mRecipientFontSize = a.getDimensionPixelSize(3, -1);
        if (mRecipientFontSize == -1) {
            mRecipientFontSize = r.getDimension(R.dimen.recipient_text_size);
        }

        // The TypedArray may not be read after recycle, so every attribute is fetched first.
        a.recycle();

        if (sSelectedTextColor == -1) {
            sSelectedTextColor = ContextCompat.getColor(context, android.R.color.white);
        }

        // Keeps the input type bits from XML and asks the IME not to show suggestions for the
        // tokens.
        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Unlimited lines let chips wrap onto as many rows as they need.
        setMaxLines(Integer.MAX_VALUE);

        mValidator = new MyValidator();
        mTokenizer = new RecipientTokenizer();
        // The base class uses this tokenizer to pick the text to filter on and calls
        // terminateToken when a dropdown item is chosen.
        setTokenizer(mTokenizer);

        mTextWatcher = new MyTextWatcher();
        addTextChangedListener(mTextWatcher);
        // The view is its own editor-action listener, so the IME Done action reaches
        // onEditorAction.
        setOnEditorActionListener(this);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Enter and D-pad center consume the key only when a chip was committed and otherwise fall
        // through to the superclass; Tab tries a commit but is always passed on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (event.hasNoModifiers()) {
                    if (commitDefault()) {
                        return true;
                    }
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


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, or a Done that commits nothing, return false so the default handling
        // runs.
        return actionId == EditorInfo.IME_ACTION_DONE && commitDefault();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // If the action bits share any bit with IME_ACTION_DONE, they are cleared by XOR and
        // replaced with DONE alone. Dropping NO_ENTER_ACTION afterwards lets the Enter key report
        // that action.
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

    public List<? extends Recipient> getRecipients() {
        Spannable span = getText();
        // One recipient per chip, in the order getSpans returns them; typed text that was never
        // committed has no span and is left out.
        RecipientSpan[] recipients = span.getSpans(0, span.length(), RecipientSpan.class);
        List<Recipient> recipientList = new ArrayList<>();
        for (RecipientSpan recipient : recipients) {
            recipientList.add(recipient.getRecipient());
        }
        return recipientList;
    }

    /**
     * Appends after any text already present, adding the delimiter after each chip.
     */
    public void setRecipients(List<? extends Recipient> recipients) {
        Editable text = getEditableText();
        for (Recipient recipient : recipients) {
            CharSequence chip = createRecipient(recipient, false);
            text.append(chip);
            text.append(COMMIT_CHAR_SPACE);
        }
    }

    /**
     * Commits only if some adapter item's name contains the current, non-empty token, compared in
     * lower case. Requires a RecipientAdapter to be set.
     */
    private boolean commitDefault() {
        if (mTokenizer == null) {
            return false;
        }
        Editable editable = getText();
        int end = getSelectionEnd();
        // The token runs back from the cursor to the previous delimiter; for "Ann", a delimiter,
        // then "bo" with the cursor at 6, start is 4 and the token is "bo".
        int start = mTokenizer.findTokenStart(editable, end);

        // start < end rejects an empty token, such as a cursor right after a delimiter.
        if (start < end && shouldCreateRecipient(start, end)) {
            boolean exists = false;
            RecipientAdapter adapter = ((RecipientAdapter) getAdapter());
            int count = adapter.getCount();
            for (int position = 0; position < count; position++) {
                Recipient tmpRecipient = adapter.getItem(position);
                String tmpName = tmpRecipient.recipientName().toLowerCase();
                // Substring test on lowercase text, so the token "AB" matches a name "xaby".
                if (tmpName.contains(editable.subSequence(start, end).toString().toLowerCase())) {
                    exists = true;
                    break;
                }
            }
            if (exists) {
                return commitRecipient(start, end, editable);
            }
        }
        return false;
    }

    /**
     * Runs after the delimiter was typed, so the token ends one character before the cursor. The
     * cursor is moved to the end of the text whether or not a chip was made.
     */
    private void commitByCharacter() {
        if (mTokenizer == null) {
            return;
        }
        Editable editable = getText();
        // For "bob" plus the delimiter with the cursor at 4, end is 3, the token start is 0 and
        // the range covers "bob".
        int end = getSelectionEnd() == 0 ? 0 : getSelectionEnd() - 1;
        int start = mTokenizer.findTokenStart(editable, end);

        if (shouldCreateRecipient(start, end)) {
            commitRecipient(start, end, editable);
        }
        setSelection(editable.length());
    }

    /**
     * A chip is made only while the view has focus and no RecipientSpan is found in the range, so
     * an existing chip is not wrapped again.
     */
    private boolean shouldCreateRecipient(int start, int end) {
        return hasFocus() && !alreadyHasRecipient(start, end);
    }

    private boolean alreadyHasRecipient(int start, int end) {
        RecipientSpan[] spans = getText().getSpans(start, end, RecipientSpan.class);
        return spans != null && spans.length > 0;
    }

    private boolean commitRecipient(int start, int end, Editable editable) {
        RecipientAdapter adapter = (RecipientAdapter) getAdapter();
        if (adapter != null) {
            // When the dropdown has results and the token ends at the cursor, the item at position
            // 0 becomes the chip.
            if (adapter.getCount() > 0 && end == getSelectionEnd()) {
                submitItemAtPosition(0);
                dismissDropDown();
                return true;
            } else {
                // Otherwise the token is measured from start to the next delimiter and looked up
                // by name, but only start..end is replaced by the chip.
                int tokenEnd = mTokenizer.findTokenEnd(editable, start);

                String text = editable.toString().substring(start, tokenEnd).trim();
                clearComposingText();

                // A blank token or a lone delimiter commits nothing and returns false; a non-blank
                // token returns true even if no chip could be built.
                if (text.length() > 0 && !text.equals(COMMIT_STRING_SPACE)) {
                    Recipient recipient = adapter.find(text);
                    QwertyKeyListener.markAsReplaced(editable, start, end, "");
                    CharSequence chip = createRecipient(recipient, false);
                    if (chip != null && start > -1 && end > -1) {
                        editable.replace(start, end, chip);
                    }

                    // The dropdown is closed only when the committed token ended at the cursor.
                    if (end == getSelectionEnd()) {
                        dismissDropDown();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recomputes the token around the current cursor instead of using the caller's range, and
     * appends no delimiter after the chip.
     */
    private void submitItemAtPosition(int position) {
        RecipientAdapter adapter = (RecipientAdapter) getAdapter();
        if (adapter != null) {
            Recipient recipient = adapter.getItem(position);
            if (recipient != null) {

                clearComposingText();

                Editable editable = getText();
                int end = getSelectionEnd();
                int start = mTokenizer.findTokenStart(editable, end);
                QwertyKeyListener.markAsReplaced(editable, start, end, "");

                CharSequence chip = createRecipient(recipient, false);
                if (chip != null && start >= 0 && end >= 0) {
                    editable.replace(start, end, chip);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, which commitRecipient and submitItemAtPosition check before
     * replacing text. EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the chip.
     */
    private CharSequence createRecipient(Recipient recipient, boolean pressed) {
        String chipName = recipient.recipientName();

        SpannableString chipText;
        if (TextUtils.isEmpty(chipName)) {
            chipText = null;
        } else {
            chipText = new SpannableString(chipName);
            RecipientSpan recipientChip = constructRecipientSpan(recipient, pressed);
            chipText.setSpan(recipientChip, 0, chipName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return chipText;
    }

    /**
     * Borrows the view's own TextPaint, switching it to the chip font size and restoring size and
     * color afterwards, because the same paint draws the field's normal text.
     */
    private RecipientSpan constructRecipientSpan(Recipient recipient, boolean pressed) {
        TextPaint paint = getPaint();
        float defaultSize = paint.getTextSize();
        int defaultColor = paint.getColor();

        paint.setTextSize(mRecipientFontSize);
        Bitmap tmpBitmap = createUnselectedChip(recipient, paint);
        Drawable result = new BitmapDrawable(getResources(), tmpBitmap);
        // ImageSpan sizes the chip from the drawable's bounds, so they must match the bitmap.
        result.setBounds(0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight());

        RecipientSpan recipientChip = new RecipientSpan(result, recipient);
        paint.setTextSize(defaultSize);
        paint.setColor(defaultColor);
        return recipientChip;
    }

    private Bitmap createUnselectedChip(Recipient contact, TextPaint paint) {

        int height = (int) mRecipientHeight;
        float[] widths = new float[1];
        paint.getTextWidths(COMMIT_STRING_SPACE, widths);

        CharSequence ellipsizedText;
        // The whole name is measured; with a measured width of 57.8 px and padding 8, the chip is
        // floor(57.8) + 16 = 73 px wide.
        ellipsizedText = contact.recipientName();

        // Chip width is the text width plus padding on both sides.
        int width = (int) Math.floor(paint.measureText(ellipsizedText, 0, ellipsizedText.length()))
                + (mRecipientPadding * 2);

        // Create the background of the chip.
        Bitmap tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpBitmap);

        Drawable background = mRecipientBackground;

        // Without a background the bitmap stays transparent and the name is not drawn either,
        // leaving a blank chip of the computed size.
        if (background != null) {
            // One background instance is shared by all chips, so its bounds are reset before every
            // draw.
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
            paint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
            // Text starts at the left padding, with its baseline from getTextYOffset.
            canvas.drawText(ellipsizedText, 0, ellipsizedText.length(),
                    mRecipientPadding, getTextYOffset((String) ellipsizedText, paint, height), paint);
        } else {
            Log.w(TAG, "Unable to draw a background for the chips as it was never set");
        }

        return tmpBitmap;
    }

    /**
     * Baseline = height − (height − textHeight) / 2 − descent, using the paint's text size for
     * textHeight and integer halving. For example, height 32, textHeight 16 and descent 4 give
     * 32 − 8 − 4 = 20.
     */
    private float getTextYOffset(String text, TextPaint paint, int height) {
        // Get the bounds of the text, vertically center it.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textHeight = (int) paint.getTextSize();

        return height - ((height - textHeight) / 2) - (int) paint.descent();
    }

    /**
     * Whole-token, case-sensitive match against each name in the adapter's unfiltered
     * originalValues, stricter than the lowercase substring test in commitDefault.
     */
    private class MyValidator implements AutoCompleteTextView.Validator {
        @Override
        public boolean isValid(CharSequence text) {
            RecipientAdapter adapter = (RecipientAdapter) RecipientEditText.this.getAdapter();
            for (Recipient r : adapter.originalValues()) {
                if (TextUtils.equals(r.recipientName(), text)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            return null;
        }
    }

    /**
     * Ordinary spaces stay inside a token, so a name with several words remains one chip.
     */
    class RecipientTokenizer implements MultiAutoCompleteTextView.Tokenizer {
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
            // Stops at the first delimiter at or after the cursor, so a cursor sitting on a
            // delimiter comes back unchanged; the text watcher relies on this to spot a delimiter
            // right after a chip.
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
            // For "bob" the result is "bob" followed by one COMMIT_CHAR_SPACE. When the base class
            // inserts it after a dropdown choice, that delimiter is what afterTextChanged reacts
            // to.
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
            for (char delimiter : delimiters) {
                if (c == delimiter) {
                    return true;
                }
            }
            return false;
        }
    }

    private class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A single character was deleted: remove the whole chip under the cursor.
            if (before-count == 1) {
                Editable text = getText();

                // The query range is empty, so it finds the chips that touch the cursor position.
                int position = getSelectionStart();
                RecipientSpan[] chips = text.getSpans(position, position,
                        RecipientSpan.class);

                // Removes the chip at the cursor plus the delimiter right after it, if any.
                if (chips.length > 0) {
                    RecipientSpan chip = chips[0];
                    // If several chips touch the cursor, the last one in array order that starts
                    // before it wins; for chips at 0..3 and 3..6 with the cursor at 3, the chip at
                    // 0..3 goes.
                    for (RecipientSpan candidate : chips) {
                        if (text.getSpanStart(candidate) < position) chip = candidate;
                    }
                    int start2 = text.getSpanStart(chip);
                    int end = text.getSpanEnd(chip);

                    // If the character right after the chip is a delimiter, findTokenEnd returns
                    // end unchanged, and that delimiter is deleted along with the chip.
                    if (end < text.length() && mTokenizer.findTokenEnd(text, end) == end) {
                        end = end + 1;
                    }

                    text.delete(start2, end);
                    text.removeSpan(chip);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text drops leftover chip spans and mMoreSpan. With two or more characters, the
            // character just before the cursor is checked for the delimiter.
            int textLength = s.length();
            if (TextUtils.isEmpty(s)) {
                RecipientSpan[] recipients = s.getSpans(0, textLength, RecipientSpan.class);
                for (RecipientSpan recipient : recipients) {
                    s.removeSpan(recipient);
                }
                if (mMoreSpan != null) {
                    s.removeSpan(mMoreSpan);
                }
            } else if (textLength > 1) {
                char last;
                int end = getSelectionEnd() == 0 ? 0 : getSelectionEnd() - 1;
                int len = length() - 1;
                if (end != len) {
                    last = s.charAt(end);
                } else {
                    last = s.charAt(len);
                }

                // For "bob" plus the delimiter with the cursor at 4: end is 3, start 0, endToken
                // 3, token "bob". If no original value is named exactly "bob", characters 0 to 3
                // go, delimiter included; otherwise commitByCharacter makes the chip.
                if (last == COMMIT_CHAR_SPACE) {
                    String text = s.toString();
                    int start = mTokenizer.findTokenStart(text, end);
                    int endToken = mTokenizer.findTokenEnd(text, start);
                    String token = text.substring(start, endToken);

                    // An empty token, as with two adjacent delimiters, is removed together with
                    // its delimiter.
                    if (TextUtils.isEmpty(token) || !mValidator.isValid(token)) {
                        s.delete(start, endToken + 1);
                    } else {
                        commitByCharacter();
                    }
                }
            }
        }

    }
}
