package com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters;

/**
 * Turns an exception into a text to show.
 */
public interface ExceptionInterpreter {
    String interpreteException(Exception e);
}
