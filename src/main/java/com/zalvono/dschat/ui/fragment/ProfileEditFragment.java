/*
 * Shows the profile of one user in a dialog and lets the user edit the nickname, email,
 * description and avatar photo. onCreate reads the user id, injects the presenter and restores
 * saved state, then onCreateView binds the views and asks the presenter to load the user, which
 * comes back through showUser. Each text change and each photo change re-runs hideSaveIfNecessary,
 * which compares the fields with the original server values to enable or disable Save. A photo
 * goes from the option dialog to the camera or the picker, then to a square crop, and finally into
 * mAvatarUri. save hands everything to the presenter and shows a progress dialog; on success the
 * dialog closes and the parent fragment is told through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.soundcloud.android.crop.Crop;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ProfileEditMvpView;
import com.zalvono.dschat.ui.presenter.ProfileEditPresenter;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.DexterUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.PackageUtil;
import com.zalvono.dschat.util.PixelUtil;
import com.zalvono.dschat.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class ProfileEditFragment extends BaseDialogFragment implements ProfileEditMvpView {

    private static final String TAG = ProfileEditFragment.class.getSimpleName();

    /**
     * These are keys for the saved-instance bundle, used by onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String ARG_AVATAR_URI = "avatarUri";
    private static final String ARG_AVATAR_VERSION = "avatarVersion";
    private static final String ARG_DELETE_PHOTO = "deletePhoto";
    private static final String ARG_PHOTO_CHANGE = "photoChange";
    private static final String ARG_CAMERA_OUTPUT_URI = "cameraOutputUri";
    private static final String ARG_NICKNAME = "nickname";
    private static final String ARG_EMAIL = "email";
    private static final String ARG_DESCRIPTION = "description";

    /**
     * This is the request code for the camera intent; onActivityResult tells it apart from the
     * Crop library's pick and crop codes.
     */
    public static final int REQUEST_CAMERA = 7600;

    /**
     * The id is stored under "userId", the same key onCreate reads, and is later passed to the
     * presenter's loadUser.
     */
    public static ProfileEditFragment newInstance(int userId) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putInt("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    ProfileEditPresenter mPresenter;
    @Inject
    AccountManager mAccountManager;

    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.avatar)
    ImageView mAvatarView;
    @Bind(R.id.nickname_input_Layout)
    TextInputLayout mNicknameInputLayout;
    @Bind(R.id.nickname)
    TextView mNicknameText;
    @Bind(R.id.email_input_Layout)
    TextInputLayout mEmailInputLayout;
    @Bind(R.id.email)
    EditText mEmailText;
    @Bind(R.id.description)
    TextView mDescriptionText;

    private ProgressDialog mProgressDialog;

    /**
     * This is set only when the parent fragment implements Callbacks, and stays null otherwise, so
     * dismissal is then not reported.
     */
    private Callbacks mCallbacks;

    /**
     * This is the file URI the camera writes its photo to. It is saved in state so beginCrop can
     * still find the photo if the fragment is recreated while the camera app is open.
     */
    private Uri mCameraOutputUri;
    /**
     * This is the cropped local image waiting to be uploaded; null means no new photo has been
     * chosen, or it was removed.
     */
    private Uri mAvatarUri;
    /**
     * A value of 0 is treated as "the server has no avatar" by showUser, showOption and the remove
     * action.
     */
    private long mAvatarVersion;
    private boolean mDeletePhoto;
    /**
     * This is true when the photo differs from the server's, and it counts as a change that
     * enables Save.
     */
    private boolean mPhotoChange;
    /**
     * These three originals are set in showUser before the fields are filled. The watchers that
     * fire from setText therefore already have values to compare against in hideSaveIfNecessary.
     */
    private String mOriginalNickName;
    private String mOriginalEmail;
    private String mOriginalDescription;

    private int mUserId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parentFragment = getParentFragment();
        // The instanceof test alone would already be false for null.
        if (parentFragment != null && parentFragment instanceof Callbacks) {
            mCallbacks = (Callbacks) parentFragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle args = getArguments();
        if (args != null) {
            mUserId = args.getInt("userId");
        }

        // Injection must come before onCreateView, which uses mPresenter.
        getFragmentComponent().inject(this);

        if (savedInstanceState != null) {
            mAvatarUri = savedInstanceState.getParcelable(ARG_AVATAR_URI);
            mAvatarVersion = savedInstanceState.getLong(ARG_AVATAR_VERSION);
            mDeletePhoto = savedInstanceState.getBoolean(ARG_DELETE_PHOTO);
            mPhotoChange = savedInstanceState.getBoolean(ARG_PHOTO_CHANGE);
            mCameraOutputUri = savedInstanceState.getParcelable(ARG_CAMERA_OUTPUT_URI);
            mOriginalNickName = savedInstanceState.getString(ARG_NICKNAME);
            mOriginalEmail = savedInstanceState.getString(ARG_EMAIL);
            mOriginalDescription = savedInstanceState.getString(ARG_DESCRIPTION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        // The views are bound before the presenter is attached, so any presenter callback finds
        // its fields set.
        ButterKnife.bind(this, view);

        mPresenter.attachView(this);

        // The navigation button fakes a back press by sending a down and an up BACK key event to
        // the root view, so it is handled like the system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = v.getRootView();
                KeyEvent ev1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                KeyEvent ev2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                view.dispatchKeyEvent(ev1);
                view.dispatchKeyEvent(ev2);
            }
        });
        mToolbar.inflateMenu(R.menu.menu_profile_edit);

        // Save starts disabled and is enabled only through hideSaveIfNecessary.
        MenuItem saveItem = mToolbar.getMenu().findItem(R.id.save);
        if (saveItem != null) {
            saveItem.setEnabled(false);
        }

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.save) {
                    save();
                }
                // Every menu click is reported as handled, even for items other than Save.
                return true;
            }
        });

        // Back can cancel the progress dialog but a touch outside cannot; cancelling asks the
        // presenter to drop the pending "setUser" request.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.uploading));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mPresenter != null) {
                    mPresenter.cancel("setUser");
                }
            }
        });

        // On a fresh start the user is loaded from the presenter. On recreation the text views
        // keep their own state, and only the local cropped image in mAvatarUri is shown again
        // without padding.
        if (savedInstanceState == null) {
            mPresenter.loadUser(mUserId);
        } else {
            mAvatarView.setImageURI(mAvatarUri);
            mAvatarView.setPadding(0, 0, 0, 0);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The presenter is detached before the views are unbound so it no longer calls into
        // cleared fields. The progress dialog is dismissed so its window does not outlive the
        // fragment's view.
        mPresenter.detachView();
        ButterKnife.unbind(this);

        mProgressDialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCallbacks != null) {
            mCallbacks.onDismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, except crop results, which handleCrop checks.
        if (resultCode != Activity.RESULT_OK && requestCode != Crop.REQUEST_CROP) return;

        // The camera result carries no URI of its own because the photo went to mCameraOutputUri,
        // while the picker returns the chosen image's URI in data.
        switch (requestCode) {
            case REQUEST_CAMERA:
                beginCrop(mCameraOutputUri);
                break;
            case Crop.REQUEST_PICK:
                Uri uri = data.getData();
                beginCrop(uri);
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The original server values and the photo state are stored here. The edited text is kept
        // by the views themselves.
        outState.putParcelable(ARG_AVATAR_URI, mAvatarUri);
        outState.putLong(ARG_AVATAR_VERSION, mAvatarVersion);
        outState.putBoolean(ARG_DELETE_PHOTO, mDeletePhoto);
        outState.putBoolean(ARG_PHOTO_CHANGE, mPhotoChange);
        outState.putParcelable(ARG_CAMERA_OUTPUT_URI, mCameraOutputUri);
        outState.putString(ARG_NICKNAME, mOriginalNickName);
        outState.putString(ARG_EMAIL, mOriginalEmail);
        outState.putString(ARG_DESCRIPTION, mOriginalDescription);

        super.onSaveInstanceState(outState);
    }

    @OnClick({R.id.avatar, R.id.camera})
    public void camera() {
        showOption();
    }

    /**
     * If the last character is a newline, one newline is removed from both the local copy and the
     * Editable. For example "bob\n" becomes "bob", and the edit calls this watcher again with the
     * shorter text.
     */
    @OnTextChanged(value = R.id.nickname, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterNicknameChanged(Editable s) {
        String text = s.toString();

        if (text.length() > 0 && text.charAt(s.length() - 1) == '\n') {
            text = text.substring(0, s.length() - 1);
            s.delete(s.length() - 1, s.length());
        }

        if (!ChatUtil.validNickname(text)) {
            mNicknameInputLayout.setError(getString(R.string.error_invalid_chars));
        } else {
            mNicknameInputLayout.setError(null);
        }

        hideSaveIfNecessary();
    }

    @OnTextChanged(value = R.id.email, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterEmailChanged(Editable s) {
        String text = s.toString();

        if (text.length() > 0 && text.charAt(s.length() - 1) == '\n') {
            text = text.substring(0, s.length() - 1);
            s.delete(s.length() - 1, s.length());
        }

        // An empty email is accepted; the error is shown only for text that is not empty and fails
        // validEmail.
        if (TextUtils.isEmpty(text) || ChatUtil.validEmail(text)) {
            mEmailInputLayout.setError(null);
        } else {
            mEmailInputLayout.setError(getString(R.string.error_bademail));
        }

        hideSaveIfNecessary();
    }

    @OnTextChanged(value = R.id.description, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterDescriptionChanged() {
        hideSaveIfNecessary();
    }

    @Override
    public void showUser(User user) {
        // The same dialog is reused for later uploads, so it is only hidden here and not
        // dismissed.
        mProgressDialog.hide();

        mAvatarVersion = user.avatarVersion();
        mOriginalNickName = user.nickname();
        mOriginalEmail = user.email();
        mOriginalDescription = user.description();

        // The server avatar is loaded only when the user has not chosen Remove and the server
        // version is not 0. The "L" argument is passed straight to the avatar model.
        if (!mDeletePhoto && (mAvatarVersion != 0)) {
            AvatarLoader.AvatarModel model = new AvatarLoader.AvatarModel(user, "L");
            Glide.with(this)
                    .using(new AvatarLoader(mAccountManager))
                    .load(model)
                    .placeholder(R.drawable.bg_no_profile)
                    .error(R.drawable.bg_no_profile)
                    .centerCrop()
                    .into(mAvatarView);

            // Padding is cleared because the no-photo look set by the remove action uses a 20dp
            // inset.
            mAvatarView.setPadding(0, 0, 0, 0);
        }

        String nickname = user.nickname();
        mNicknameText.setText(nickname);
        mEmailText.setText(user.email());
        mDescriptionText.setText(user.description());
    }

    @Override
    public void success() {
        dismiss();
    }

    @Override
    public void showEmpty() {
        mProgressDialog.hide();
    }

    @Override
    public void showError(Throwable e) {
        mProgressDialog.hide();
        ErrorUtil.showError(getContext(), e);
    }

    /**
     * Save is disabled for a bad email that is not empty, or for an invalid nickname. Otherwise it
     * is enabled only if a trimmed field differs from its original or the photo changed. For
     * example, original "amy" and typed "amy  " trim to equal strings, so without a photo change
     * Save stays disabled.
     */
    private void hideSaveIfNecessary() {
        MenuItem saveMenu = mToolbar.getMenu().findItem(R.id.save);

        String nickname = getTrimString(mNicknameText);
        String email = getTrimString(mEmailText);
        String description = getTrimString(mDescriptionText);

        if (!TextUtils.isEmpty(email) && !ChatUtil.validEmail(email)) {
            saveMenu.setEnabled(false);
        } else if (!ChatUtil.validNickname(nickname)) {
            saveMenu.setEnabled(false);
        } else {
            boolean saveEnable = !mOriginalNickName.equals(nickname)
                    || !mOriginalEmail.equals(email)
                    || !mOriginalDescription.equals(description)
                    || mPhotoChange;
            saveMenu.setEnabled(saveEnable);
        }
    }

    /**
     * The trim makes added leading or trailing spaces count as no change.
     */
    private String getTrimString(TextView textView) {
        return textView.getEditableText().toString().trim();
    }

    /**
     * save sends the untrimmed text, although the change check used trimmed text. Note that the
     * presenter's argument order puts description before email.
     */
    private void save() {
        String nickname = mNicknameText.getText().toString();
        String email = mEmailText.getText().toString();
        String description = mDescriptionText.getText().toString();
        File avatar = null;
        if (mAvatarUri != null) {
            // mAvatarUri comes from Uri.fromFile in beginCrop, so its path is a local cache file.
            avatar = new File(mAvatarUri.getPath());
        }

        mPresenter.setUser(nickname, description, email, avatar, mDeletePhoto);
        mProgressDialog.show();
    }

    /**
     * Opens a dialog with three choices: camera, gallery or remove. Each choice closes the dialog
     * after starting its action.
     */
    private void showOption() {
        View optionView = View.inflate(getContext(), R.layout.dialog_avatar, null);
        final AlertDialog ad = new AlertDialog.Builder(getContext())
                .setView(optionView)
                .create();
        ButterKnife.findById(optionView, R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
                ad.dismiss();
            }
        });
        ButterKnife.findById(optionView, R.id.photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.pickImage(v.getContext(), ProfileEditFragment.this);
                ad.dismiss();
            }
        });
        ButterKnife.findById(optionView, R.id.remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove drops any local crop, marks the server photo for deletion and shows the
                // placeholder with a 20dp inset.
                mAvatarUri = null;
                mDeletePhoto = true;
                mAvatarView.setImageResource(R.drawable.bg_no_profile);
                int padding = (int)PixelUtil.convertDpToPixel(20, getContext());
                mAvatarView.setPadding(padding, padding, padding, padding);
                ad.dismiss();
                // A change is recorded only if the server had an avatar. For example, with version
                // 0 and only an unsaved crop, removing it leaves mPhotoChange false, so Save
                // depends on the text fields alone.
                mPhotoChange = (mAvatarVersion != 0);
                hideSaveIfNecessary();
            }
        });
        int removeVisibility;
        // Remove is offered only when a local or a server avatar exists and deletion has not
        // already been chosen.
        if (mAvatarUri != null || mAvatarVersion != 0) {
            removeVisibility = View.VISIBLE;
        } else {
            removeVisibility = View.GONE;
        }
        if (mDeletePhoto) {
            removeVisibility = View.GONE;
        }
        ButterKnife.findById(optionView, R.id.remove).setVisibility(removeVisibility);
        ad.show();
    }

    /**
     * The crop writes to a new temp file in the app's internal cache. Its result returns through
     * onActivityResult with Crop.REQUEST_CROP, and if the file cannot be created the error is only
     * logged and no crop starts.
     */
    private void beginCrop(Uri source) {
        try {
            Uri destination = Uri.fromFile(File.createTempFile("avatar", ".tmp", getContext().getCacheDir()));
            Crop.of(source, destination).asSquare().start(getContext(), this);
        } catch (IOException e) {
            Log.e(TAG, "beginCrop() failed: ", e);
        }
    }

    /**
     * A successful crop replaces the avatar and cancels any pending deletion. A crop error shows
     * the library's message, and a cancel does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            mAvatarUri = Crop.getOutput(result);
            mDeletePhoto = false;
            mPhotoChange = true;
            mAvatarView.setImageURI(mAvatarUri);
            mAvatarView.setPadding(0, 0, 0, 0);
            hideSaveIfNecessary();
        } else if (resultCode == Crop.RESULT_ERROR) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.error)
                    .setMessage(Crop.getError(result).getMessage())
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        }
    }

    /**
     * Returns silently when no app can take pictures. Otherwise it creates a timestamped temp JPEG
     * in the external cache and launches the camera only after the CAMERA permission is granted.
     */
    private void launchCamera() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getContext().getPackageManager()) == null) return;
        File photo;
        try {
            String timeStamp = new SimpleDateFormat(TimeUtil.getBestDateTimePattern(),
                    Locale.getDefault()).format(new Date());
            String imageFileName = "JPEG_" + timeStamp + "_";
            photo = File.createTempFile(imageFileName, ".jpg", getContext().getExternalCacheDir());
        } catch (IOException e) {
            new AlertDialog.Builder(getContext()).setTitle(R.string.error)
                    .setMessage(e.getMessage())
                    .show();
            return;
        }

        // The file URI is kept for beginCrop, while the camera app gets a content URI with read
        // and write grants added to the intent.
        mCameraOutputUri = Uri.fromFile(photo);
        // The authority string must match a FileProvider declared for the app, or getUriForFile
        // throws.
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.zalvono.dschat.provider", photo);
        PackageUtil.addReadWriteUriPermission(getContext(), contentUri, intent);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        DexterUtil.checkPermission(new EmptyPermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                String message = String.format(getString(R.string.str_error_no_camera_permission), getString(R.string.app_name));
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .show();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                // No rationale is shown; the system permission request simply continues.
                token.continuePermissionRequest();
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * The parent fragment implements this to learn when the dialog is dismissed.
     */
    public interface Callbacks {
        void onDismiss();
    }
}
