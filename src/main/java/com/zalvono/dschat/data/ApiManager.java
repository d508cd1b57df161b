/*
 * Keeps a table of server API descriptions keyed by name. The table loads lazily from preferences
 * on the first lookup and is saved back whenever it changes. If the stored table is missing or
 * empty, get seeds it with one SYNO.API.Info entry at version 1 on query.cgi, so that lookup works
 * before any full list exists. putAll replaces the whole table, and support and retrive both go
 * through get.
 */
package com.zalvono.dschat.data;

import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.vo.ApiVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRetriever;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ApiManager implements ApiRetriever {

    private Map<String, Api> map;

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Inject
    public ApiManager(PreferencesHelper preferencesHelper) {
        mPreferencesHelper = preferencesHelper;
    }

    public Api get(String name) {
        if(map == null) {
            map = mPreferencesHelper.getApis();
            if(map == null) {
                map = new HashMap<>();
            }
            if(map.isEmpty()) {
                map.put("SYNO.API.Info", new Api("SYNO.API.Info", 1, 1, "query.cgi", ""));
                mPreferencesHelper.putApis(map);
            }
        }
        return map.get(name);
    }

    public boolean support(String name, int version) {
        Api api = get(name);
        // Only maxVersion is checked. Asking for version 2 against an entry whose maxVersion is 1
        // gives false, and an unknown name also gives false.
        return api != null && api.maxVersion >= version;
    }

    public void putAll(Map<String, ApiVo> apiMap) {
        if(map == null) {
            map = new HashMap<>();
        }
        // Clearing first means names absent from the new map are dropped, not kept from the old
        // table.
        map.clear();

        for(Map.Entry<String, ApiVo> entry : apiMap.entrySet()) {
            String key = entry.getKey();
            ApiVo vo = entry.getValue();
            Api api = new Api(key, vo);
            map.put(key, api);
        }
        mPreferencesHelper.putApis(map);
    }

    @Override
    public com.zalvono.sylib.syapi.webapi.net.Api retrive(String apiName) {
        Api api = get(apiName);
        return new com.zalvono.sylib.syapi.webapi.net.Api(api.maxVersion,
                api.minVersion, api.path);
    }
}
