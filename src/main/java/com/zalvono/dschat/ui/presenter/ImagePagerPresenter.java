/*
 * Loads image posts for a paging image viewer from a channel's post list, a search, or the
 * reminder list, and hands each batch to the view for the head or the tail. The two public entry
 * points dispatch on a type string to the private fetchers. All fetchers share the single
 * SUB_FETCH_POSTS key, so starting any fetch cancels whichever fetch is still pending. Each fetch
 * runs on the io scheduler and delivers on the main thread. Search and reminder results are
 * reduced to posts whose file name FileUtil treats as a picture, and search also advances mOffset
 * to page through results.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.mvpview.ImagePagerMvpView;
import com.zalvono.dschat.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ImagePagerPresenter extends BasePresenter<ImagePagerMvpView> {
    private static final String TAG = ImagePagerPresenter.class.getSimpleName();
    /**
     * Page size for search requests after the first page.
     */
    private static final int LIMIT = 50;

    /**
     * LIST, LIST_ONE, REMINDER_LIST and SEARCH select a fetch type in the entry points, where an
     * unmatched type does nothing; FILE, POST, THREADING and BOOKMARK select the filters in
     * fetchImagesByPostSearch.
     */
    public static final String SUB_FETCH_POSTS = "fetchPosts";
    public static final String LIST = "list";
    public static final String LIST_ONE = "list_one";
    public static final String REMINDER_LIST = "reminder_list";
    public static final String SEARCH = "search";
    public static final String FILE = "file";
    public static final String POST = "post";
    public static final String THREADING = "threading";
    public static final String BOOKMARK = "bookmark";

    private final AccountManager mAccountManager;
    /**
     * Counts search results consumed so far, including every returned post before the picture
     * filter. It decides whether the next search is the first page and where that search starts,
     * and only the search path changes it inside this class.
     */
    public int mOffset = 0;//search only

    @Inject
    public ImagePagerPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Both lifecycle overrides only delegate to BasePresenter and add no behaviour.
     */
    @Override
    public void attachView(ImagePagerMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Only the LIST type loads at the head; any other type does nothing.
     */
    public void fetchImagePostsIntoHead(int channelId, Long postId, Long threadId, int limit, int startIndex, String type) {
        switch (type) {
            case LIST:
                fetchImagesByPostList(channelId, postId, threadId, limit, startIndex, true);
                break;
        }
    }

    /**
     * startIndex is used only by LIST, while firstIndex and source are used only by SEARCH, where
     * source picks the filters.
     */
    public void fetchImagePostsIntoTail(int channelId, Long postId, Long threadId, int limit, int startIndex, int firstIndex, String source, String type) {
        switch (type) {
            case LIST:
                fetchImagesByPostList(channelId, postId, threadId, limit, startIndex, false);
                break;

            case LIST_ONE:
                // LIST_ONE passes a limit and start index of 0; what that returns is decided by
                // fetchImagePosts.
                fetchImagesByPostList(channelId, postId, threadId, 0, 0, false);
                break;

            case SEARCH:
                // On the first search page (mOffset 0) the limit grows by firstIndex. With
                // firstIndex 12 the request asks for 62 posts, and later pages ask for 50.
                int limitNumber = LIMIT;
                if (mOffset == 0) {
                    limitNumber += firstIndex;
                }
                fetchImagesByPostSearch(channelId, mOffset, limitNumber, source);
                break;

            case REMINDER_LIST:
                fetchImagesByReminderList(channelId);
                break;
        }
    }

    /**
     * mBoolLoadAtHead travels unchanged to showPosts to tell the view which end receives the
     * batch; these posts are not filtered to pictures here.
     */
    private void fetchImagesByPostList(final int channelId, final Long postId, final Long threadId, final int limit, final int startIndex, final Boolean mBoolLoadAtHead) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }
        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        return mAccountManager.fetchImagePosts(postId, threadId, channelId, limit, startIndex);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) {
                            getMvpView().showPosts(posts, mBoolLoadAtHead);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchImagesByPostList() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    private void fetchImagesByPostSearch(final int channelId, final int offset, final int limit, String source) {
        // A null source returns before any request. An unknown source falls through the switch
        // with empty filters and a null order and sort key.
        if (!isViewAttached() || source == null) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }

        // The search is restricted to this one channel.
        final List<Integer> inChannels = new ArrayList<>();
        inChannels.add(channelId);

        final List<String> has = new ArrayList<>();
        final List<String> sort_by_array = new ArrayList<>();

        List<String> sortByList = new ArrayList<>();
        List<String> orderList = new ArrayList<>();
        // FILE asks for posts with files in DESC order, and BOOKMARK for starred posts. POST asks
        // for pinned posts, or thread posts when the subscribe API is unsupported, sorted by
        // stickiness then pin time. THREADING asks for subscribed threads sorted by last comment
        // time.
        switch (source) {
            case FILE:
                has.add("file");
                orderList.add("DESC");
                break;

            case BOOKMARK:
                has.add("star");
                break;

            case POST:
                if (mAccountManager.isSupportSubscribeApi()) {
                    has.add("pin");
                } else {
                    has.add("thread");
                }
                sort_by_array.add("is_sticky");
                sort_by_array.add("last_pin_at");
                sortByList.add("last_pin_at");
                break;

            case THREADING:
                has.add("subscribe");
                sortByList.add("last_comment_at");
                break;
        }

        // Only the first element of each list is used, and an empty list yields null.
        final String strOrder = orderList.size() == 0 ? null : orderList.get(0);
        final String strSortBy = sortByList.size() == 0 ? null : sortByList.get(0);

        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        // Every criterion this presenter does not set is passed as null, 0L or
                        // empty, with offset and limit taken from the caller.
                        return mAccountManager.search(null, inChannels, 0L, 0L, null, null, null,
                                has, null, offset, limit, strOrder, sort_by_array, strSortBy);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) {
                            // The offset grows by every returned post, not only pictures, so the
                            // next page starts right after this one. For example, 50 posts with 12
                            // images advance mOffset by 50 and show 12. It only advances while a
                            // view is attached.
                            mOffset += posts.size();
                            List<Post> mPosts = new ArrayList<>();
                            for (Post post : posts) {
                                FileProp file = post.file();
                                if (file != null
                                        && FileUtil.isPicture(file.displayName())) {
                                    mPosts.add(post);
                                }
                            }
                            // Search results are always appended at the tail.
                            getMvpView().showPosts(mPosts, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchImagesByPostSearch() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }

    private void fetchImagesByReminderList(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription subscription = mSubscriptions.get(SUB_FETCH_POSTS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_POSTS);
        }
        subscription = Observable
                .defer(new Func0<Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call() {
                        // listReminder takes only the channel id, so the reminder list is fetched
                        // without offset or limit.
                        return mAccountManager.listReminder(channelId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Post>>() {
                    @Override
                    public void call(List<Post> posts) {
                        if (isViewAttached()) {
                            // This uses the same picture filter as search: posts without a file,
                            // or whose display name is not a picture, are left out.
                            List<Post> mPosts = new ArrayList<>();
                            for (Post post : posts) {
                                FileProp file = post.file();
                                if (file != null
                                        && FileUtil.isPicture(file.displayName())) {
                                    mPosts.add(post);
                                }
                            }
                            getMvpView().showPosts(mPosts, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchImagePostsByReminderList() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_FETCH_POSTS, subscription);
    }
}
