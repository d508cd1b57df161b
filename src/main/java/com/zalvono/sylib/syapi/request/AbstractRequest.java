/*
 * Base for request objects that gather named parameters into a RequestParams held by the subclass
 * and keep optional per-name attributes beside them. Each put method forwards to mRequestParams
 * and turns a null boxed value, string, list or map into an explicit JSON null entry instead of
 * skipping the name. The interpreter later reads these params and the JSON-format flag to build
 * the HTTP body.
 */
package com.zalvono.sylib.syapi.request;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractRequest {

    /**
     * Subclasses must assign this before any put, remove, copy or append call, because each of
     * those dereferences it directly.
     */
    protected RequestParams mRequestParams;
    /**
     * Attributes are kept apart from the values, so removeParam leaves a name's attributes in
     * place; removeParamAttributes must be called to drop them.
     */
    private Map<String, RequestParamAttributes> mParamAttributes = new HashMap<>();
    /**
     * Read by the interpreter only on the form path: when true, every value, strings included, is
     * sent as JSON text.
     */
    private boolean mJsonFormatForParameterInUrl;

    protected void setForJsonFormat(boolean value) {
        mJsonFormatForParameterInUrl = value;
    }

    public boolean isForJsonFormat() {
        return mJsonFormatForParameterInUrl;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    /**
     * Get copy of parameters in this request call
     */
    public Map<String, JsonElement> getParamsCopy() {
        return mRequestParams.getParamsCopy();
    }

    protected final void putNullParam(String name) {
        mRequestParams.putNullParam(name);
    }

    /**
     * A null argument still sends the name with a JSON null value; for example, putParam("id",
     * (Boolean) null) stores id -> null.
     */
    protected final void putParam(String name, Boolean bool) {
        if (bool != null) {
            mRequestParams.putParam(name, bool);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, Number number) {
        if (number != null) {
            mRequestParams.putParam(name, number);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, Character character) {
        if (character != null) {
            mRequestParams.putParam(name, character);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, String string) {
        if (string != null) {
            mRequestParams.putParam(name, string);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, List valueList) {
        if (valueList != null) {
            mRequestParams.putParam(name, valueList);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, Map valueMap) {
        if (valueMap != null) {
            mRequestParams.putParam(name, valueMap);
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, File file) {
        mRequestParams.putParam(name, file);
    }

    public final void appendExtraParams(RequestParams extraParameters) {
        mRequestParams.appendExtraParams(extraParameters);
    }

    protected final void removeParam(String name) {
        mRequestParams.removeParam(name);
    }

    public final RequestParamAttributes getParamAttributes(String name) {
        return mParamAttributes.get(name);
    }

    /**
     * Creates the attributes on first use, so later calls with the same name return and mutate the
     * same object; getParamAttributes instead returns null for a name never set up here.
     */
    protected final RequestParamAttributes getOrNewParamAttributes(String name) {
        if (!mParamAttributes.containsKey(name)) {
            mParamAttributes.put(name, new RequestParamAttributes());
        }

        return mParamAttributes.get(name);
    }

    protected final void removeParamAttributes(String name) {
        mParamAttributes.remove(name);
    }
}
