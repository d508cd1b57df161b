package com.zalvono.sylib.syhttp3.tuple;

/**
 * One name and value, as sent in a form.
 */
public class BasicKeyValuePair {
    public final String first;
    public final String second;

    public BasicKeyValuePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
