package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.common.io.Files;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.DownloadMvpView;
import com.zalvono.dschat.ui.presenter.DownloadPresenter;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.sylib.ui3.util.FileInfoHelper;
import com.zalvono.sylib.util.FileUtils;
import com.zalvono.sylib.util.UniqueFileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Dialog that shows download progress for one post's file. When the presenter reports completion,
 * mOption decides whether the file is opened, moved to public Downloads, shared, or opened as a
 * text snippet.
 */
public class DownloadFragment extends BaseDialogFragment implements DownloadMvpView {
    private static final String TAG = "DownloadFragment";
    /**
     * Values stored under "downloadOption". downloadCompleted dispatches on them, and any other
     * value only dismisses the dialog.
     */
    public static final int OPEN = 0;
    public static final int DOWNLOAD = 1;
    public static final int DOWNLOAD_SHARE = 2;
    public static final int OPEN_SNIPPET = 3;
    @Bind(R.id.progress) ProgressBar mProgressBar;
    @Bind(R.id.read) TextView mReadView;
    @Bind(R.id.percent) TextView mPercentView;
    @Bind(R.id.filename) TextView mFileNameView;

    @Inject PreferencesHelper mPreferencesHelper;

    private int mChannelId;
    private long mPostId;
    private String mFilename;
    private int mOption;

    @Inject DownloadPresenter mPresenter;

    public static DownloadFragment newInstance(int channelId, long postId, String filename) {
        return newInstance(channelId, postId, filename, false);
    }

    public static DownloadFragment newInstance(int channelId, long postId, String filename, Boolean isSnippet){
        // Snippets go through openSnippet, which forces a text type. Other files go through open,
        // which derives the type from the extension.
        return newInstance(channelId, postId, filename, isSnippet ? OPEN_SNIPPET: OPEN);
    }

    public static DownloadFragment newInstance(int channelId, long postId, String filename, @Option int option) {
        DownloadFragment f = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        args.putString("filename", filename);
        args.putInt("downloadOption", option);
        f.setArguments(args);
        return f;
    }

