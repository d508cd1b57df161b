/*
 * Downloads a post's file and hands the view a local File it can open. download first asks
 * AccountManager for a cached stream and fetches from the server only when the cache gives null.
 * It copies the stream into a temp file in external cache while posting progress events, then
 * passes that file to the cache store. For an encrypted channel the stored file is decrypted with
 * the channel key, itself opened with the user's key pair, into a second temp file in internal
 * cache. Progress travels over EventBus: the copy loop posts ProgressEvents, and onProgressEvent
 * forwards download events to the view on the main thread.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ProgressEvent;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.mvpview.DownloadMvpView;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadPresenter extends BasePresenter<DownloadMvpView> {
    private final static String TAG = DownloadPresenter.class.getSimpleName();

    /**
     * Minimum gap between progress events while copying, so at most about five updates per second
     * (1000 / 200) reach the bus.
     */
    private final static int UPDATE_INTERVAL_MILLISECS = 200;

    public final static String SUB_DOWNLOAD = "download";

    private final Context mContext;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    DownloadPresenter(Context context,
                      AccountManager accountManager,
                      PreferencesHelper preferencesHelper) {
        mContext = context;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(DownloadMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Does nothing unless a view is attached; type is passed unchanged to the cache and fetch
     * calls, and filename is used only for the temp file's extension and the progress events.
     */
    public void download(final int channelId, final long postId,
                         final String filename, final String type) {
        if (!isViewAttached()) {
            return;
        }

        // Cancels and forgets the earlier download so only the newest one can report to the view.
        Subscription s = mSubscriptions.get(SUB_DOWNLOAD);
        if (s != null) {
            s.unsubscribe();
            mSubscriptions.remove(SUB_DOWNLOAD);
        }

        // defer delays the cache lookup until subscription, which subscribeOn moves to an IO
        // thread.
        s = Observable.defer(new Func0<Observable<InputStream>>() {
            @Override
            public Observable<InputStream> call() {
                return mAccountManager.queryFileFromCache(postId, type);
            }
        })
                .flatMap(new Func1<InputStream, Observable<Pair<InputStream, Long>>>() {
                    @Override
                    public Observable<Pair<InputStream, Long>> call(InputStream is) {
                        // A null stream from the cache is a miss, and fetchFile then supplies the
                        // stream paired with a total used for progress; a cache hit is paired with
                        // a total of 0, which marks the size as unknown.
                        if (is == null) {
                            return mAccountManager.fetchFile(postId, type);
                        }
                        return Observable.just(new Pair<InputStream, Long>(is, 0L));
                    }
                })
                .flatMap(new Func1<Pair<InputStream, Long>, Observable<File>>() {
                    @Override
                    public Observable<File> call(Pair<InputStream, Long> pair) {
                        InputStream inputStream = null;
                        FileOutputStream outputStream = null;
                        try {
                            inputStream = pair.first;
                            final long total = pair.second;
                            if (inputStream != null) {
                                long totalRead = 0;
                                // With a total of 0, a single event of 0 of 0 is posted up front,
                                // and the loop below posts none, since it reports only when total
                                // is nonzero.
                                if (total == 0L) {
                                    EventBus.getDefault().post(ProgressEvent.download(filename, 0, total));
                                }
                                File file;
                                try {
                                    // The raw bytes go into a "tmp" folder under external cache,
                                    // created if absent; the temp name is "download-", a generated
                                    // part and the original file's extension.
                                    String source = mContext.getExternalCacheDir().getPath();
                                    File destDir = new File(source + "/tmp");
                                    if (!destDir.exists()) {
                                        destDir.mkdir();
                                    }
                                    file = File.createTempFile("download-",
                                            "." + FileUtil.getFileExtension(filename),
                                            destDir);
                                    outputStream = new FileOutputStream(file);
                                } catch (IOException e) {
                                    Log.e(TAG, "download() failed: ", e);
                                    throw Exceptions.propagate(e);
                                }

                                byte[] buffer = new byte[4 * 1024];
                                int bytes;
                                long lastUpdate = 0;
                                while ((bytes = inputStream.read(buffer)) >= 0) {
                                    outputStream.write(buffer, 0, bytes);
                                    totalRead += bytes;
                                    if (total != 0) {
                                        final long now = System.currentTimeMillis();
                                        // lastUpdate starts at 0, so the first chunk always posts;
                                        // after that, a chunk read 150 ms after the last event is
                                        // skipped and one read 250 ms after it posts.
                                        if (UPDATE_INTERVAL_MILLISECS < now - lastUpdate) {
                                            EventBus.getDefault().post(ProgressEvent.download(filename,
                                                    totalRead,
                                                    total));
                                            lastUpdate = now;
                                        }
                                    }
                                }

                                // The copied file goes to storeFileToCache, and the File that
                                // Observable emits is what the next step receives.
                                return mAccountManager.storeFileToCache(postId, type, file);
                            }

                            // Reached only when the pair's stream is null; the exception ends the
                            // download with an error.
                            throw Exceptions.propagate(new IOException("Create temp file failed"));
                        } catch (IOException e) {
                            Log.e(TAG, "download() failed: ", e);
                            throw Exceptions.propagate(e);
                        } finally {
                            // Both streams are closed whether the copy succeeded or threw.
                            IOUtils.closeSilently(outputStream);
                            IOUtils.closeSilently(inputStream);
                        }
                    }
                })
                .map(new Func1<File, File>() {
                    @Override
                    public File call(File file) {
                        // Blocks until the channel query emits; a missing or unencrypted channel
                        // leaves the file as it is.
                        Channel channel = mAccountManager.queryChannel(channelId)
                                .toBlocking()
                                .firstOrDefault(null);
                        if (channel != null && channel.encrypted()) {
                            SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
                            if (keyPair == null) {
                                // Decrypting the file needs the user's key pair
                                throw new NoKeyPairException(null);
                            }

                            // The channel key is stored encrypted; it is opened with the user's
                            // public and private keys, and the resulting key decrypts the file
                            // contents.
                            SodiumHelper sodium = new SodiumHelper();
                            byte[] key = sodium.decryptChannelKey(channel.channelKeyEnc(),
                                    keyPair.publicKey(), keyPair.privateKey());

                            try {
                                // decryptFile returns the whole plaintext as a byte array, so the
                                // entire file is held in memory. The plaintext is written to a new
                                // temp file in the app's private cache "tmp" folder, which other
                                // apps cannot read and FileUtil.deleteTempFolder empties at start.
                                byte[] filedata = sodium.decryptFile(file, key);
                                File destDir = new File(mContext.getCacheDir(), "tmp");
                                // The result of mkdir is not checked; when the folder already
                                // exists the temp file is created in it as usual.
                                destDir.mkdir();
                                File tmpFile = File.createTempFile("download-",
                                        "." + FileUtil.getFileExtension(filename),
                                        destDir);
                                FileOutputStream outputStream = new FileOutputStream(tmpFile);
                                try {
                                    // Closing inside the try lets an IOException from close reach
                                    // the catch below; the second close in finally then has no
                                    // effect.
                                    outputStream.write(filedata);
                                    outputStream.close();
                                } finally {
                                    IOUtils.closeSilently(outputStream);
                                }
                                return tmpFile;
                            } catch (IOException e) {
                                Log.e(TAG, "download() failed: ", e);
                                throw Exceptions.propagate(e);
                            }
                        }
                        return file;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        // Checked again because the view may have detached while the download ran.
                        if (isViewAttached()) {
                            getMvpView().downloadCompleted(file);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // NoKeyPairException, copy failures and decrypt failures all arrive here
                        // and are shown by the view.
                        Log.e(TAG, "download() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        // Kept so that the next download call can cancel it.
        mSubscriptions.put(SUB_DOWNLOAD, s);
    }

    /**
     * Runs on the main thread whatever thread posted the event, so the view can be updated
     * directly; only the "download" action is handled, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
        switch (event.action()) {
            case "download":
                if (isViewAttached()) {
                    final String filename = event.filename();
                    final long written = event.read();
                    final long total = event.total();
                    getMvpView().showProgress(written, total);
                }
                break;
        }
    }
}
