/*
 * Callbacks for a share-and-edit view. They cover login success, a Channel, all users, post
 * creation success, an upload request, an OpenGraph result and errors.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

import org.opengraph.OpenGraph;

public interface ShareEditMvpView extends MvpView {
    void loginSuccess();

    void showError(Throwable e);

    void showChannel(Channel channel);

    void showAllUsers(List<User> results);

    void createPostSuccess();

    void upload();

    void showOpenGraph(OpenGraph openGraph);
}
