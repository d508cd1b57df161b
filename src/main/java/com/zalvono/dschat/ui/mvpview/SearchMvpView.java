/*
 * Callbacks a search view implements to receive matching posts, a list of Query objects, or a
 * single updated Post, plus empty and error states.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;

import java.util.List;

public interface SearchMvpView extends MvpView {
    void showPosts(List<Post> posts);

    void showQueries(List<Query> queries);

    void showEmpty();

    void showError(Throwable e);

    void updatePost(Post post);
}
