/*
 * Lets the user review one picked file, add a description with user and hashtag autocompletion,
 * preview the file, and send it to a channel or thread. Arguments fix the channel, thread and URI.
 * onCreateView binds the views, attaches the presenter and reads the file's name, size and MIME
 * type off the main thread to fill the header. Presenter callbacks fill the autocomplete adapter
 * and the encryption flag, and serve previews behind a spinner dialog. Done hands the URI and text
 * to a child UploadProgressFragment. Its uploadFinish callback reaches this fragment, which then
 * notifies its own parent and closes.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.mvpview.UploadMvpView;
import com.zalvono.dschat.ui.presenter.UploadPresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileIconMap;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.sylib.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UploadFragment extends BaseDialogFragment implements UploadMvpView, UploadProgressFragment.Callbacks {

    private static final String TAG = UploadFragment.class.getSimpleName();

    @Inject
    UploadPresenter mPresenter;

    @Inject
    AutocompleteAdapter mAutocompleteAdapter;
    @Inject
    PreferencesHelper mPreferencesHelper;
    @Inject
    AccountManager mAccountManager;
    @Inject
    ApiManager mApiManager;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.type)
    ImageView mTypeView;
    @Bind(R.id.name)
    TextView mNameView;
    @Bind(R.id.size)
    TextView mSizeView;
    @Bind(R.id.desc)
    MsgMultiAutoCompleteTextView mDescView;

    /**
     * These are read from the arguments in onCreate. A key that the chosen newInstance overload
     * did not store falls back to 0 or false.
     */
    private int mChannelId;
    private long mThreadId;
    private Uri mUri;
    private boolean mIsThread;

    private ProgressDialog mProgressDialog;

    /**
     * Set through showIsChannelEncrypted. When it is true, done builds the description without
     * mention support.
     */
    private boolean mIsChannelEncrypted;

    /**
     * Set only when the parent fragment implements Callbacks; otherwise finishing an upload just
     * dismisses this dialog.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void uploadSuccess();
    }

    /**
     * Holds the result of the background lookup: a MIME type that may be null, a display name that
     * is empty when unknown, and a size in bytes, where 0 means unknown or hidden.
     */
    private class FileData {
        String type;
        @NonNull String filename = "";
        long size = 0;
        FileData(String type, @NonNull String filename, long size) {
            this.type = type;
            this.filename = filename;
            this.size = size;
        }
    }

    /**
     * Stores no threadId or isThread, so onCreate reads them as 0 and false.
     */
    public static UploadFragment newInstance(int channelId, Uri uri) {
        UploadFragment fragment = new UploadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putParcelable("uri", uri);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores no threadId, so onCreate reads it as 0.
     */
    public static UploadFragment newInstance(int channelId, Uri uri, boolean isThread) {
        UploadFragment fragment = new UploadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putParcelable("uri", uri);
        bundle.putBoolean("isThread", isThread);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores no isThread, so onCreate reads it as false.
     */
    public static UploadFragment newInstance(int channelId, long threadId, Uri uri) {
        UploadFragment fragment = new UploadFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("channelId", channelId);
        bundle.putParcelable("uri", uri);
        bundle.putLong("threadId", threadId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Callbacks come from the parent fragment, not the activity. A parent that does not
        // implement Callbacks leaves mCallbacks null.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof Callbacks) {
            mCallbacks = (Callbacks) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
            mUri = bundle.getParcelable("uri");
            mThreadId = bundle.getLong("threadId");
            mIsThread = bundle.getBoolean("isThread", false);
        }

        // Injection follows the argument read and comes before onCreateView, which uses the
        // injected presenter, adapter and preferences.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upload, container, false);

        ButterKnife.bind(this, view);

        // Attached here and detached in onDestroyView, so the presenter link matches the lifetime
        // of the bound views.
        mPresenter.attachView(this);

        // Init UI
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulate a back key press
                View focusView = v.getRootView();
                // Sending a back key down/up pair through the root view makes the navigation icon
                // close the dialog the same way a hardware back press would.
                focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                focusView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_upload);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.done) {
                    done();
                }
                // Every item click is reported as handled, not only done.
                return true;
            }
        });

        // The lookup may query a content provider, so it runs on an IO thread. Its result is
        // delivered on the main thread, where it updates the views.
        Observable
                .just(view)
                .map(new Func1<View, FileData>() {
                    @Override
                    public FileData call(View view) {
                        final ContentResolver contentResolver = getContext().getContentResolver();
                        String filename = "";
                        long size = 0;
                        String type = null;
                        String scheme = mUri.getScheme();
                        // True when the image quality preference is "standard". It is used below
                        // to hide the size of images.
                        boolean fileOriginal = "standard".equals(mPreferencesHelper.imageUploadQuality());
                        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            String extension = MimeTypeMap.getFileExtensionFromUrl(
                                    mUri.toString()).toLowerCase();

                            type = FileUtil.getMimeType(extension);

                            File file = new File(mUri.getPath());
                            filename = file.getName();
                            size = file.length();
                        } else {
                            // Other schemes ask the content resolver for the type and read display
                            // name and size from the first row. A null cursor or an empty result
                            // leaves the filename empty and the size 0.
                            type = contentResolver.getType(mUri);

                            String[] queryFields = new String[]{
                                    MediaStore.MediaColumns.DISPLAY_NAME,
                                    MediaStore.MediaColumns.SIZE,
                            };

                            Cursor c = contentResolver.query(mUri, queryFields, null, null, null);
                            if (c != null) {
                                if (c.moveToFirst()) {
                                    filename = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                                    size = c.getLong(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                                }
                                c.close();
                            }
                        }

                        // Size is hidden for images uploaded at standard quality
                        if (fileOriginal && type != null && type.startsWith("image")) {
                            size = 0;
                        }
                        return new FileData(type, filename, size);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<FileData>() {
                    @Override
                    public void call(FileData data) {
                        // Images get a thumbnail loaded from the URI itself. Other types get an
                        // icon chosen by the extension mapped from the MIME type, or by the
                        // filename when no extension is found.
                        if (data.type != null && data.type.startsWith("image")) {
                            Glide.with(UploadFragment.this).fromUri().load(mUri).into(mTypeView);
                        } else {
                            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(data.type);
                            int id = (ext != null) ? FileIconMap.getResIdByExt(ext) : FileIconMap.getResIdByName(data.filename);
                            mTypeView.setImageResource(id);
                        }
                        mNameView.setText(data.filename);
                        // A size of 0, whether unknown or hidden for standard-quality images,
                        // removes the size line instead of showing zero bytes.
                        if (data.size > 0) {
                            mSizeView.setText(FileUtils.byteCountToDisplaySize(data.size, 3));
                        } else {
                            mSizeView.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    // A failed lookup is dropped, leaving the header as inflated.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

        mDescView.setAdapter(mAutocompleteAdapter);
        // Picking a user suggestion turns it into an inline mention span. Items that are not User
        // objects are ignored by this listener.
        mDescView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object user = adapterView.getItemAtPosition(i);

                if (!(user instanceof User)) return;

                MentionUtil.createUserImageSpanInTextView(getContext(), (User) user, mDescView);
            }
        });
        mDescView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mDescView));
        mDescView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());

        // init ProgressDialog
        mProgressDialog = new ProgressDialog(getContext());
        // Back can cancel the spinner, which cancels the preview request, but touching outside
        // cannot.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPresenter.cancel("preview");
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups start once the activity exists. showUsers and showHashtags below put their
        // results into the autocomplete adapter.
        mPresenter.queryMembers(mChannelId);
        mPresenter.queryHashtags(mChannelId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching, unbinding and dismissing the spinner together end everything tied to the
        // view, so no view or dialog outlives it.
        mPresenter.detachView();

        ButterKnife.unbind(this);

        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain dialog with this fragment's theme whose window resizes for the soft keyboard, so
        // the description field stays visible while typing.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showUsers(List<User> candidates) {
        // Null lists are ignored, keeping whatever suggestions the adapter already holds.
        if (candidates != null) {
            mAutocompleteAdapter.setUsers(candidates);
        }
    }

    @Override
    public void showHashtags(List<String> tagList) {
        if (tagList != null) {
            mAutocompleteAdapter.setHashtags(tagList);
        }
    }

    @Override
    public void showIsChannelEncrypted(Boolean isEncrypted) {
        mIsChannelEncrypted = isEncrypted;
    }

    @Override
    public void uploadSuccess() {
    }

    @Override
    public void uploadCancel() {
    }

    /**
     * Called by the child UploadProgressFragment when uploading ends. It notifies this fragment's
     * parent through uploadSuccess, then closes this dialog.
     */
    @Override
    public void uploadFinish() {
        if (mCallbacks != null) {
            mCallbacks.uploadSuccess();
        }
        dismiss();
    }

    @Override
    public void previewSuccess(File file) {
        // The spinner shown by onTypeClicked is hidden before the fetched preview file is opened.
        mProgressDialog.hide();
        open(file);
    }

    @Override
    public void showError(Throwable error) {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), error);
    }

    @OnClick(R.id.type)
    public void onTypeClicked() {
        if (mUri != null) {
            mPresenter.preview(getContext(), mUri);
        }
        mProgressDialog.show();
    }

    private void done() {
        // Sending needs a URI and a non-empty connection id. Without either, nothing is started.
        if (mUri == null) return;

        String connId = mAccountManager.getConnId();
        if (TextUtils.isEmpty(connId)) {
            Log.e(TAG, "connId is empty");
            return;
        }

        // Mentions are encoded into the message only when the post API reports a max version of at
        // least 4 and the channel is not encrypted.
        boolean isMentionSupported = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4
                && !mIsChannelEncrypted;

        String comment = ChatUtil.getMessageInEditText(mDescView, isMentionSupported).toString();

        // The progress fragment takes a list, so the single URI is wrapped in one.
        ArrayList<Uri> uriList = new ArrayList<>();
        uriList.add(mUri);

        // Shown with the child fragment manager, so the progress fragment's getParentFragment is
        // this fragment and its callbacks land here.
        UploadProgressFragment.newInstance(mChannelId, mThreadId, mIsThread, comment, uriList)
                .show(getChildFragmentManager(), UploadProgressFragment.class.getSimpleName());
    }


    private void open(File file) {
        // Exposes the preview file through the app's FileProvider authority and grants read and
        // write access to the receiving app.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        PackageUtil.addReadWriteUriPermission(getContext(), uri, intent);

        // The MIME type is guessed from the lowercased extension. The view intent starts only when
        // some activity can handle it; otherwise the user is asked to pick a type.
        String ext = FileUtil.getFileExtension(file.getName()).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        boolean resolved = false;
        if (mime != null) {
            intent.setDataAndType(uri, mime);
            resolved = !getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        }
        if (resolved) {
            getContext().startActivity(intent);
        } else {
            FileUtil.showMimeTypeDialog(getContext(), uri);
        }
    }
}
