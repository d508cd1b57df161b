package com.zalvono.sylib.syapi.webapi.work.data;

import com.zalvono.sylib.syapi.net.ProgressObserver;
import com.zalvono.sylib.syapi.webapi.net.exceptions.interpreters.WebApiErrorInterpreter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Turns the HTTP progress of a work's call into its stage events: the Content-Length header as a
 * GetContentLength event, each byte count as a Progress event and a failure as an Error event. A
 * download whose answer is JSON carries an error instead of the file.
 */
public class ProgressObserverWrapper<Result> implements ProgressObserver {
    private final Observer<WorkStageEvent<Result>> mObserver;
    private final UUID mWorkId;

    public ProgressObserverWrapper(WebApiErrorInterpreter errorInterpreter, Observer<WorkStageEvent<Result>> observer, UUID workId) {
        mObserver = observer;
        mWorkId = workId;
    }

    @Override
    public void onHttpResponse(Map<String, List<String>> responseHeader) {
        List<String> lengths = responseHeader.get("content-length");
        if (lengths != null && !lengths.isEmpty()) {
            try {
                mObserver.onNext(WorkStageEvent.<Result>generateInstanceForContentLength(mWorkId, Long.parseLong(lengths.get(0))));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public boolean isWithDownloadingError(Map<String, List<String>> responseHeader) {
        List<String> types = responseHeader.get("content-type");
        return types != null && !types.isEmpty() && types.get(0).contains("json");
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(Long progress) {
        mObserver.onNext(WorkStageEvent.<Result>generateInstanceForProgress(mWorkId, progress));
    }

    @Override
    public void onError(Throwable e) {
        mObserver.onNext(WorkStageEvent.<Result>generateInstanceForError(mWorkId,
                e instanceof Exception ? (Exception) e : new Exception(e)));
    }

    @Override
    public void onComplete() {
    }
}
