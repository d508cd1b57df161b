/*
 * Creates file request bodies that stream the file in chunks of up to 8192 bytes and report the
 * running byte count after each chunk.
 */
package com.zalvono.dschat.util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file request body that reports to a ProgressListener as the file is written out.
 */
public class SyRequestBody {

    public interface ProgressListener {
        void update(long byteWritten, long totalSize, boolean done);
    }

    public static RequestBody create(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                long written = 0;
                try (Source source = Okio.source(file)) {
                    // Each chunk is read straight into the sink's buffer and flushed before it is
                    // counted, so progress follows bytes passed on rather than bytes read. done
                    // becomes true once written reaches the file length taken at the start, and an
                    // empty file never calls the listener.
                    for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                        sink.flush();
                        written += n;
                        if (listener != null) {
                            listener.update(written, total, written == total);
                        }
                    }
                }
            }
        };
    }
}
