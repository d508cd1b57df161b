package com.zalvono.dschat.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter factory for InputStream responses that reads the whole body into memory.
 */
public class StreamConverterFactory extends Converter.Factory {
    public static StreamConverterFactory create() {
        return new StreamConverterFactory();
    }

    private StreamConverterFactory() {
        // Private constructor to enforce use of create()
    }

    @Override
    public Converter<ResponseBody, InputStream> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returns null for other types so Retrofit tries the next factory.
        return (type == InputStream.class) ? new Converter<ResponseBody, InputStream>() {
            @Override
            public InputStream convert(ResponseBody value) throws IOException {
                InputStream is = value.byteStream();

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                try {
                    while ((len = is.read(buffer)) > -1) {
                        baos.write(buffer, 0, len);
                    }
                    baos.flush();
                } finally {
                    // Closing after the read releases the connection, so the returned stream no
                    // longer depends on the network. Large bodies are held fully in memory.
                    value.close();
                }

                // Return a new InputStream over the buffered bytes.
                return new ByteArrayInputStream(baos.toByteArray());
            }
        } : null;
    }

}
