/*
 * A dialog for composing a post in one channel, with @-mention and hashtag autocomplete, emoji,
 * and attachments from the camera, video recorder, photo picker or file chooser. Text is sent by
 * `done` through the presenter while a cancellable progress dialog is shown; `createSuccess` and
 * `showError` close that dialog. Picked media arrives through `onActivityResult` or
 * `onMediaSelected` and is handed to a child `UploadFragment`, whose `uploadSuccess` closes this
 * dialog. The emoji and photo panels are child fragments in `widget_container` on the child back
 * stack. `tryPopBackStack` is the shared way to close them and reset the toggles and mention
 * state. The presenter is attached in `onCreateView`, given the channel id in `onActivityCreated`,
 * and detached in `onDestroyView`.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.MediaDatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.mvpview.CreatePostMvpView;
import com.zalvono.dschat.ui.presenter.CreatePostPresenter;
import com.zalvono.dschat.util.ActivityUtil;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.NavigationController;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.util.TimeUtil;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class CreatePostFragment extends BaseDialogFragment implements
        CreatePostMvpView,
        UploadFragment.Callbacks,
        ImagePreviewFragment.Callbacks,
        EmojiPagerFragment.Callbacks,
        AutocompleteAdapter.CallBacks {

    private static final String TAG = CreatePostFragment.class.getSimpleName();

    /**
     * Request codes passed to `startActivityForResult` and switched on in `onActivityResult`; they
     * must stay distinct from each other.
     */
    public static final int REQUEST_CAMERA = 7600;
    public static final int REQUEST_RECORD = 7601;
    public static final int REQUEST_FILE = 7602;
    public static final int REQUEST_FILE_VIDEO = 7603;

    @Inject
    CreatePostPresenter mPresenter;
    @Inject
    AutocompleteAdapter mAutocompleteAdapter;
    @Inject
    AccountManager mAccountManager;
    @Inject
    PreferencesHelper mPreferencesHelper;
    @Inject
    ApiManager mApiManager;
    @Inject
    MediaDatabaseHelper mMediaDatabaseHelper;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.message)
    MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.keyboard)
    KeyboardImageView mMentionView;
    @Bind(R.id.sticker)
    ToggleImageView mStickerView;
    @Bind(R.id.photo)
    ToggleImageView mPhotoView;

    /**
     * Read from the arguments in `onCreate`; stays 0 when no arguments were set. It is used for
     * presenter init, posts and uploads.
     */
    private int mChannelId;

    /**
     * Set only while `tryPopBackStack` is inside its pop branch, so a nested call during that
     * stretch returns false instead of popping twice.
     */
    private boolean mIsPoppingBackStack;
    /**
     * File Uri of the camera's temp image. `onActivityResult` reads the camera result from here
     * rather than from the returned intent, so the field is saved and restored across recreation.
     */
    private Uri mCameraFileUri;
    private ProgressDialog mProgressDialog;
    /**
     * Set through `showIsChannelEncrypted`; when true, `done` sends the text without formatting.
     */
    private boolean mIsChannelEncrypted;

    public CreatePostFragment() {}

    /**
     * The channel id is stored under the "channelId" key, which `onCreate` reads back.
     */
    public static CreatePostFragment newInstance(int channelId) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a camera result arriving after the fragment is recreated can still find
        // its file.
        outState.putParcelable("cameraFileUri", mCameraFileUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mChannelId = bundle.getInt("channelId");
        }

        if (savedInstanceState != null) {
            mCameraFileUri = savedInstanceState.getParcelable("cameraFileUri");
        }

        // Injection runs here, before `onCreateView` uses `mPresenter`, `mAutocompleteAdapter` and
        // the other injected fields.
        getFragmentComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_post, container, false);
        // Binding must come before any use of the bound fields below. It also registers the text
        // watcher that drives `afterFilterChanged`.
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A synthetic back-key down/up pair on the root view makes the navigation icon
                // follow the same back handling as the hardware key, including closing an open
                // panel first.
                View rootView = view.getRootView();

                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_create_post);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the done item acts, but `true` is returned for every item, so all menu
                // clicks are treated as handled.
                if (menuItem.getItemId() == R.id.done) {
                    done();
                }

                return true;
            }
        });

        // The progress dialog can be cancelled with back but not by touching outside. Cancelling
        // it tells the presenter to cancel the task named "createPost".
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("createPost");
            }
        });

        mAutocompleteAdapter.setCallBacks(this);
        // The drop-down shows mention and hashtag suggestions, is sized to its content and is
        // anchored to the `chipBorder` view rather than to the text field.
        mMessageView.setAdapter(mAutocompleteAdapter);
        mMessageView.setDropDownHeight(ListPopupWindow.WRAP_CONTENT);
        mMessageView.setDropDownAnchor(R.id.chipBorder);

        mMessageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only `User` suggestions are turned into a mention span; any other item skips
                // span creation here.
                Object item = adapterView.getItemAtPosition(position);
                if (!(item instanceof User)) {
                    return;
                }

                MentionUtil.createUserImageSpanInTextView(getContext(), (User) item, mMessageView);

                // The mention indicator is reset 100 ms after the span is created rather than at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMentionView.toStateNone();
                    }
                }, 100);
            }
        });
        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));
        // The space tokenizer makes autocomplete apply to the space-separated word under the
        // cursor.
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());
        mMessageView.setOnBackKeyPressListener(new MsgMultiAutoCompleteTextView.OnBackKeyPressListener() {
            @Override
            public void onBackKeyPress() {
                mMentionView.toStateNone();
            }
        });

        // Requesting focus here can reach `onMessageFocusChange`, which closes any panel and
        // resets the mention indicator.
        mMessageView.requestFocus();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter is initialised only after the activity exists and the view is attached, so
        // its callbacks find live views.
        mPresenter.init(mChannelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // `hideKeyboard` touches `mMessageView` and `mMentionView`, so it has to run before
        // `ButterKnife.unbind` nulls them.
        hideKeyboard();

        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Uri returnUri = null;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // For the camera, the photo lives at the Uri chosen before launch, so it is read
                // from the saved field. The record and file requests take the Uri from the
                // returned intent. Unknown codes leave it null, so no upload starts.
                returnUri = mCameraFileUri;
                break;
            case REQUEST_RECORD:
            case REQUEST_FILE:
            case REQUEST_FILE_VIDEO:
                returnUri = data.getData();
                break;
        }

        Log.d(TAG, "uri: " + returnUri);

        if (returnUri != null) {
            // The upload runs in a child fragment added without a container and tagged with its
            // class name. `commitAllowingStateLoss` lets the commit proceed even if state has
            // already been saved, which can happen when a result is delivered.
            UploadFragment fragment = UploadFragment.newInstance(mChannelId, returnUri, true);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(fragment, UploadFragment.class.getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back first closes an open child panel. Only when nothing was popped does the dialog's
        // default back handling run.
        final Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (!tryPopBackStack()) {
                    super.onBackPressed();
                }
            }
        };

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // SOFT_INPUT_ADJUST_RESIZE must set via setSoftInputMode.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return dialog;
    }

    @OnClick(R.id.keyboard)
    public void onKeyboardClick() {
        // The three states of the indicator branch differently. In state 0 it closes any panel and
        // resets. In state 1 it resets and clears the suggestion results. In state 2 it closes any
        // panel, appends mention text to the field and enters mention state. Every branch,
        // including unknown states, ends by showing the keyboard.
        switch (mMentionView.getState()) {
            case 0:
                tryPopBackStack();

                mMentionView.toStateNone();
                break;
            case 1:
                mMentionView.toStateNone();
                mAutocompleteAdapter.clearResult();
                break;
            case 2:
                tryPopBackStack();

                MentionUtil.appendMentionText(mMessageView);
                mMentionView.toStateMention();
                break;
            default:
                break;
        }

        KeyboardUtil.showKeyboard(mMessageView);
    }

    @Override
    public void getAutoCompleteUserCount(int size) {
        if (size == 0) {
            mMentionView.toStateNone();
        } else {
            mMentionView.toStateMention();
        }
    }

    @OnClick(R.id.sticker)
    public void onShowEmoji() {
        // When the toggle is checked, the keyboard is hidden and any open panel closed before the
        // emoji panel opens. When it is unchecked, only the open panel is closed.
        if (mStickerView.isChecked()) {
            hideKeyboard();

            tryPopBackStack();
            showEmoji();
        } else {
            tryPopBackStack();
        }
    }

    @Override
    public void showSticker() {
    }

    @Override
    public void showEmpty() {
    }

    /**
     * The emoji panel is added with a back-stack entry, which is what lets `tryPopBackStack` and
     * the back key remove it.
     */
    public void showEmoji() {
        FragmentManager fragmentManager = getChildFragmentManager();
        mMentionView.toStateNone();

        ActivityUtil.replaceFragmentWithBackStackAndAnimation(
                fragmentManager, EmojiPagerFragment.newInstance(), R.id.widget_container, EmojiPagerFragment.TAG);
    }

    @OnClick(R.id.photo)
    public void onShowPhotoSelect() {
        // When the toggle is unchecked, the method just closes the panel and returns, so the
        // storage permission is checked only when opening.
        if (mPhotoView.isChecked()) {
            hideKeyboard();
            tryPopBackStack();
            mMentionView.toStateNone();
        } else {
            tryPopBackStack();
            return;
        }

        String permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Storage read permission is checked through Dexter. A grant opens the image picker in the
        // panel container on the back stack. A denial unchecks the toggle and shows an error. A
        // rationale request continues straight to the system prompt.
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                NavigationController.replaceFragmentToActivityWithBackStack(
                        getChildFragmentManager(), ImagePreviewFragment.newInstance(true), R.id.widget_container, true, true);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                mPhotoView.setChecked(false);

                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_no_external_read_perm)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, permissionName);
    }

    @Override
    public void deleteEmoji() {
        // A single DEL key-down is sent to the message field, so the field removes text before the
        // cursor as a backspace press would.
        mMessageView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @OnClick(R.id.message)
    public void onClickMessage() {
        tryPopBackStack();
        mMentionView.toStateNone();
    }

    @OnFocusChange(R.id.message)
    public void onMessageFocusChange(boolean hasFocus) {
        if (hasFocus) {
            tryPopBackStack();
            mMentionView.toStateNone();
        }
    }

    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        // The null check matters because the text watcher is registered in `ButterKnife.bind`
        // before the menu is inflated. The done item is enabled only while the field holds at
        // least one character.
        MenuItem doneMenuItem = mToolbar.getMenu().findItem(R.id.done);
        if (doneMenuItem != null) {
            doneMenuItem.setEnabled(editable.length() > 0);
        }
    }

    @OnClick(R.id.camera)
    void launchCamera() {
        hideKeyboard();
        tryPopBackStack();

        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no app can handle image capture, the method returns without any message.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            return;
        }

        // Create the File where the photo should go
        File tempImageFile = null;
        try {
            // The temp file is named "JPEG_" plus a timestamp, followed by `createTempFile`'s own
            // unique suffix and ".jpg", in the external cache dir. A failure shows the exception
            // message and aborts the launch.
            String timeStamp = new SimpleDateFormat(TimeUtil.getBestDateTimePattern(), Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            tempImageFile = File.createTempFile(imageFileName, ".jpg", getContext().getExternalCacheDir());
        } catch (IOException ex) {
            // Error occurred while creating the File
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error)
                    .setMessage(ex.getMessage())
                    .show();
            return;
        }

        // Two Uris are kept for the same file. The plain file Uri is stored for
        // `onActivityResult`. The `FileProvider` content Uri, granted read/write, is what the
        // camera app writes to.
        mCameraFileUri = Uri.fromFile(tempImageFile);
        Uri photoUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", tempImageFile);
        PackageUtil.addReadWriteUriPermission(getContext(), photoUri, intent);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        String permissionName = Manifest.permission.CAMERA;
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                String message = String.format(
                        getString(R.string.str_error_no_camera_permission),
                        getString(R.string.app_name));

                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, permissionName);
    }

    @OnClick(R.id.record)
    void launchRecord() {
        hideKeyboard();
        tryPopBackStack();

        final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 asks the recorder for high quality. No output Uri is given, so the recording's
        // Uri comes back in the result intent.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            return;
        }

        String permissionName = Manifest.permission.CAMERA;
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivityForResult(intent, REQUEST_RECORD);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                String message = String.format(
                        getString(R.string.str_error_no_camera_permission),
                        getString(R.string.app_name));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }, permissionName);
    }

    @OnClick(R.id.video)
    void launchVideo() {
        hideKeyboard();
        tryPopBackStack();

        // `CATEGORY_OPENABLE` limits the picker to content that can be opened as a stream; the
        // MIME type restricts it to video.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");

        startActivityForResult(intent, REQUEST_FILE_VIDEO);
    }

    @OnClick(R.id.file)
    void launchFile() {
        hideKeyboard();
        tryPopBackStack();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        startActivityForResult(intent, REQUEST_FILE);
    }

    @Override
    public void showUsers(List<User> users) {
        // A null list is ignored, so the adapter keeps its previous users; `showHashtags` does the
        // same for tags.
        if (users != null) {
            mAutocompleteAdapter.setUsers(users);
        }
    }

    @Override
    public void showHashtags(List<String> tags) {
        if (tags != null) {
            mAutocompleteAdapter.setHashtags(tags);
        }
    }

    @Override
    public void showIsChannelEncrypted(Boolean encrypted) {
        mIsChannelEncrypted = encrypted;
    }

    @Override
    public void createSticker(Sticker sticker) {
        // Stickers are written as ":name:". An emoji is inserted into the text being typed, while
        // any other sticker is posted at once as its own "sticker" post with the progress dialog
        // shown.
        String stickerText = ":" + sticker.name() + ":";

        if (sticker.isEmoji()) {
            Spannable stickerEmoji = ChatUtil.insertEmojiInEditText(sticker, mMessageView);
            ChatUtil.showEmojiInTextView(stickerEmoji, mMessageView, mAccountManager, this);
        } else {
            // Create sticker
            mPresenter.createPost(mChannelId, stickerText, "sticker");
            mProgressDialog.show();
        }
    }

    @Override
    public void createSuccess() {
        // The progress dialog is hidden before the whole composer dialog is dismissed.
        // `uploadSuccess` reuses this path, so a finished upload also closes the composer.
        mProgressDialog.hide();

        dismiss();
    }

    @Override
    public void uploadSuccess() {
        createSuccess();
    }

    @Override
    public void showError(Throwable throwable) {
        mProgressDialog.hide();

        ErrorUtil.showError(getContext(), throwable);
    }

    @Override
    public void onMediaSelected(ArrayList<Uri> imageUris) {
        // An empty selection does nothing. Otherwise only the first Uri is uploaded, and then the
        // picker panel is closed.
        if (imageUris.size() == 0) {
            return;
        }

        UploadFragment fragment = UploadFragment.newInstance(
                mChannelId, imageUris.get(0), true);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(fragment, UploadFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();

        tryPopBackStack();
    }

    private boolean tryPopBackStack() {
        if (mIsPoppingBackStack) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManager();

        Log.e(TAG, "tryPopBackStack(): " + fragmentManager.getBackStackEntryCount());

        // The pop happens only when the child back stack has an entry. The toggle matching the
        // panel currently in the container is unchecked first, so it agrees with the panel's
        // removal.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            mIsPoppingBackStack = true;

            Fragment fragment = fragmentManager.findFragmentById(R.id.widget_container);
            if (fragment instanceof EmojiPagerFragment) {
                mStickerView.setChecked(false);
            } else if (fragment instanceof ImagePreviewFragment) {
                mPhotoView.setChecked(false);
            }
            mMentionView.toStateNone();

            // `popBackStack` only schedules the pop, so the guard flag is cleared right after
            // scheduling; it covers just this synchronous stretch.
            fragmentManager.popBackStack();
            mIsPoppingBackStack = false;
            return true;
        } else {
            return false;
        }
    }

    private void done() {
        // An empty message sends nothing. This matches the done item being disabled while the
        // field is empty.
        String message = mMessageView.getText().toString();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Formatting is kept only when the post API's max version is at least 4 and the channel is
        // not encrypted. For example, version 3, or version 5 in an encrypted channel, sends plain
        // text.
        boolean isFormatSupported = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4;
        isFormatSupported &= !mIsChannelEncrypted;

        Spannable text = ChatUtil.getMessageInEditText(mMessageView, isFormatSupported);
        mPresenter.createPost(mChannelId, text.toString(), "normal");
        mProgressDialog.show();
    }

    /**
     * Focus is cleared as well as the keyboard hidden, so tapping the field later regains focus
     * and runs `onMessageFocusChange`.
     */
    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getView());
        mMessageView.clearFocus();
        mMentionView.toStateNone();
    }
}
