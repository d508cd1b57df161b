package com.zalvono.sylib.syapi.webapi.net;

/**
 * Looks up an API by name; null when unknown.
 */
public interface ApiRetriever {
    Api retrive(String apiName);
}
