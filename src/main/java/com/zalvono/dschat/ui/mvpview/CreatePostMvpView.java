/*
 * View callbacks for composing a post, supplying user and hashtag suggestions, a Sticker, and
 * completion or error.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public interface CreatePostMvpView extends MvpView {
    void showError(Throwable e);

    void showEmpty();

    void showUsers(List<User> users);

    void showHashtags(List<String> hashtags);

    void createSticker(Sticker sticker);

    void createSuccess();

    /**
     * A boxed Boolean; unboxing it inside an implementation throws if null is passed.
     */
    void showIsChannelEncrypted(Boolean isChannelEncrypted);
}
