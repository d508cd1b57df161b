/*
 * Base for interpreters that turn exceptions into user-facing text: it holds the Android Context,
 * resolves string resources through it, and leaves the fallback message for an exception to
 * subclasses.
 */
package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

abstract public class AbstractExceptionInterpreter implements ExceptionInterpreter {

    private Context mContext;

    public AbstractExceptionInterpreter(Context context) {
        mContext = context;
    }

    protected final Context getContext() {
        return mContext;
    }

    @NonNull
    protected final String getString(@StringRes int resId) {
        return mContext.getString(resId);
    }

    @NonNull
    public final String getString(@StringRes int resId, Object... args) {
        return mContext.getString(resId, args);
    }

    protected abstract String getDefaultExceptionMessage(Exception e);

}
