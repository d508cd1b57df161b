/*
 * Uploads a list of content or file URIs to a channel as posts and reports per-file progress, each
 * file's completion, and the end of the batch to the upload view. init looks up the channel off
 * the main thread and then calls upload. upload runs one RxJava chain on the io scheduler: it
 * first resolves every URI to a local file, checking size limits, then for each file in order it
 * may downscale images to JPEG, encrypts the file if the channel is encrypted, and creates a post.
 * Progress and success go out on the default EventBus as ProgressEvent and UploadEvent, and this
 * presenter's own subscriber methods turn them into view calls on the main thread. The running
 * upload is kept in the shared subscription map under SUB_UPLOAD, so a new upload cancels the
 * previous one.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.ProgressEvent;
import com.zalvono.dschat.data.event.UploadEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.EncryptFileLimitException;
import com.zalvono.dschat.data.exception.FileLimitException;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.fragment.UploadProgressFragment;
import com.zalvono.dschat.util.BitmapUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.SyRequestBody;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadProgressPresenter extends BasePresenter<UploadProgressFragment> {
    private static final String TAG = "UploadProgressPresenter";

    /**
     * Key for the running upload's Subscription in mSubscriptions; upload cancels and replaces
     * whatever is stored here, so only the latest upload keeps running.
     */
    public static final String SUB_UPLOAD = "upload";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    UploadProgressPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        this.mAccountManager = accountManager;
        this.mPreferencesHelper = preferencesHelper;
    }

    /**
     * Looks up the channel on the io scheduler and, back on the main thread, either reports that
     * the channel is gone or starts upload with the same arguments. This means upload is always
     * entered on the main thread.
     */
    public void init(final int channelId, final String connId, final long threadId, final String message, final Context context,
                     final List<Uri> list, final boolean isThread) {
        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                // firstOrDefault(null) turns an empty query result into a null channel, which the
                // branch below treats as a missing channel.
                return mAccountManager.queryChannel(channelId).firstOrDefault(null);
                          }
                      }).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Action1<Channel>() {
                            @Override
                            public void call(Channel channel) {
                                // The view may have detached while the query ran, and in that case
                                // nothing is shown or started.
                                if (!isViewAttached()) return;

                                if (channel == null) {
                                    getMvpView().showChannelNotExist();
                                } else {
                                    upload(channelId, connId, threadId, message, context, list, isThread);
                                }
                            }
                        });
    }

    /**
     * Blocks the calling thread for the channel lookup below, then builds the pipeline. The
     * pipeline is created and subscribed here, but all of its steps run on the io scheduler.
     */
    public void upload(final int channelId, final String connId, final long threadId, final String message, final Context context,
                       final List<Uri> list, final boolean isThread) {
        if (!isViewAttached()) return;

        // Only the "standard" quality setting turns on image downscaling. With any other value,
        // images are uploaded unchanged and are held to the size limit like other files.
        final boolean isResizeImg = ("standard".equals(mPreferencesHelper.imageUploadQuality()));

        // A previous upload is cancelled, and the cache directory's temp files are cleared, before
        // the new one starts, so two batches never post at the same time.
        final Subscription oldSubscription = mSubscriptions.get(SUB_UPLOAD);
        if (oldSubscription != null) {
            oldSubscription.unsubscribe();
            mSubscriptions.remove(SUB_UPLOAD);
            FileUtil.deleteTempFiles(context.getCacheDir());
        }

        // The channel is needed inside the chain for its encrypted flag and its channel key. If it
        // has disappeared since init, a 403 ApiException is shown instead of uploading.
        final Channel channel = mAccountManager.queryChannel(channelId).toBlocking().firstOrDefault(null);
        if (channel == null) {
            if (isViewAttached()) getMvpView().showError(new ApiException("SYNO.Chat.Channel", 403, ""));
            return;
        }

        // Because of subscribeOn(Schedulers.io()), both flatMap steps and their blocking calls run
        // off the main thread, while the success and error callbacks run on the main thread.
        Subscription subscription = Observable.just(list)
                                              .flatMap(new Func1<List<Uri>, Observable<List<Pair<String, File>>>>() {
                                                  @Override
                                                  public Observable<List<Pair<String, File>>> call(List<Uri> uris) {
                                                      // The first flatMap turns every URI into a (display
                                                      // name, file) pair before any post is created. An
                                                      // exception thrown for any URI aborts the whole
                                                      // batch, so nothing is uploaded.
                                                      ContentResolver resolver = context.getContentResolver();
                                                      List<Pair<String, File>> tempFiles = new ArrayList<>();
                                                      InputStream inputStream = null;
                                                      String displayName;
                                                      long size;
                                                      for (Uri uri : uris) {
                                                          String scheme = uri.getScheme();

                                                          // A limit of 0 means no limit, except on encrypted
                                                          // channels, where both 0 and anything above 33554432
                                                          // bytes (32 MiB) become 33554432. For example, a
                                                          // limit of 0 becomes 33554432, while a limit of
                                                          // 10000000 is kept.
                                                          long maxSize = mPreferencesHelper.getFileSizeLimit();
                                                          if (channel.encrypted() && (maxSize == 0 || maxSize > 33554432L)) {
                                                              maxSize = 33554432L;
                                                          }

                                                          // A file-scheme URI is used in place without
                                                          // copying. Later steps write new temp files instead
                                                          // of modifying it.
                                                          if ("file".equals(scheme)) {
                                                              File file = new File(uri.getPath());
                                                              String mime = FileUtil.getMimeType(FileUtil.getFileExtension(file.getName()));
                                                              // A MIME type counts as an image only if it starts
                                                              // with "image" and does not end in "gif", so GIFs
                                                              // are never resized.
                                                              boolean isImage = mime != null && mime.startsWith("image") ? !mime.endsWith("gif") : false;
                                                              // An oversized file passes only if it will be
                                                              // downscaled. With a 10000000-byte limit and
                                                              // resizing on, a 20000000-byte JPEG passes, but a
                                                              // PDF of the same size throws. These exceptions are
                                                              // unchecked and reach the error callback.
                                                              if (maxSize != 0 && file.length() > maxSize && !(isResizeImg && isImage)) {
                                                                  if (channel.encrypted()) {
                                                                      throw new EncryptFileLimitException(file.length(), maxSize);
                                                                  } else {
                                                                      throw new FileLimitException(file.length(), maxSize);
                                                                  }
                                                              }

                                                              tempFiles.add(new Pair<>(file.getName(), file));
                                                              continue;
                                                          }

                                                          // These values are reset for each URI so that one
                                                          // whose cursor is null or empty does not reuse the
                                                          // previous URI's name and size. In that case size 0
                                                          // never trips the limit.
                                                          displayName = "";
                                                          size = 0;
                                                          Cursor cursor = resolver.query(uri, new String[]{
                                                                  OpenableColumns.DISPLAY_NAME,
                                                                  OpenableColumns.SIZE,
                                                          }, null, null, null);
                                                          if (cursor != null) {
                                                              if (cursor.moveToFirst()) {
                                                                  displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                                                  size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
                                                              }

                                                              cursor.close();
                                                          }

                                                          String mime = FileUtil.getMimeType(FileUtil.getFileExtension(displayName));
                                                          boolean isImage = mime != null && mime.startsWith("image") ? !mime.endsWith("gif") : false;
                                                          // This applies the same rule as the file branch,
                                                          // using the size reported by the provider instead of
                                                          // the file's length.
                                                          if (maxSize != 0 && size > maxSize && !(isResizeImg && isImage)) {
                                                              if (channel.encrypted()) {
                                                                  throw new EncryptFileLimitException(size, maxSize);
                                                              } else {
                                                                  throw new FileLimitException(size, maxSize);
                                                              }
                                                          }

                                                          FileOutputStream os = null;
                                                          try {
                                                              // When openInputStream returns null, the URI is
                                                              // skipped without error and no pair is added for it.
                                                              inputStream = resolver.openInputStream(uri);
                                                              if (inputStream != null) {
                                                                  // Adding "_origin" keeps the prefix at least three
                                                                  // characters long, which File.createTempFile
                                                                  // requires, even when displayName is empty.
                                                                  File tempFile = File.createTempFile(displayName + "_origin", ".tmp", context.getCacheDir());
                                                                  os = new FileOutputStream(tempFile);
                                                                  byte[] buffer = new byte[4096];
                                                                  int n;
                                                                  while ((n = inputStream.read(buffer)) >= 0) {
                                                                      os.write(buffer, 0, n);
                                                                  }
                                                                  // When the provider gave no name, the temp file's
                                                                  // own name is used as the post's filename.
                                                                  if (TextUtils.isEmpty(displayName)) {
                                                                      displayName = tempFile.getName();
                                                                  }
                                                                  tempFiles.add(new Pair<>(displayName, tempFile));
                                                              }
                                                          } catch (IOException e) {
                                                              Log.e(TAG, "create temp file fail: ", e);
                                                              // An IOException while copying becomes an error for
                                                              // the chain. The finally block still closes both
                                                              // streams.
                                                              return Observable.error(e);
                                                          } finally {
                                                              IOUtils.closeSilently(os);
                                                              IOUtils.closeSilently(inputStream);
                                                          }
                                                      }
                                                      // All pairs are emitted together as one list, so the
                                                      // second step sees the complete batch.
                                                      return Observable.just(tempFiles);
                                                          }})
                                              .flatMap(new Func1<List<Pair<String, File>>, Observable<Boolean>>() {
                                                  @Override
                                                  public Observable<Boolean> call(List<Pair<String, File>> pairs) {
                                                      // size is the batch count that every progress event
                                                      // carries, alongside the file's index i.
                                                      int size = pairs.size();
                                                      String realName;
                                                      String mime;
                                                      boolean isImage;
                                                      File uploadFile;

                                                      //first, compress
                                                      Pair<String, File> pair;
                                                      // Files are handled one at a time, and each post is
                                                      // created and awaited before the next file starts.
                                                      // An error partway through leaves the earlier files
                                                      // already posted.
                                                      for (int i = 0; i < size; i++) {
                                                          pair = pairs.get(i);
                                                          realName = pair.first;
                                                          uploadFile = pair.second;

                                                          // The type comes from realName's extension here, as in
                                                          // the size check.
                                                          mime = FileUtil.getMimeType(FileUtil.getFileExtension(realName));
                                                          isImage = mime != null && mime.startsWith("image") ? !mime.endsWith("gif") : false;
                                                          if (isResizeImg && isImage) {
                                                              try {
                                                                  //preserve original exif attributes
                                                                  ExifInterface sourceExif = new ExifInterface(uploadFile.getAbsolutePath());

                                                                  int desiredSliceSize = 1280;
                                                                  Bitmap decodeBitmap = BitmapUtil.decodeSampledBitmapFromFd(uploadFile.getPath(), desiredSliceSize);

                                                                  // The result goes to a new cache file. The copied
                                                                  // original stays in the cache until deleteTempFiles
                                                                  // runs.
                                                                  uploadFile = File.createTempFile(realName + "_compressed", ".tmp", context.getCacheDir());

                                                                  FileOutputStream fileOutputStream = new FileOutputStream(uploadFile);
                                                                  try {
                                                                  // The decoded bitmap is written as JPEG at quality
                                                                  // 90, and realName's extension is switched to jpg so
                                                                  // that the later temp name and the post name follow
                                                                  // the JPEG output.
                                                                  decodeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                                                  realName = FileUtil.replaceFileExtension(realName, "jpg");

                                                                  //copy original exif attributes to new file
                                                                  ExifInterface destExif = new ExifInterface(uploadFile.getAbsolutePath());
                                                                  BitmapUtil.copyExif(sourceExif, destExif);
                                                                  } finally {
                                                                      IOUtils.closeSilently(fileOutputStream);
                                                                  }
                                                              } catch (IOException e) {
                                                                  e.printStackTrace();
                                                                  return Observable.error(e);
                                                              }
                                                          }

                                                          // Encryption runs after compression, so on an
                                                          // encrypted channel a resized image is what gets
                                                          // encrypted.
                                                          if (channel.encrypted()) {
                                                              try {
                                                                  //encrypt
                                                                  SyKeyPair keyPairInfo = mPreferencesHelper.getKeyPair();
                                                                  // NoKeyPairException is thrown without a throws
                                                                  // clause, so it is unchecked and escapes the
                                                                  // IOException catch, reaching the error callback.
                                                                  if (keyPairInfo == null) {
                                                                      throw new NoKeyPairException(null);
                                                                  }
                                                                  SodiumHelper sodiumHelper = new SodiumHelper();
                                                                  // The channel key is decrypted from channelKeyEnc
                                                                  // with the user's key pair and then used to encrypt
                                                                  // the file. The whole result is held in memory as a
                                                                  // single byte array before it is written out.
                                                                  byte[] encrypted = sodiumHelper.encryptFile(uploadFile, sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPairInfo.publicKey(), keyPairInfo.privateKey()));
                                                                  uploadFile = File.createTempFile(realName + "_encrypted", ".tmp", context.getCacheDir());
                                                                  FileOutputStream fos = new FileOutputStream(uploadFile);
                                                                  try {
                                                                      fos.write(encrypted);
                                                                      fos.close();
                                                                  } finally {
                                                                      IOUtils.closeSilently(fos);
                                                                  }
                                                              } catch (IOException e) {
                                                                  Log.e(TAG, "createPost() failed: ", e);
                                                                  return Observable.error(e);
                                                              }
                                                          }

                                                          // The anonymous progress listener needs these final
                                                          // copies of the loop values.
                                                          final String realFilename = realName;
                                                          final int currentFile = i;
                                                          // toBlocking waits on the io thread until the post
                                                          // request finishes. The listener posts a
                                                          // ProgressEvent on every write update, which
                                                          // onProgressEvent forwards to the view.
                                                          final Post post = mAccountManager.createPost(channelId, connId, threadId, message, realName, uploadFile, isThread, new SyRequestBody.ProgressListener() {
                                                            @Override
                                                            public void update(long byteWritten, long totalSize, boolean done) {
                                                                EventBus.getDefault().post(ProgressEvent.uploadMulti(realFilename, currentFile, size, byteWritten, totalSize));
                                                            }
                                                          }).toBlocking().firstOrDefault(null);

                                                            if (post != null && isThread) {
                                                                EventBus.getDefault().post(PostEvent.pin(post));
                                                            }

                                                            // A success event is posted for each file, even when
                                                            // createPost produced no post, so onUploadEvent
                                                            // calls uploadSuccess once per file.
                                                            EventBus.getDefault().post(UploadEvent.uploadSuccess());

                                                            // For a comment created when the subscribe API is
                                                            // supported, the new comment is announced, and the
                                                            // parent thread's comment count is increased and
                                                            // published as an update.
                                                            if (post != null && mAccountManager.isSupportSubscribeApi() && post.isComment()) {
                                                                EventBus.getDefault().post(CommentEvent.create(post));
                                                                Post parentPost = mAccountManager.increaseCommentCount(post.threadId()).toBlocking().firstOrDefault(null);
                                                                if (parentPost != null) {
                                                                    EventBus.getDefault().post(PostEvent.update(parentPost));
                                                                }
                                                            }
                                                        }

                                                        // true is emitted once, only after every file in the
                                                        // batch has been posted.
                                                        return Observable.just(true);
                                                    }})
                                              .observeOn(AndroidSchedulers.mainThread())
                                              .subscribeOn(Schedulers.io())
                                              .subscribe(new Action1<Boolean>() {
                                                  @Override
                                                  public void call(Boolean aBoolean) {
                                                // The cache directory's temp files are cleared
                                                // before the view is told the batch is finished.
                                                FileUtil.deleteTempFiles(context.getCacheDir());
                                                if (isViewAttached()) getMvpView().uploadFinish();

                                                }},
                                             new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Log.e(TAG, "upload() failed: ", throwable);
                                                // On failure the same cleanup runs, so temp files do
                                                // not outlive an aborted batch.
                                                FileUtil.deleteTempFiles(context.getCacheDir());
                                                if (isViewAttached()) getMvpView().showError(throwable);
                                                        }
                                                    });

        // The subscription is stored so that the next upload call can find and cancel it.
        mSubscriptions.put(SUB_UPLOAD, subscription);
    }

    /**
     * ThreadMode.MAIN delivers events posted from the io thread on the main thread, where the view
     * is updated. Only "upload_multi" actions are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
        String action = event.action();
        if (action.equals("upload_multi")) {
            if (isViewAttached()) {
                String filename = event.filename();
                long byteWritten = event.currentRead();
                long totalSize = event.currentTotal();
                int currentFile = event.currentFile();
                int size = event.numOfFiles();

                getMvpView().updateProgress(filename, currentFile, size, byteWritten, totalSize);
            }
        }
    }

    /**
     * Each "upload_success" event, one per uploaded file, is forwarded to the view if it is
     * attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadEvent(UploadEvent event) {
        String action = event.action();
        switch (action) {
            case "upload_success":
                if (isViewAttached()) getMvpView().uploadSuccess();
                break;
        }
    }
}
