/*
 * Declares the callbacks a scheduled-post view implements: a post list, an empty or error state,
 * and per-position update or delete.
 */
package com.zalvono.dschat.ui.mvpview;

import com.zalvono.dschat.data.model.SchedulePost;

import java.util.List;

public interface SchedulePostMvpView extends MvpView {

    void showPosts(List<SchedulePost> posts);

    void showEmpty();

    void showError(Throwable e);

    void onSchedulePostDelete(int position);

    void updatePost(int position, SchedulePost post);

    void deletePost(int position, int id);

}
