/*
 * Callbacks for an upload view. It receives users, hashtag strings, a Boolean for whether the
 * channel is encrypted, a preview directory File on preview success, and empty or error states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.User;

import java.io.File;
import java.util.List;

public interface UploadMvpView extends MvpView {
    void showUsers(List<User> results);

    void showHashtags(List<String> results);

    void showEmpty();

    void showIsChannelEncrypted(Boolean isChannelEncrypted);

    void showError(Throwable e);

    void previewSuccess(File previewDir);

}
