/*
 * Multipart bodies whose parts are all written by one routine, write, in two modes. With a real
 * sink it streams every part. With no sink it writes only the boundaries and headers into a
 * scratch buffer and adds each part's declared length, so the counted length covers the same
 * framing that writeTo sends. The Builder collects one header string and one body per part, in
 * matching order, under a random boundary.
 */
package com.zalvono.dschat.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;

/**
 * A multipart request body like OkHttp's MultipartBody, but writing the part headers as UTF-8
 * itself, so file names outside ASCII (which OkHttp's header check refuses) can be sent.
 */
public class SyMultipartBody extends RequestBody {
    public static final MediaType FORM = MediaType.parse("multipart/form-data");

    private final String boundary;
    private final MediaType contentType;
    private final List<String> headers;
    private final List<RequestBody> bodies;

    private SyMultipartBody(Builder builder) {
        boundary = builder.boundary;
        // The boundary goes into the Content-Type so the server can find where each part starts.
        contentType = MediaType.parse(builder.type + "; boundary=" + boundary);
        headers = builder.headers;
        bodies = builder.bodies;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() throws IOException {
        return write(null);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        write(sink);
    }

    /**
     * Writes the body to the sink, or with a null sink only counts its length (-1 when a part's
     * length is unknown).
     */
    private long write(BufferedSink sink) throws IOException {
        Buffer counter = sink == null ? new Buffer() : null;
        BufferedSink out = sink == null ? counter : sink;
        long length = 0;
        for (int i = 0; i < bodies.size(); i++) {
            RequestBody body = bodies.get(i);
            // headers.get(i) is the disposition line of part i and already ends in CRLF.
            out.writeUtf8("--" + boundary + "\r\n").writeUtf8(headers.get(i));
            MediaType type = body.contentType();
            if (type != null) {
                out.writeUtf8("Content-Type: " + type + "\r\n");
            }
            long bodyLength = body.contentLength();
            // An unknown part length stops the count only in counting mode, and the whole length
            // is then reported as -1.
            if (bodyLength == -1 && sink == null) {
                return -1;
            }
            out.writeUtf8("Content-Length: " + bodyLength + "\r\n\r\n");
            if (sink == null) {
                // Counting adds the part's declared length instead of writing its bytes, so a file
                // is not read just to be measured.
                length += bodyLength;
            } else {
                body.writeTo(sink);
            }
            out.writeUtf8("\r\n");
        }
        out.writeUtf8("--" + boundary + "--\r\n");
        if (counter != null) {
            // The scratch buffer holds every framing byte. The closing line alone is 42 bytes: a
            // 36-character UUID string plus four dashes and CRLF.
            length += counter.size();
            counter.clear();
        }
        return length;
    }

    public static final class Builder {
        /**
         * A new random boundary per builder makes a clash with part contents unlikely.
         */
        private final String boundary = UUID.randomUUID().toString();
        private MediaType type = FORM;
        private final List<String> headers = new ArrayList<>();
        private final List<RequestBody> bodies = new ArrayList<>();

        public Builder setType(MediaType type) {
            this.type = type;
            return this;
        }

        public Builder addFormDataPart(String name, String value) {
            return addFormDataPart(name, null, RequestBody.create(null, value));
        }

        public Builder addFormDataPart(String name, String filename, RequestBody body) {
            String disposition = "Content-Disposition: form-data; name=" + quote(name);
            if (filename != null) {
                disposition += "; filename=" + quote(filename);
            }
            headers.add(disposition + "\r\n");
            bodies.add(body);
            return this;
        }

        private static String quote(String s) {
            // Newline, carriage return and quote become percent codes, so a name cannot end the
            // quoted value or the header line; for example, a"b gives "a%22b".
            return '"' + s.replace("\n", "%0A").replace("\r", "%0D").replace("\"", "%22") + '"';
        }

        public SyMultipartBody build() {
            return new SyMultipartBody(this);
        }
    }
}
