package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import android.content.Context;

import com.zalvono.sylib.syapi_common.R;

/**
 * Shows the exception's own message, or the unknown-error text when it has none.
 */
public class BaseExceptionInterpreter extends AbstractExceptionInterpreter {

    public BaseExceptionInterpreter(Context context) {
        super(context);
    }

    @Override
    public String interpreteException(Exception e) {
        return getDefaultExceptionMessage(e);
    }

    @Override
    protected String getDefaultExceptionMessage(Exception e) {
        String message = e.getMessage();
        return message != null ? message : getString(R.string.error_unknown);
    }
}
