/*
 * Keeps a name-to-Api table for the web API and answers lookups from it. setKnownAPIs swaps in a
 * whole table and then calls the registered listener. resetKnownAPIs replaces the table with one
 * that holds only the API_NAME entry, and it does not call the listener. A new instance starts
 * with an empty table, so every lookup fails until one of those two methods runs. fetchAPI throws
 * NoApiException for an unknown name, while retrive prints that exception and returns null.
 */
package com.zalvono.sylib.syapi.webapi.net;

import com.google.gson.annotations.SerializedName;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;

import java.util.HashMap;
import java.util.Map;

public class ApiManager implements ApiRetriever {
    public static final String API_NAME = "SYNO.API.Info";
    private static final String QUERY_PATH = "query.cgi";

    public static interface OnApiChangedListener {
        public void onApiChanged();
    }

    private OnApiChangedListener mOnApiChangedListener;

    public ApiManager() {
        this.mWebApiData = new WebApiData();
    }

    public void setOnApiChangedListener(OnApiChangedListener mOnApiChangedListener) {
        this.mOnApiChangedListener = mOnApiChangedListener;
    }

    private void notifyOnApiChanged() {
        if(this.mOnApiChangedListener != null) {
            this.mOnApiChangedListener.onApiChanged();
        }
    }

    public Api getKnownAPI(String name) {
        if (mWebApiData.getKnownAPIs() == null)
            return null;
        Api api = mWebApiData.getApi(name);
        if (api != null)
            return api;
        else
            return null;
    }

    public Map<String, Api> getKnownAPIs() {
        return mWebApiData.getKnownAPIs();
    }

    /**
     * A null argument is ignored and does not notify. The map is stored by reference, so later
     * changes the caller makes to it are seen by lookups.
     */
    public void setKnownAPIs(Map<String, Api> knownAPIs) {
        if(knownAPIs == null) {
            return;
        }
        this.mWebApiData.setKnownAPIs(knownAPIs);
        if(this.mWebApiData.getKnownAPIs() == null) {
            resetKnownAPIs();
        }
        notifyOnApiChanged();
    }

    public void resetKnownAPIs() {
        this.mWebApiData = new WebApiData();
        // The new table is seeded with the API_NAME entry built from 1, 1 and QUERY_PATH, so that
        // entry can still be looked up after a reset.
        mWebApiData.getKnownAPIs().put(API_NAME, new Api(1, 1, QUERY_PATH));
    }

    /**
     * Wraps the table so Gson can read it from or write it to an "apis" key.
     */
    protected static class WebApiData {
        @SerializedName("apis")
        private Map<String, Api> mKnownAPIs;

        public WebApiData() {
            mKnownAPIs = new HashMap<String, Api>();
        }

        public Map<String, Api> getKnownAPIs() {
            return mKnownAPIs;
        }

        public void setKnownAPIs(Map<String, Api> knownAPIs) {
            this.mKnownAPIs = knownAPIs;
        }

        public Api getApi(String key) {
            if (mKnownAPIs == null)
                return null;
            return mKnownAPIs.get(key);
        }
    }

    private WebApiData mWebApiData;

    @Override
    public Api retrive(String apiName) {
        Api api = null;
        try {
            api = fetchAPI(apiName);
        } catch (NoApiException e) {
            e.printStackTrace();
        }
        return api;
    }

    public Api fetchAPI(String apiName) throws NoApiException {
        Api api = getKnownAPI(apiName);
        if(api == null) {
            throw new NoApiException(NoApiException.NoApiErrType.NO_SUCH_API, apiName);
        }
        return api;
    }
}
