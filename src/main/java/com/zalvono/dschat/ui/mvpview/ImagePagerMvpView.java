/*
 * View callback delivering a Post list together with a boxed Boolean encryption flag, plus errors.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;

import java.util.List;

public interface ImagePagerMvpView extends MvpView {
    void showError(Throwable e);

    void showPosts(List<Post> posts, Boolean isChannelEncrypted);
}
