/*
 * Posts a vote to a channel, optionally with one attachment picked by the user. createVote
 * resolves the attachment URI on an IO thread into a name and a local File, checking its size
 * against a limit that depends on whether the channel is encrypted. It then hands the name, the
 * file and the vote fields to AccountManager.createVote. Results come back on the main thread and
 * go to the view as success or error, and a new call cancels the previous one held under the same
 * subscription key.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.EncryptFileLimitException;
import com.zalvono.dschat.data.exception.FileLimitException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.mvpview.CreateVoteMvpView;
import com.zalvono.dschat.util.SyRequestBody;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CreateVotePresenter extends BasePresenter<CreateVoteMvpView> {
    private final static String TAG = CreateVotePresenter.class.getSimpleName();

    /**
     * Key under which the running create-vote subscription is kept in mSubscriptions, so a repeat
     * call can find and cancel it.
     */
    public final static String SUB_CREATE_VOTE = "create_vote";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    CreateVotePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Does nothing unless a view is attached; uri may be null, and then the vote is sent with a
     * null filename and a null file.
     */
    public void createVote(final int channelId,
                           final String message,
                           final List<VoteChoice> choices,
                           final VoteOptions voteOptions,
                           final Context context,
                           final Uri uri) {
        if (!isViewAttached()) {
            return;
        }

        // Unsubscribing the earlier request first keeps at most one submission in flight, so an
        // older result cannot reach the view after a newer call.
        Subscription s = mSubscriptions.get(SUB_CREATE_VOTE);
        if (s != null) {
            s.unsubscribe();
        }
        // Observable.just captures the uri now, but the map body runs only on subscription, which
        // subscribeOn places on an IO thread, so the blocking channel query and the file copy stay
        // off the main thread.
        s = Observable.just(uri).map(new Func1<Uri, Pair<String, File>>() {
            @Override
            public Pair<String, File> call(Uri uri) {
                if (uri == null) {
                    // The null pair flows on to flatMap, which turns it into a vote with no
                    // attachment.
                    return null;
                }

                ContentResolver resource = context.getContentResolver();

                String scheme = uri.getScheme();
                String filename = "";
                long size = 0;
                // A stored limit of 0 disables the size check below unless the channel is
                // encrypted and the limit is replaced.
                long fileSizeLimit = mPreferencesHelper.getFileSizeLimit();
                // Blocks the IO thread until the channel query emits; an empty result gives null,
                // which is treated as an unencrypted channel.
                Channel channel = mAccountManager.queryChannel(channelId)
                        .toBlocking()
                        .firstOrDefault(null);
                if (channel != null && channel.encrypted()) {
                    // Encrypted channels use a fixed 32 MiB limit
                    fileSizeLimit = 33554432L;
                }

                // file: URIs are used in place with no copy; for example with a limit of 10485760,
                // a 12000000-byte file throws FileLimitException(12000000, 10485760).
                if ("file".equals(scheme)) {
                    File file = new File(uri.getPath());
                    if (fileSizeLimit != 0
                            && file.length() > fileSizeLimit) {
                        if (channel != null && channel.encrypted()) {
                            throw new EncryptFileLimitException(file.length(), fileSizeLimit);
                        } else {
                            throw new FileLimitException(file.length(), fileSizeLimit);
                        }
                    }
                    return new Pair<>(file.getName(), file);
                } else if ("content".equals(scheme)) {
                    // content: URIs are resolved through the ContentResolver, reading the
                    // provider's display name and size columns; if the cursor is null or has no
                    // rows, filename stays empty and size stays 0, so the size check passes.
                    Cursor cursor = resource.query(uri,
                            new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.MediaColumns.SIZE
                            },
                            null,
                            null,
                            null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                            filename = cursor.getString(nameIndex);
                            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                            size = cursor.getLong(sizeIndex);
                        }
                        cursor.close();
                    }

                    // The check uses the size the provider reports, before any bytes are read, so
                    // an oversized attachment fails without being copied.
                    if (fileSizeLimit != 0
                            && size > fileSizeLimit) {
                        if (channel != null && channel.encrypted()) {
                            throw new EncryptFileLimitException(size, fileSizeLimit);
                        } else {
                            throw new FileLimitException(size, fileSizeLimit);
                        }
                    }
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = resource.openInputStream(uri);
                        if (is != null) {
                            // The stream is copied to a temp file in the app's cache directory so
                            // that a File can be handed on; its name starts with the display name
                            // plus "_origin".
                            File object = File.createTempFile(filename + "_origin", ".tmp", context.getCacheDir());
                            fos = new FileOutputStream(object);
                            byte[] buffer = new byte[4096];
                            int bytes;
                            while ((bytes = is.read(buffer)) >= 0) {
                                fos.write(buffer, 0, bytes);
                            }
                            // When the provider gave no display name, the temp file's own name is
                            // sent instead.
                            String target = TextUtils.isEmpty(filename) ? object.getName() : filename;
                            return new Pair<>(target, object);
                        }
                    } catch (IOException e) {
                        // A copy failure is logged and passed on, so the vote is not posted and
                        // the error reaches the view.
                        Log.e(TAG, "create temp file fail: ", e);
                        throw new RuntimeException(e);
                    } finally {
                        // Both streams are closed on every path, including after the return above
                        // and after an exception.
                        IOUtils.closeSilently(fos);
                        IOUtils.closeSilently(is);
                    }
                }
                // Any other scheme, or a null stream from openInputStream, yields a null pair, so
                // the vote is posted without an attachment.
                return null;
            }
        }).flatMap(new Func1<Pair<String, File>, Observable<Post>>() {
            @Override
            public Observable<Post> call(Pair<String, File> pair) {
                String filename = null;
                File file = null;
                if (pair != null) {
                    filename = pair.first;
                    file = pair.second;
                }
                // flatMap switches to the Observable from AccountManager.createVote; each Post it
                // emits triggers createVoteSuccess.
                return mAccountManager.createVote(channelId, message, choices, voteOptions, filename, file,
                        new SyRequestBody.ProgressListener() {
                            @Override
                            public void update(long write, long total, boolean done) {

                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        // The view can detach while the request runs, so it is checked again
                        // before each callback.
                        if (isViewAttached()) {
                            getMvpView().createVoteSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Size-limit exceptions, copy failures and createVote errors all arrive
                        // here as the throwable shown to the view.
                        Log.e(TAG, "createVote() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        // Stored so that the next createVote call can cancel it.
        mSubscriptions.put(SUB_CREATE_VOTE, s);
    }
}
