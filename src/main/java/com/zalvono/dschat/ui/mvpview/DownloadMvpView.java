/*
 * View callbacks for a download: progress as two long values, the finished File, save success, and
 * errors.
 */
package com.zalvono.dschat.ui.mvpview;

import java.io.File;

public interface DownloadMvpView extends MvpView {
    void showProgress(long bytesWritten, long totalSize);

    void showError(Throwable e);

    void saveSuccess();

    void downloadCompleted(File fileContent);
}
