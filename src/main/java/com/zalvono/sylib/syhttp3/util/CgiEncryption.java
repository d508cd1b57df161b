package com.zalvono.sylib.syhttp3.util;

import com.zalvono.sylib.syhttp3.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library's name for the app's RSA form encryption, with the pair-list form its callers use.
 */
public class CgiEncryption extends com.zalvono.dschat.util.CgiEncryption {
    /**
     * The pairs in their order (a repeated name keeps its last value); the result is the input when nothing
     * could be encrypted, otherwise one pair: the cipher text name and the Base64 cipher text.
     */
    public List<BasicKeyValuePair> encryptFromParamList(List<BasicKeyValuePair> paramList, int timeStamp) {
        Map<String, String> params = new LinkedHashMap<>();
        for (BasicKeyValuePair pair : paramList) {
            params.put(pair.first, pair.second);
        }
        List<BasicKeyValuePair> result = new ArrayList<>();
        for (Map.Entry<String, String> entry : encryptFromParamList(params, timeStamp).entrySet()) {
            result.add(new BasicKeyValuePair(entry.getKey(), entry.getValue()));
        }
        return result;
    }
}
