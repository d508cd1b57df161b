/*
 * Supports the upload screen with three independent background tasks. One lists users for a
 * channel, passed through ChatUtil and paired with the channel's encryption flag. One streams the
 * channel's hashtags. One turns a picked Uri into a local File for preview. Each method runs only
 * with an attached view and cancels its earlier subscription under its own public key in
 * mSubscriptions. Work runs on the IO scheduler and results arrive on the main thread. Only
 * preview reports errors to the view; the other two only log them.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.mvpview.UploadMvpView;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadPresenter extends BasePresenter<UploadMvpView> {
    private final static String TAG = UploadPresenter.class.getSimpleName();

    /**
     * Public subscription keys, one for each method, so that each method cancels only its own
     * earlier work.
     */
    public static final String SUB_QUERY_MEMBERS = "queryMembers";
    public static final String SUB_QUERY_HASHTAGS = "queryHashtags";
    public static final String SUB_PREVIEW = "preview";

    /**
     * Application-scoped context, used only by ChatUtil.atMention; preview uses the context passed
     * to it instead.
     */
    private final Context mContext;
    private final AccountManager mAccountManager;

    @Inject
    UploadPresenter(@ApplicationContext Context context, AccountManager accountManager) {
        mContext = context;
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(UploadMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Subscribes to the observeHumans stream. For every user list it emits, the channel is looked
     * up again, so the view can receive updates as long as that stream keeps emitting.
     */
    public void queryMembers(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_QUERY_MEMBERS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_MEMBERS);
            }

            subscription = Observable.defer(new Func0<Observable<List<User>>>() {
                @Override
                public Observable<List<User>> call() {
                    return mAccountManager.observeHumans();
                }
            })
                    .map(new Func1<List<User>, Pair<List<User>, Channel>>() {
                        @Override
                        public Pair<List<User>, Channel> call(List<User> users) {
                            // Blocks the IO thread on queryChannel for each emission.
                            // firstOrDefault(null) yields null when the query completes without a
                            // value.
                            Channel channel = mAccountManager.queryChannel(channelId).toBlocking().firstOrDefault(null);

                            // Without a channel the user list is passed on unchanged. If found,
                            // the list goes through moveChannelMemberForward and then atMention,
                            // and each result replaces it.
                            if (channel != null) {
                                users = ChatUtil.moveChannelMemberForward(users, channel);
                                users = ChatUtil.atMention(mContext, users, channel);
                            }

                            return new Pair<>(users, channel);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Pair<List<User>, Channel>>() {
                        @Override
                        public void call(Pair<List<User>, Channel> pair) {
                            if (isViewAttached()) {
                                // The two halves are checked separately, so users are still shown
                                // when no channel was found, while the encryption flag is shown
                                // only for a found channel.
                                if (pair.first != null) {
                                    getMvpView().showUsers(pair.first);
                                }
                                if (pair.second != null) {
                                    getMvpView().showIsChannelEncrypted(pair.second.encrypted());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Failures are logged only; the view is not told.
                            Log.e(TAG, "queryMembers() failed: ", throwable);
                        }
                    });
            mSubscriptions.put(SUB_QUERY_MEMBERS, subscription);
        }
    }

    /**
     * Pushes each hashtag list that observeDBChannelHashtags emits for the channel, until a later
     * call or the map's owner cancels the subscription.
     */
    public void queryHashtags(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_QUERY_HASHTAGS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_HASHTAGS);
            }

            subscription = Observable.defer(new Func0<Observable<List<String>>>() {
                @Override
                public Observable<List<String>> call() {
                    return mAccountManager.observeDBChannelHashtags(channelId);
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<String>>() {
                        @Override
                        public void call(List<String> hashtags) {
                            if (isViewAttached()) {
                                getMvpView().showHashtags(hashtags);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "queryHashtags() failed: ", throwable);
                        }
                    });
            mSubscriptions.put(SUB_QUERY_HASHTAGS, subscription);
        }
    }

    /**
     * Produces a File for the given Uri on the IO thread. A file-scheme Uri is used in place; any
     * other scheme is copied into a new temporary file. The view receives either previewSuccess
     * with the File or showError.
     */
    public void preview(final Context context, final Uri uri) {
        if (isViewAttached()) {
            // Cancel earlier subscription if any
            Subscription subscription = mSubscriptions.get(SUB_PREVIEW);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_PREVIEW);
            }

            subscription = Observable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    ContentResolver cr = context.getContentResolver();

                    File tempFile;
                    String scheme = uri.getScheme();
                    if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                        // No copy is made for file Uris, so the returned File points at the
                        // original and not at the cache directory.
                        tempFile = new File(uri.getPath());
                    } else {
                        // The display name becomes the suffix of the temporary file name. For
                        // example, "photo.jpg" gives "preview-<random>photo.jpg", which keeps the
                        // original extension. It stays empty when the cursor is null or has no
                        // rows.
                        String filename = "";
                        String[] projection = { MediaStore.MediaColumns.DISPLAY_NAME };

                        Cursor cursor = cr.query(uri, projection, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                filename = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                            }
                            // The cursor is closed before the copy starts, whether or not a row
                            // was found.
                            cursor.close();
                        }

                        InputStream is = cr.openInputStream(uri);
                        if (is != null) {
                            OutputStream os = null;
                            try {
                                // When getExternalCacheDir returns null, File.createTempFile uses
                                // the default temporary-file directory instead.
                                File dir = context.getExternalCacheDir();
                                tempFile = File.createTempFile("preview-", filename, dir);
                                os = new FileOutputStream(tempFile);
                                byte buf[] = new byte[4096];
                                int bytesRead;
                                // Copies in 4096-byte chunks until read returns -1 at the end of
                                // the stream.
                                while ((bytesRead = is.read(buf)) >= 0) {
                                    os.write(buf, 0, bytesRead);
                                }
                            } finally {
                                // Both streams are closed even if creating or writing the file
                                // throws; the exception still propagates to the error callback.
                                IOUtils.closeSilently(os);
                                IOUtils.closeSilently(is);
                            }
                        } else {
                            // A null stream becomes an IOException, which reaches the error
                            // callback and the view's showError.
                            throw new IOException("Create preview file failed");
                        }
                    }

                    // Either the original file or the filled temporary copy.
                    return tempFile;
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<File>() {
                        @Override
                        public void call(File file) {
                            if (isViewAttached()) {
                                getMvpView().previewSuccess(file);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "preview() failed: ", throwable);
                            // Unlike the query methods, a preview failure is shown to the view as
                            // well as logged.
                            if (isViewAttached()) {
                                getMvpView().showError(throwable);
                            }
                        }
                    });
            mSubscriptions.put(SUB_PREVIEW, subscription);
        }
    }
}
