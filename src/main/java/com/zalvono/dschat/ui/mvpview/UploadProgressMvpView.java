/*
 * Callbacks for upload progress. updateProgress gives the file name, its index among
 * totalFileCount files, and current against total amounts, alongside success, finish, error and
 * missing-channel signals.
 */
package com.zalvono.dschat.ui.mvpview;

public interface UploadProgressMvpView extends MvpView {
    void updateProgress(String fileName, int currentFileIndex, int totalFileCount, long current, long total);
    void uploadSuccess();
    void showError(Throwable error);
    void uploadFinish();
    void showChannelNotExist();
}