    public DownloadFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fields keep their defaults: channel 0, post 0, a null filename,
        // and option 0, which is OPEN.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mPostId = bundle.getLong("postId");
            mFilename = bundle.getString("filename");
            mOption = bundle.getInt("downloadOption");
        }
        // Injection must happen here, before onCreateDialog, because that method attaches
        // mPresenter.
        getFragmentComponent().inject(this);
        FileInfoHelper.initInstance(getContext());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_download, null);
        ButterKnife.bind(this, v);
        mPresenter.attachView(this);
        mFileNameView.setText(mFilename);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.downloading)
                .setView(v)
                .setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.cancel("download");
                    }
                })
                .create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceStete) {
        super.onActivityCreated(savedInstanceStete);

        // While another Dexter request is pending, no permission is requested and no download
        // starts for this dialog.
        if(Dexter.isRequestOngoing()){
            return;
        }
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                // Only OPEN passes "XL". Every other option passes an empty file type.
                String fileType = mOption == OPEN? "XL":"";
                mPresenter.download(mChannelId, mPostId, mFilename, fileType);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_no_external_write_perm)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        })
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // The request continues without a rationale screen, so the system prompt appears
                // directly.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @Override
    public void showProgress(long read, long total) {
        // A zero total shows an indeterminate bar with the byte and percent text hidden. It also
        // keeps the division below from dividing by zero.
        if (total == 0) {
            mProgressBar.setIndeterminate(true);
            mReadView.setVisibility(View.GONE);
            mPercentView.setVisibility(View.GONE);
            return;
        }
        Locale locale = Locale.getDefault();
        String progress = String.format(locale, "%s / %s", FileUtils.byteCountToDisplaySize(read, 3), FileUtils.byteCountToDisplaySize(total, 3));
        mReadView.setText(progress);
        // Example: read 512 of total 2048 gives 100*512/2048 = 25. The cast truncates, so 99.9
        // shows as 99.
        int percentage = (int)((double)(100 * read)/total);
        mPercentView.setText(String.format(Locale.getDefault(), "%d%%", percentage));
        mProgressBar.setProgress(percentage);
    }

    @Override
    public void downloadCompleted(File file) {
        // An unrecognised option performs no action, but the dialog is still dismissed below.
        switch(mOption) {
            case OPEN:
                open(file);
                break;
            case DOWNLOAD:
                download(file);
                break;
            case DOWNLOAD_SHARE:
                downloadAndShare(file);
                break;
            case OPEN_SNIPPET:
                openSnippet(file);
                break;
        }
        dismiss();
    }

    @Override
    public void showError(Throwable throwable) {
        ErrorUtil.showError(getContext(), throwable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    @Override
    public void saveSuccess() {
    }

    private void open(File file) {

        // The authority must match the app's FileProvider, or getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", file);
        Intent openIntent = new Intent(Intent.ACTION_VIEW, contentUri);

        PackageUtil.addReadWriteUriPermission(getContext(), contentUri, openIntent);

        // MimeTypeMap matches lowercase extensions, so "PDF" is lowered to "pdf" before the
        // lookup.
        String type_string = FileUtil.getFileExtension(file.getName()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type_string);
        boolean appToOpen = false;

        if (type != null) {
            openIntent.setDataAndType(contentUri, type);
            List<ResolveInfo> list = getContext().getPackageManager()
                    .queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
            appToOpen = !list.isEmpty();
        }

        // If the type is unknown or no activity accepts it, the user picks a type in the MIME type
        // dialog instead.
        if (appToOpen) {
            getContext().startActivity(openIntent);
        } else {
            FileUtil.showMimeTypeDialog(getContext(), contentUri);
        }
    }


    private void download(File file){
        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        String description = String.format(Locale.getDefault(), getString(R.string.download_from), getString(R.string.app_name));
        String mime_type = FileInfoHelper.getInstance().getMimeTypeByFileName(mFilename);
        if (TextUtils.isEmpty(mime_type)) {
            mime_type = "*/*";
        }
        try {
            String file_name = file.getName();
            File public_file = moveFileToPublicDownloadDir(file);
            // This test uses the downloaded file's name, captured before the move. The public file
            // is named from mFilename instead.
            if (FileUtil.isPicture(file_name) || FileUtil.isStreaming(file_name)) {
                insertToMediaStoreImage(public_file);
            }
            if (public_file.exists()) {
                // The file is registered only if it exists at the public path. The final true asks
                // DownloadManager to show a notification.
                downloadManager.addCompletedDownload(mFilename, description, true, mime_type, public_file.getPath(), public_file.length(), true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showError(e);
        }
    }

    private void downloadAndShare(File file) {
        String mime_type = FileInfoHelper.getInstance().getMimeTypeByFileName(mFilename);
        if (TextUtils.isEmpty(mime_type)) {
            mime_type = "*/*";
        }

        try {
            File public_file = moveFileToPublicDownloadDir(file);
            // Nothing is shared unless the file exists at the public path.
            if (public_file.exists()) {
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", public_file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                PackageUtil.addReadWriteUriPermission(getContext(), contentUri, intent);
                intent.setType(mime_type);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                getContext().startActivity(intent);
            }
        } catch (IOException e) {
            e.printStackTrace();
            showError(e);
        }
    }

    private void openSnippet(File file) {
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", file);
        Intent openIntent = new Intent(Intent.ACTION_VIEW, contentUri);
        openIntent.setDataAndType(contentUri, "text/plain");
        List<ResolveInfo> list = getContext().getPackageManager()
                .queryIntentActivities(openIntent, PackageManager.MATCH_DEFAULT_ONLY);
        PackageUtil.addReadWriteUriPermission(getContext(), contentUri, openIntent);
        if (list.isEmpty()) {
            openIntent.setDataAndType(contentUri, "*/*");
        }
        getContext().startActivity(openIntent);
    }

    /**
     * The target name comes from mFilename through UniqueFileNameGenerator. Callers check exists()
     * on the returned file before using it. The move copies when a rename cannot, as from the
     * private cache where decrypted files lie.
     */
    private File moveFileToPublicDownloadDir(File file) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File public_file = new UniqueFileNameGenerator(dir, mFilename).determineUniqueFile();
        Files.move(file, public_file);
        return public_file;
    }

    /**
     * Adds one MediaStore row for a picture or video that is already in public Downloads. A null
     * file returns without inserting anything.
     */
    private void insertToMediaStoreImage(File image_file) throws  IOException{

        if (image_file == null)
            return;

        String image_path = image_file.getAbsolutePath();
        String file_extension = FileUtil.getFileExtension(image_path);
        String image_name = image_file.getName();
        String image_mime_type = FileUtil.getMimeType(file_extension);
        long image_size = 0;
        long image_modify_time = 0;
        if(image_file.exists()){
            image_size = image_file.length();
            image_modify_time = image_file.lastModified();
        }
        // A missing file leaves size and time at 0. The time is then replaced with the current
        // clock.
        if (image_modify_time <= 0) {
            image_modify_time = System.currentTimeMillis();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, image_name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, image_name);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, image_modify_time);
        values.put(MediaStore.Images.Media.DATE_ADDED, image_modify_time);
        values.put(MediaStore.Images.Media.DATA, image_path);
        values.put(MediaStore.Images.Media.SIZE, image_size);
        values.put(MediaStore.Images.Media.MIME_TYPE, image_mime_type);

        // The same values go to the Images table for pictures and to the Video table for streaming
        // files. Any other file type is not inserted.
        if (FileUtil.isPicture(image_name)) {
            getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }else if(FileUtil.isStreaming(image_name)){
            getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    public @interface Option{}
}
