package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

import com.zalvono.sylib.syapi.webapi.net.exceptions.NotLoginException;

/**
 * Texts for login failures: a short one (e.g. a status line) and a long one (e.g. a dialog).
 */
public interface LoginExceptionInterpreter extends ExceptionInterpreter {
    String interpreteNotLoginExceptionForShort(NotLoginException exception);

    String interpreteNotLoginExceptionForLong(NotLoginException exception);
}
