package com.zalvono.dschat.util;

public class UrlUtil {
    public static String getDomainFromUrl(String url) {
        String urlString = url;
        if (url.toLowerCase().startsWith("http://")) {
            urlString = urlString.substring(7);
        }
        else if (url.toLowerCase().startsWith("https://")) {
            urlString = urlString.substring(8);
        }

        int index = urlString.indexOf("/");
        if (index > 0) {
            urlString = urlString.substring(0, index);
        }
        return urlString;
    }
}
