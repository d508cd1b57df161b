package com.zalvono.sylib.syapi.net;

import io.reactivex.Observer;

import java.util.List;
import java.util.Map;

/**
 * This Observer is used for OkHttp, and there are some callback related download progress, error handling.
 */
public interface ProgressObserver extends Observer<Long> {

    void onHttpResponse(Map<String, List<String>> responseHeader);

    /**
     * Decides from the response headers alone whether the download carries an error.
     */
    boolean isWithDownloadingError(Map<String, List<String>> responseHeader);
}
