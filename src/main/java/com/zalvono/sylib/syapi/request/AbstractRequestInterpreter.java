/*
 * Turns a request's collected parameters into an OkHttp request body. generateRequestBody checks
 * for attached files. With any file, it fills a form-type multipart builder with one text part per
 * parameter followed by one part per file, passing the progress observer to each file body; with
 * none, it fills a URL-encoded form. Both paths read snapshot copies of the parameters, so the
 * request's maps are not held while the body is built. Subclasses can override the protected write
 * methods or interpreteJsonValue to change how values are rendered.
 */
package com.zalvono.sylib.syapi.request;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonElement;
import com.zalvono.sylib.syapi.webapi.net.SynoMultipartBuilder;
import com.zalvono.sylib.syapi.webapi.net.SynoRequestUtils;

import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class AbstractRequestInterpreter<RequestType extends AbstractRequest> {

    /**
     * Generate okhttp RequestBody
     */
    public RequestBody generateRequestBody(RequestType request) {
        // Passes a null observer, so file parts built through this overload get no progress
        // observer from here.
        return generateRequestBody(request, null);
    }

    /**
     * Generate okhttp RequestBody. If {@param request} does not have file parameters, it will return FormBody. Otherwise,
     * {@link SynoMultipartBuilder} will be used. {@param progressObserver} will be set in the various of {@link File}.
     */
    public RequestBody generateRequestBody(RequestType request, Observer<Long> progressObserver) {

        RequestBody requestBody;
        RequestParams requestParams = request.getRequestParams();
        // The choice rests only on files: a request with parameters but no files becomes a
        // FormBody, and one with any file becomes multipart.
        if (requestParams.isWithFiles()) {

            SynoMultipartBuilder synoMultipartbuilder = new SynoMultipartBuilder().type(SynoMultipartBuilder.FORM);
            writeRequestToSynoMultipartBuilder(synoMultipartbuilder, request, progressObserver);
            requestBody = synoMultipartbuilder.build();

        } else {

            FormBody.Builder formEncodingBuilder = new FormBody.Builder();
            writeRequestToFormEncodingBuilder(formEncodingBuilder, request);
            requestBody = formEncodingBuilder.build();
        }

        return requestBody;
    }

    protected void writeRequestToSynoMultipartBuilder(SynoMultipartBuilder synoMultipartbuilder, RequestType request) {
        // Hands a new PublishSubject as the observer; nothing in this code subscribes to it, so
        // progress it receives goes unobserved here.
        writeRequestToSynoMultipartBuilder(synoMultipartbuilder, request, PublishSubject.<Long>create());
    }

    protected void writeRequestToSynoMultipartBuilder(SynoMultipartBuilder synoMultipartbuilder, RequestType request,
                                                      Observer<Long> progressObserver) {
        RequestParams requestParams = request.getRequestParams();
        writeToSynoMultipartBuilder(requestParams, synoMultipartbuilder, progressObserver);
    }

    protected void writeRequestToFormEncodingBuilder(FormBody.Builder formEncodingBuilder, RequestType request) {
        RequestParams requestParams = request.getRequestParams();
        writeToFormEncodingBuilder(requestParams, formEncodingBuilder, request.isForJsonFormat());
    }

    private void writeToSynoMultipartBuilder(RequestParams requestParams, SynoMultipartBuilder synoMultipartbuilder, Observer<Long> progressObserver) {
        Map<String, JsonElement> paramsCopy = requestParams.getParamsCopy();
        for (Map.Entry<String, JsonElement> param : paramsCopy.entrySet()) {
            String name = param.getKey();
            JsonElement jsonValue = param.getValue();

            // Unlike the form path, the JSON-format flag is ignored here: primitives go out as
            // plain text (string "abc" becomes abc), while arrays, objects and JSON null go out as
            // JSON text, such as [1,2] or null.
            String textParameter;
            if (jsonValue.isJsonPrimitive()) {
                textParameter = jsonValue.getAsString();
            } else {
                textParameter = jsonValue.toString();
            }

            synoMultipartbuilder.addFormDataPart(name, textParameter);
        }

        Map<String, File> filesCopy = requestParams.getFilesCopy();
        for (Map.Entry<String, File> entry : filesCopy.entrySet()) {
            String key = entry.getKey();
            File file = entry.getValue();

            String contentType = null;

            // The extension comes from the parameter name, not the file's path: key photo.jpg
            // gives jpg. The check splitPosition > 0 means a name with no dot, or only a leading
            // dot such as .bashrc, gets no extension.
            int splitPosition = key.lastIndexOf('.');
            if (splitPosition > 0) {
                String fileExtension = key.substring(splitPosition + 1);
                contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
            }

            // Covers both an extension MimeTypeMap does not know and the case where no extension
            // was found.
            if (TextUtils.isEmpty(contentType)) {
                contentType = "application/octet-stream";
            }

            // Every file part uses the same form field name, file, with the parameter key as its
            // filename, so several files are told apart only by those filenames.
            synoMultipartbuilder.addFormDataPart("file", key,
                    SynoRequestUtils.create(MediaType.parse(contentType), file, progressObserver));
        }
    }

    public void writeToFormEncodingBuilder(RequestParams requestParams, FormBody.Builder formEncodingBuilder, boolean forJson) {
        Map<String, JsonElement> paramsCopy = requestParams.getParamsCopy();
        for (Map.Entry<String, JsonElement> param : paramsCopy.entrySet()) {
            String name = param.getKey();
            JsonElement jsonValue = param.getValue();

            String textParameter = interpreteJsonValue(jsonValue, forJson);

            formEncodingBuilder.add(name, textParameter);
        }
    }

    /**
     * With forJson true, a string is quoted ("abc" becomes "\"abc\"") while 5 stays 5 and true
     * stays true. With it false, primitives lose their quotes (abc), and arrays, objects and JSON
     * null are still written as JSON text.
     */
    protected String interpreteJsonValue(JsonElement jsonValue, boolean forJson) {
        String textParameter;
        if (forJson) {
            textParameter = jsonValue.toString();
        } else {
            if (jsonValue.isJsonPrimitive()) {
                textParameter = jsonValue.getAsString();
            } else {
                textParameter = jsonValue.toString();
            }
        }
        return textParameter;
    }
}
