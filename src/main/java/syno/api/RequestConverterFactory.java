/*
 * Turns annotated request objects into form bodies in two passes over their public fields. The
 * first pass reads the @Method, @Version and @RequestFormat values; the second writes every @Param
 * value, so these three header fields always come first, right after api. Values go through Gson,
 * which decides between plain and JSON text.
 */
package syno.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import syno.annotation.Api;
import syno.annotation.Method;
import syno.annotation.Param;
import syno.annotation.RequestFormat;
import syno.annotation.Version;

/**
 * Retrofit converter for @Body request objects whose class carries @Api: writes a form body with
 * api, version and method, then every non-null @Param field (a Map field gives one field per
 * entry). With requestFormat "JSON" every value is sent as JSON text (a string with its quotes);
 * otherwise only lists and objects are.
 */
public class RequestConverterFactory extends Converter.Factory {

    private final Gson mGson = new Gson();

    public static RequestConverterFactory create() {
        return new RequestConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Parameterized types such as List<Auth> are not Class instances and are skipped;
        // returning null lets Retrofit try the next converter factory.
        if (!(type instanceof Class) || !((Class<?>) type).isAnnotationPresent(Api.class)) {
            return null;
        }
        return new Converter<Object, RequestBody>() {
            @Override
            public RequestBody convert(Object request) {
                return toFormBody(request);
            }
        };
    }

    RequestBody toFormBody(Object request) {
        Class<?> cls = request.getClass();
        FormBody.Builder builder = new FormBody.Builder().add("api", cls.getAnnotation(Api.class).value());
        String method = null;
        String format = null;
        // With no @Version field, the version sent is 1.
        int version = 1;
        try {
            // getFields sees only public fields, inherited ones included, and reflection gives
            // them in no guaranteed order.
            for (Field field : cls.getFields()) {
                // Each field is checked against the markers in turn, so a field with more than one
                // marker is read only for the first match.
                if (field.isAnnotationPresent(Method.class)) {
                    method = (String) field.get(request);
                } else if (field.isAnnotationPresent(Version.class)) {
                    version = field.getInt(request);
                } else if (field.isAnnotationPresent(RequestFormat.class)) {
                    format = (String) field.get(request);
                }
            }
            builder.add("version", Integer.toString(version)).add("method", method);
            // The comparison ignores case, so "json" also counts; a missing format gives false.
            boolean forJson = "JSON".equalsIgnoreCase(format);
            for (Field field : cls.getFields()) {
                // Fields without @Param, and @Param fields holding null, are skipped, so unset
                // builder options never reach the body.
                Object value = field.isAnnotationPresent(Param.class) ? field.get(request) : null;
                if (value == null) {
                    continue;
                }
                if (value instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                        // Null map values are skipped; keys are turned into text with
                        // String.valueOf.
                        if (entry.getValue() != null) {
                            builder.add(String.valueOf(entry.getKey()), encode(entry.getValue(), forJson));
                        }
                    }
                } else {
                    SerializedName name = field.getAnnotation(SerializedName.class);
                    builder.add(name != null ? name.value() : field.getName(), encode(value, forJson));
                }
            }
        } catch (IllegalAccessException e) {
            // getFields returns only public fields, so an access error is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return builder.build();
    }

    private String encode(Object value, boolean forJson) {
        JsonElement json = mGson.toJsonTree(value);
        // For example, without JSON format "abc" is sent as abc and 5 as 5, while the list
        // ["a","b"] stays JSON text; with JSON format "abc" is sent with its quotes, as "abc".
        return !forJson && json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }
}
