/*
 * View callbacks for editing an existing post: loading it, offering user and hashtag suggestions
 * and a Sticker, then reporting edit or delete outcomes.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface EditPostMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showPost(Post post);

    void editSticker(Sticker sticker);

    void showUsers(List<User> users);

    void showHashtags(List<String> hashtags);

    /**
     * Carries no Post, unlike editSuccess, which returns the edited one.
     */
    void editComplete();

    void editSuccess(Post post);

    void deleteSuccess();

    void showIsChannelEncrypted(Boolean isChannelEncrypted);
}
