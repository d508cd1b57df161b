/*
 * Holds the named values and files of one request, converting Java values to Gson elements as they
 * are added. Values and files live in two insertion-ordered maps, so parts and form fields come
 * out in the order names were first put; putting a name again replaces its value but keeps its
 * position. Reads go through copy methods that lock the map while copying, so callers iterate over
 * a snapshot. Lists and maps are converted recursively, dropping elements whose type has no JSON
 * mapping.
 */
package com.zalvono.sylib.syapi.request;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /**
     * Guarded by getParamsCopy, putParam(String, JsonElement) and removeParam, which all
     * synchronize on this map itself.
     */
    private final Map<String, JsonElement> mParams = new LinkedHashMap<>();
    /**
     * Non-empty means the interpreter builds a multipart body rather than a URL-encoded form.
     */
    private final Map<String, File> mFiles = new LinkedHashMap<>();

    public boolean isWithFiles() {
        return !mFiles.isEmpty();
    }

    public Map<String, File> getFilesCopy() {

        Map<String, File> paramsCopy = new LinkedHashMap<>();
        synchronized (mFiles) {

            paramsCopy.putAll(mFiles);

            return paramsCopy;
        }
    }

    /**
     * Get copy of parameters in this request call
     */
    public Map<String, JsonElement> getParamsCopy() {

        Map<String, JsonElement> paramsCopy = new LinkedHashMap<>();
        synchronized (mParams) {

            paramsCopy.putAll(mParams);

            return paramsCopy;
        }
    }

    /**
     * Stores JsonNull rather than removing the name, so the parameter is still sent and the
     * interpreter writes it as null.
     */
    protected final void putNullParam(String name) {
        putParam(name, JsonNull.INSTANCE);
    }

    protected final void putParam(String name, Boolean bool) {
        if (bool != null) {
            putParam(name, new JsonPrimitive(bool));
        } else {
            putNullParam(name);
        }
    }

    public final void putParam(String name, Number number) {
        if (number != null) {
            putParam(name, new JsonPrimitive(number));
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, Character character) {
        if (character != null) {
            putParam(name, new JsonPrimitive(character));
        } else {
            putNullParam(name);
        }
    }

    public final void putParam(String name, String string) {
        if (string != null) {
            putParam(name, new JsonPrimitive(string));
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, List valueList) {
        if (valueList != null) {
            putParam(name, convertListToJsonArray(valueList));
        } else {
            putNullParam(name);
        }
    }

    protected final void putParam(String name, Map valueMap) {
        if (valueMap != null) {
            putParam(name, convertMapToJsonObject(valueMap));
        } else {
            putNullParam(name);
        }
    }

    /**
     * Every value overload ends here, so this is the single point where a value enters the map; a
     * name already present keeps its original slot in the order.
     */
    public final void putParam(String name, JsonElement json) {
        synchronized (mParams) {
            mParams.put(name, json);
        }
    }

    protected final void putParam(String name, File file) {
        mFiles.put(name, file);
    }

    /**
     * Entries from extraParameters replace same-named values and files already here; new names are
     * added after the existing ones.
     */
    public final void appendExtraParams(RequestParams extraParameters) {

        mParams.putAll(extraParameters.mParams);

        mFiles.putAll(extraParameters.mFiles);
    }

    protected final void removeParam(String name) {
        synchronized (mParams) {
            mParams.remove(name);
        }
    }

    /**
     * Returns null both for a null input and for any type not listed, such as a Date or a Set, and
     * callers treat that null as "leave this out". Lists and maps recurse, so nested structures
     * convert fully.
     */
    private static JsonElement covertObjectToJsonElement(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Character) {
            return new JsonPrimitive((Character) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof List) {
            return convertListToJsonArray((List) value);
        } else if (value instanceof Map) {
            return convertMapToJsonObject((Map) value);
        }

        return null;
    }

    private static JsonArray convertListToJsonArray(List valueList) {

        // transform and filter give lazy views, and copying into the ArrayList runs the conversion
        // once. For example, [1, null, "a", new Object()] becomes [1,"a"]: the null and the
        // unmapped object both convert to null and are filtered out rather than kept as JSON null.
        List<JsonElement> jsonValueList = new ArrayList<>(Collections2.filter(Collections2.transform(valueList, new Function<Object, JsonElement>() {

            @Override
            public JsonElement apply(Object input) {
                return covertObjectToJsonElement(input);
            }
        }), new Predicate<JsonElement>() {
            @Override
            public boolean apply(JsonElement input) {
                return input != null;
            }
        }));

        // Holds because filtering only removes elements; it is checked only when assertions are
        // enabled.
        assert jsonValueList.size() <= valueList.size();

        JsonArray jsonArray = new JsonArray();
        for (JsonElement value : jsonValueList) {
            jsonArray.add(value);
        }

        return jsonArray;
    }

    /**
     * Keys must be Strings: the raw map is used as Map<String, Object>, and assigning a non-String
     * key to name throws ClassCastException.
     */
    private static JsonObject convertMapToJsonObject(Map<String, Object> valueMap) {

        List<Map.Entry<String, JsonElement>> entryList = new ArrayList<Map.Entry<String, JsonElement>>(
                Collections2.filter(Collections2.transform(valueMap.entrySet(), new Function<Map.Entry<String, Object>, Map.Entry<String, JsonElement>>() {

                    @Override
                    public Map.Entry<String, JsonElement> apply(Map.Entry<String, Object> entry) {

                        String name = entry.getKey();
                        Object value = entry.getValue();

                        JsonElement jsonValue = covertObjectToJsonElement(value);
                        // An entry whose value is null or unmapped becomes null and is filtered
                        // out, so {a=1, b=null} yields {"a":1}.
                        return jsonValue == null ? null : new AbstractMap.SimpleEntry<>(name, jsonValue);
                    }

                }), new Predicate<Map.Entry<String, JsonElement>>() {
                    @Override
                    public boolean apply(Map.Entry<String, JsonElement> input) {
                        return input != null;
                    }
                }));

        assert entryList.size() <= valueMap.size();

        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : entryList) {
            jsonObject.add(entry.getKey(), entry.getValue());
        }

        return jsonObject;
    }
}
