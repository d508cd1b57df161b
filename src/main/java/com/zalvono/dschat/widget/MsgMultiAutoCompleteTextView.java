/*
 * Message input box with three extra behaviours. It autocompletes space- or newline-separated
 * tokens, replacing the whole token under the cursor. It accepts GIFs sent from the keyboard,
 * holding read access to the latest one until the next arrives. It reports Back before the
 * keyboard consumes it. setTokenizer must be called before any completion is chosen.
 * setOnImageContentCommitListener must be called before the input connection is created, because
 * that is the only point where the listener is checked.
 */
package com.zalvono.dschat.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;

public class MsgMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView implements InputConnectionCompat.OnCommitContentListener {

    /**
     * Kept so replaceText can find token bounds; it stays null until setTokenizer runs.
     */
    private MultiAutoCompleteTextView.Tokenizer mTokenizer;

    private OnBackKeyPressListener mListener;

    private OnImageContentCommitListener mImageInputListener;

    /**
     * Keep Content Uri permission until next {@code onCommitContent}
     */
    private InputContentInfoCompat mPreInputContentInfo;

    public MsgMultiAutoCompleteTextView(Context context){
        super(context);
    }

    public MsgMultiAutoCompleteTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MsgMultiAutoCompleteTextView(Context context, AttributeSet attrs,
                                        int defstyle){
        super(context, attrs, defstyle);
    }

    public void setOnBackKeyPressListener(OnBackKeyPressListener listener){
        mListener = listener;
    }

    public void setOnImageContentCommitListener(OnImageContentCommitListener listener){
        mImageInputListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // Without an image listener the keyboard gets a plain connection and is not told that
        // images are accepted.
        if (mImageInputListener == null) {
            return ic;
        }
        // Only GIFs are advertised, and the wrapper routes keyboard commits to onCommitContent.
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[] {"image/gif"});
        final InputConnectionCompat.OnCommitContentListener callback = this;
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback);
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
        // Read access to the previous image is released before the new one is handled; a failed
        // release is only logged, so the new content still goes through.
        if (mPreInputContentInfo != null) {
            try {
                mPreInputContentInfo.releasePermission();
            } catch (Exception e) {
                Log.d("SYNO", "Release:" + e);
            }
        }

        // On API 25 and above the keyboard can flag a temporary read grant; if requesting it
        // fails, returning false tells the keyboard the content was not accepted.
        if (Build.VERSION.SDK_INT >= 25 && (flags &
                InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                inputContentInfo.requestPermission();
            } catch (Exception e) {
                return false; // return false if failed
            }
        }
        // The MIME type reported is always "image/gif", whatever the keyboard sent.
        mImageInputListener.onImageContentCommit(inputContentInfo.getContentUri(), "image/gif");
        // Kept so its permission can be released on the next commit.
        mPreInputContentInfo = inputContentInfo;
        return true;
    }

    @Override
    public void setTokenizer(MultiAutoCompleteTextView.Tokenizer tokenizer) {
        super.setTokenizer(tokenizer);
        mTokenizer = tokenizer;
    }

    @Override
    protected void replaceText(CharSequence text) {
        // Any pending composing text is finished before the edit so the keyboard's composing span
        // does not overlap the replacement.
        clearComposingText();

        // Select whole token first
        int end = getSelectionEnd();
        // Example: text "hi jo" with the cursor at 5 gives a start of 3, so "jo" becomes
        // terminateToken("john"), that is "john ", and the text reads "hi john ".
        int start = mTokenizer.findTokenStart(getText(), end);
        getText().replace(start, end, mTokenizer.terminateToken(text));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener is only notified; the event still goes to super, so Back keeps its normal
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && mListener != null){
            mListener.onBackKeyPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackKeyPressListener{
        void onBackKeyPress();
    }

    public interface OnImageContentCommitListener {
        void onImageContentCommit(Uri contentUri, @NonNull String mimeType);
    }

    /**
     * Splits text into tokens at spaces and newlines; other punctuation counts as part of a token.
     */
    public static class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer
    {
        public int findTokenStart(CharSequence text, int cursor)
        {
            int i = cursor;

            // Walks left until the previous character is a delimiter or the start is reached, e.g.
            // "a bc" with cursor 4 returns 2.
            while(i > 0 && !isDelimiter(text.charAt(i - 1)))
                i--;

            return i;
        }

        public int findTokenEnd(CharSequence text, int cursor)
        {
            int i = cursor;
            int len = text.length();

            // Walks right to the first delimiter, or to the text length if none follows.
            while(i < len)
            {
                if(isDelimiter(text.charAt(i)))
                    return i;
                else
                    i++;
            }

            return len;
        }

        public CharSequence terminateToken(CharSequence text)
        {
            int i = text.length();

            while(i > 0 && isDelimiter(text.charAt(i - 1)))
                i--;

            if(i > 0 && isDelimiter(text.charAt(i - 1)))
            {
                return text;
            } else {
                // For a completion such as "john" this returns "john ", so typing continues as a
                // new token.
                return text + " ";
            }
        }

        private boolean isDelimiter(char text)
        {
            for(char i : delimiters)
                if(text == i)
                    return true;

            return false;
        }

        /**
         * Shared by all three tokenizer methods through isDelimiter.
         */
        private static char[] delimiters = {' ', '\n'};
    }
}
