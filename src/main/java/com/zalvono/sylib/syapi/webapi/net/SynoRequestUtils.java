/*
 * Builds an OkHttp request body that streams a file and reports upload progress to an RxJava
 * observer. contentLength is the file's size. Each writeTo call rereads the file from the start,
 * so the reported count restarts at zero if the body is written again.
 */
package com.zalvono.sylib.syapi.webapi.net;

import io.reactivex.Observer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class SynoRequestUtils {

    /**
     * Moves up to 2048 bytes at a time into the sink's buffer, flushes after each chunk and passes
     * the running total to onNext. A 5000-byte file typically reports 2048, 4096 and 5000 before
     * onComplete. With no observer, a PublishSubject that has no subscribers absorbs the events.
     */
    private static void writeToWithProgress(BufferedSink sink, File file, Observer<Long> observerProgress) throws IOException {
        Source source = null;
        Observer<Long> observer = observerProgress;
        if (observer == null)
            observer = PublishSubject.create();
        try {
            source = Okio.source(file);
            long read = 0;
            long totalReadSize = 0;
            while ((read = source.read(sink.buffer(), 2048L)) != -1) {
                totalReadSize += read;
                sink.flush();
                observer.onNext(totalReadSize);
            }
            observer.onComplete();
        } catch (IOException e) {
            // The error goes to the observer and is then rethrown.
            observer.onError(e);
            throw e;
        } finally {
            Util.closeQuietly(source);
        }
    }

    public static RequestBody create(final MediaType contentType, final File file, final Observer<Long> observerProgress) {
        if (file == null) throw new NullPointerException("content == null");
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
                writeToWithProgress(sink, file, observerProgress);
            }
        };
    }
}
