package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * The package the app needs is not installed on the server.
 */
public class NoPackageException extends NetException {
}
