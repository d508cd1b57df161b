package com.zalvono.dschat.util;

/**
 * The app's name for the library's CgiEncryption, which holds the RSA form encryption.
 */
public class CgiEncryption extends com.zalvono.sylib.syhttp3.util.CgiEncryption {
}
