/*
 * Turns a share intent (text, a single link, or one or more files) into a chat post in a chosen
 * channel. newInstance stores the intent, and onViewCreated parses it, first asking for storage
 * read permission when it carries streams. Parsing fills the thumbnail area, the message box or
 * the link-preview card, and collects file URIs in mUris. The toolbar's share item calls
 * createPost, which either asks the presenter to post text or asks it to check the link before
 * upload; the upload view callback then opens the upload progress dialog. Presenter errors pass
 * through showError into passphrase fragments or into password, OTP and certificate dialogs.
 * Confirming one of those dialogs re-enters login or createPost through ShareHandler, and success
 * is reported to the host through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.mvpview.ShareEditMvpView;
import com.zalvono.dschat.ui.presenter.ShareEditPresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileIconMap;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import javax.inject.Inject;

import org.opengraph.OpenGraph;

/**
 * Acts as the view for ShareEditPresenter and as the result receiver for the channel picker,
 * passphrase and upload progress fragments. It shows each of those as a child fragment, so their
 * callbacks land here.
 */
public class ShareEditFragment extends BaseFragment implements ShareEditMvpView,
        ShareChannelFragment.Callbacks,
        CreatePassphraseFragment.Callbacks,
        PassphraseFragment.Callbacks,
        UploadProgressFragment.Callbacks {
    private final static String TAG = ShareEditFragment.class.getSimpleName();

    /**
     * Request code that onRequestPermissionsResult matches to know the storage permission answer
     * is for this fragment.
     */
    private static final int PERM_READ_EXTERNAL_STORAGE = 1024;
    /**
     * Cap on files taken from one ACTION_SEND_MULTIPLE intent; any beyond it are dropped after a
     * warning dialog.
     */
    private static final int MAX_UPLOAD_COUNT = 50;

    //Views
    @Bind(com.zalvono.uiguideline.R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.thumb_layout)
    RelativeLayout mThumbLayout;
    @Bind(R.id.thumb)
    ImageView mThumbView;
    @Bind(R.id.thumb1)
    ImageView mThumb1View;
    @Bind(R.id.thumb2)
    ImageView mThumb2View;
    @Bind(R.id.thumb_desc)
    TextView mThumbDescView;
    @Bind(R.id.message)
    MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.og_layout)
    RelativeLayout mOGLayout;
    @Bind(R.id.og_image)
    ImageView mOGImageView;
    @Bind(R.id.og_title)
    TextView mOGTitleView;
    @Bind(R.id.og_url)
    TextView mOGUrlView;
    @Bind(R.id.channel)
    TextView mChannelView;

    @Inject
    ApiManager mApiManager;
    @Inject
    PreferencesHelper mPreferencesHelper;
    @Inject
    AutocompleteAdapter mAutocompleteAdapter;
    @Inject
    ShareEditPresenter mPresenter;

    /**
     * Host that is told about success or failure; it stays null when neither the parent fragment
     * nor the activity implements Callbacks.
     */
    private Callbacks mCallbacks;
    /**
     * Posts login and create requests from dialog button handlers back onto this fragment's
     * thread.
     */
    private ShareHandler mHandler;

    /**
     * Kept so handleIntent can run again after the permission result arrives.
     */
    private Intent mIntent;
    /**
     * Updated by showChannel and read by createPost, where an encrypted channel turns rich text
     * off.
     */
    private boolean mIsChannelEncrypted;

    private ProgressDialog mProgressDialog;

    /**
     * Accumulates the shared file URIs; when it is empty, createPost sends a text post instead of
     * uploading.
     */
    private ArrayList<Uri> mUris;

    /**
     * Puts the intent in the arguments bundle under "intent", so it survives fragment re-creation;
     * onCreate reads it back with the same key.
     */
    public static ShareEditFragment newInstance(Intent intent) {
        ShareEditFragment instance = new ShareEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is checked second, so when both the parent fragment and the activity
        // implement Callbacks, the parent wins.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance.
        mIntent = getArguments().getParcelable("intent");
        // Injection must run before any use of the presenter, preferences or adapter in the
        // lifecycle methods that follow.
        getFragmentComponent().inject(this);
        mUris = new ArrayList<>();
        // Handler() binds to the looper of the thread it is created on, so its messages run on the
        // UI thread.
        mHandler = new ShareHandler(this);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_share_edit, container, false);
        // The fields must be bound before attachView, because the presenter may call view methods
        // that touch them.
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);

        mToolbar.inflateMenu(R.menu.menu_share_edit);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send a Back key press to the root view
                View rootView = view.getRootView();
                // A full down/up pair makes the navigation icon behave exactly like the system
                // Back key for whatever handles it.
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the share item posts; returning true marks every menu click as consumed.
                if (item.getItemId() == R.id.share) {
                    createPost();
                }
                return true;
            }
        });

        mProgressDialog = new ProgressDialog(getContext());
        // Back-cancelling the dialog asks the presenter to cancel the work tagged "createPost",
        // while touches outside the dialog are ignored.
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

        // Set up autocomplete text view
        mMessageView.setAdapter(mAutocompleteAdapter);
        mMessageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object o = adapterView.getItemAtPosition(i);
                // Suggestion rows that are not users are ignored.
                if (!(o instanceof User)) return;
                User user = (User) o;
                // Replaces the typed mention with a span for the chosen user inside the message
                // box.
                MentionUtil.createUserImageSpanInTextView(getContext(), user, mMessageView);
            }
        });
        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an intent there is nothing to prefill.
        if (mIntent == null) return;

        // checkPermission returns false when read access is already granted. The intent is
        // therefore parsed now if it has no stream or if access exists; otherwise a permission
        // request is made and onRequestPermissionsResult parses it later.
        if (!mIntent.hasExtra(Intent.EXTRA_STREAM) || !checkPermission()) {
            handleIntent(mIntent);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts from the channel last used for sharing; the presenter loads that channel, or a
        // default one, and begins observing its members.
        int channelId = mPreferencesHelper.getLastSharedChannelId();
        mPresenter.queryChannelOrDefault(channelId);
        mPresenter.observeMembers(channelId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before unbinding, so it cannot push results into fields that
        // are about to be nulled.
        mPresenter.detachView();
        ButterKnife.unbind(this);

        // Dismissing here keeps the dialog's window from outliving the view.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.choose_channel)
    public void onClickChooseChannel() {
        // The picker's choice comes back through onSelectChannel.
        ShareChannelFragment.newInstance(mPreferencesHelper.getLastSharedChannelId())
                .show(getChildFragmentManager(),
                        ShareChannelFragment.class.getSimpleName());
    }

    @Override
    public void showChannel(Channel channel) {
        mChannelView.setText(channel.displayName());
        // The encrypted flag is cached for the rich-text decision in createPost.
        mIsChannelEncrypted = channel.encrypted();
    }

    @Override
    public void showAllUsers(List<User> users) {
        // A null list leaves the adapter's previous users in place.
        if (users != null) {
            mAutocompleteAdapter.setUsers(users);
        }
    }

    @Override
    public void showOpenGraph(OpenGraph og) {
        String title = og.getContent("title");
        String url = og.getOriginalUrl();
        String image = og.getContent("image");

        // Each Open Graph value overwrites the placeholders set by handleText only when it is
        // non-empty; with no title, for example, the intent subject stays as the title.
        if (!TextUtils.isEmpty(title))
            mOGTitleView.setText(title);
        if (!TextUtils.isEmpty(url))
            mOGUrlView.setText(url);
        if (!TextUtils.isEmpty(image))
            Glide.with(this).load(Uri.parse(image)).into(mOGImageView);
    }

    @Override
    public void uploadCancel() {
    }

    @Override
    public void uploadSuccess() {
    }

    @Override
    public void uploadFinish() {
        // Upload completion is the only upload event reported to the host; cancel and success do
        // nothing.
        if (mCallbacks != null) mCallbacks.onSuccess();
    }

    @Override
    public void createPostSuccess() {
        // hide rather than dismiss, so the same dialog instance can be shown again by later calls.
        mProgressDialog.hide();
        if (mCallbacks != null) mCallbacks.onSuccess();
    }

    @Override
    public void loginSuccess() {
        mProgressDialog.hide();
        // After a successful re-login, the post is attempted again with the current message and
        // URIs.
        createPost();
    }

    @Override
    public void showError(Throwable e) {
        // The progress dialog is hidden for every error before deciding how to react.
        mProgressDialog.hide();
        if (e instanceof NoKeyPairException) {
            // No key pair
            SyKeyPair keyPair = ((NoKeyPairException) e).keyPair();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // With no public key, a passphrase is created; otherwise the existing one is
            // requested. Either success callback calls createPost again.
            if (SyKeyPair.noPublicKey(keyPair)) {
                transaction.add(CreatePassphraseFragment.newInstance(),
                        CreatePassphraseFragment.class.getSimpleName());
            } else {
                transaction.add(PassphraseFragment.newInstance(),
                        PassphraseFragment.class.getSimpleName());
            }
            // Allowing state loss lets the passphrase fragment be added even if the error arrives
            // after the state has been saved.
            transaction.commitAllowingStateLoss();
        } else if (!handleException(e)) {
            ErrorUtil.showError(getContext(), R.style.AppCompat_Dialog_Alert, e);
        }
    }

    //****************************
    //  ShareChannelFragment.Callbacks
    //****************************
    @Override
    public void onSelectChannel(int channelId) {
        // The choice is stored first, because createPost, upload and the picker all read the
        // channel id from preferences rather than from a field.
        mPreferencesHelper.setLastSharedChannelId(channelId);
        mPresenter.observeDBChannel(channelId);
        mPresenter.observeMembers(channelId);
    }

    //****************************
    //  CreatePassphraseFragment.Callbacks and PassphraseFragment.Callbacks
    //****************************
    @Override
    public void createCancel() {
    }

    @Override
    public void decryptCancel() {
    }

    @Override
    public void createSuccess() {
        createPost();
    }

    @Override
    public void decryptSuccess() {
        createPost();
    }

    // *********************
    // Implement functions
    // *********************
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        // An intent with no action is ignored entirely, and the keyboard is not shown.
        if (TextUtils.isEmpty(action)) return;

        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);

        // A single share may carry both a stream and text, and both are shown.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                // File
                mUris.add(uri);
                // The stream URI is appended to mUris and the whole list is rendered.
                handleUris(type, mUris);
            }

            if (text != null) {
                // Text
                handleText(subject, text);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            List<Uri> uris = bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
            if (uris != null && !uris.isEmpty()) {
                // 50 files limitation
                if (uris.size() > MAX_UPLOAD_COUNT) {
                    String msg = String.format(Locale.getDefault(),
                            getString(R.string.error_share_exceed_max_files),
                            MAX_UPLOAD_COUNT);
                    new AlertDialog.Builder(getContext(), R.style.AppCompat_Dialog_Alert)
                            .setTitle(R.string.error)
                            .setMessage(msg)
                            .setPositiveButton(R.string.str_ok, null)
                            .show();
                    // subList is a view of the intent's list; addAll below copies its elements
                    // into mUris.
                    uris = uris.subList(0, MAX_UPLOAD_COUNT);
                }
                mUris.addAll(uris);
                handleUris(type, mUris);
            }

            if (text != null) {
                handleText(subject, text);
            }
        }

        // The keyboard opens for every action that got past the empty-action check, whatever the
        // action is.
        KeyboardUtil.showKeyboard(mMessageView);
    }

    private void handleUris(String type, List<Uri> uris) {
        // An empty list leaves the thumbnail area hidden.
        if (uris == null || uris.isEmpty()) return;

        RequestManager requestManager = Glide.with(this);
        Uri uri0 = uris.get(0);
        int size = uris.size();
        // Up to three thumbnails are shown: with two URIs, uri1 is set and uri2 is null, so only
        // the second thumbnail becomes visible.
        Uri uri1 = uris.size() > 1 ? uris.get(1) : null;
        Uri uri2 = uris.size() > 2 ? uris.get(2) : null;

        // One MIME type covers the whole batch, so mixed shares are rendered according to the
        // intent's type.
        if (type.startsWith("image/")) {
            requestManager
                    .load(uri0)
                    .into(mThumbView);

            if (uri1 != null) {
                requestManager
                        .load(uri1)
                        .into(mThumb1View);
                mThumb1View.setVisibility(View.VISIBLE);
            }

            if (uri2 != null) {
                requestManager
                        .load(uri2)
                        .into(mThumb2View);
                mThumb2View.setVisibility(View.VISIBLE);
            }

            // Five images, for example, show three thumbnails plus num_photos formatted with 5; a
            // single image shows no count.
            if (size > 1) {
                mThumbDescView.setText(String.format(getString(R.string.num_photos), size));
                mThumbDescView.setVisibility(View.VISIBLE);
            }
        } else {
            // Several non-image files get a generic icon and a count. A single file gets an icon
            // chosen by the extension of its MIME type, for example "pdf" for application/pdf, or
            // by its file name when the type maps to no extension.
            if (size > 1) {
                mThumbView.setImageResource(R.drawable.multiple_files);
                mThumbDescView.setText(String.format(getString(R.string.num_files), size));
                mThumbDescView.setVisibility(View.VISIBLE);
            } else {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                String fileName = FileUtil.getFileNameFromUri(uri0, getContext().getContentResolver());
                int iconId = ext != null ? FileIconMap.getResIdByExt(ext)
                        : FileIconMap.getResIdByName(fileName);
                mThumbView.setImageResource(iconId);
            }
        }

        mThumbLayout.setVisibility(View.VISIBLE);
    }

    private void handleText(String subject, String text) {
        // Trimming lets a URL surrounded by whitespace still match the whole text.
        text = text.trim();
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            try {
                String url = matcher.group(0);
                if (url.length() == text.length()) {
                    // URL
                    mOGLayout.setVisibility(View.VISIBLE);
                    // The subject is a placeholder title until showOpenGraph supplies one.
                    mOGTitleView.setText(subject);
                    mOGUrlView.setText(url);
                    // Returning here leaves the message box empty, so the link travels only
                    // through the preview's URL view.
                    mPresenter.fetchOpenGraph(url);
                    return;
                }
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        // Plain text
        if (text.length() > 0) {
            // A trailing newline puts the cursor on a fresh line after the shared text; empty text
            // stays empty.
            text += "\n";
        }
        mMessageView.setText(text);
        mMessageView.setSelection(text.length());
    }

    private void createPost() {
        // Rich text is used only when the post API's max version is at least 4 and the current
        // channel is not encrypted.
        boolean enableRichText = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4 && !mIsChannelEncrypted;
        String msg = ChatUtil.getMessageInEditText(mMessageView, enableRichText).toString();

        int channelId = mPreferencesHelper.getLastSharedChannelId();

        if (mUris.isEmpty()) {
            // text post
            String url = mOGUrlView.getText().toString();
            if (!TextUtils.isEmpty(url)) {
                // A link preview's URL is appended after a space: message "hi" plus the URL gives
                // "hi <url>", and an empty message still posts " <url>".
                msg += " " + url;
            }
            // With no message and no URL, nothing is sent and no progress dialog appears.
            if (!TextUtils.isEmpty(msg)) {
                mPresenter.createPost(channelId, msg, "normal");
                mProgressDialog.show();
            }
        } else {
            // file post
            mPresenter.checkLinkBeforeUpload();
            mProgressDialog.show();
        }
    }

    /**
     * Returns true when a permission request had to be made, and false when access is already
     * granted.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERM_READ_EXTERNAL_STORAGE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERM_READ_EXTERNAL_STORAGE: {
                // An empty result array, as happens when the request is interrupted, is treated as
                // a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleIntent(mIntent);
                } else {
                    new AlertDialog.Builder(getContext(), R.style.AppCompat_Dialog_Alert)
                            .setTitle(R.string.error)
                            .setMessage(R.string.error_no_external_read_perm)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After the user acknowledges the denial, the host receives a
                                    // SecurityException.
                                    mCallbacks.onError(new SecurityException("no permission"));
                                }
                            })
                            .show();
                }
            }
            break;
        }
    }

    @Override
    public void upload() {
        // Hides the progress dialog shown by createPost during the link check.
        mProgressDialog.hide();

        Spannable messageSpan = ChatUtil.getMessageInEditText(mMessageView);
        // The converted spannable is written back into the box, so the string read next is the
        // converted message text.
        mMessageView.setText(messageSpan);
        String message = mMessageView.getText().toString();

        UploadProgressFragment.newInstance(
                mPreferencesHelper.getLastSharedChannelId(),
                0L, false, message, mUris)
                .show(getChildFragmentManager(),
                        UploadProgressFragment.class.getSimpleName());
    }

    /**
     * Returns true when a specific dialog was shown for the error. ApiException codes 400–411 each
     * map to a password, OTP, certificate or error dialog; any other ApiException code, and any
     * relay errno other than 19, returns false so the generic dialog is used.
     */
    private boolean handleException(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            int error = apiException.getError();
            switch (error) {
                case 400:
                case 401:
                case 402:
                    promptChangePasswordDialog(R.string.error_password);
                    return true;
                case 403:
                case 404:
                    promptEnterOTPDialog(error);
                    return true;
                case 406:
                    promptEnterOTPDialog(error);
                    return true;
                case 405:
                case 407:
                case 411:
                    promptErrorDialog(apiException.getResId());
                    return true;
                case 408:
                case 409:
                    promptChangePasswordDialog(R.string.error_pwd_expired);
                    return true;
                case 410:
                    promptChangePasswordDialog(R.string.error_pwd_must_change);
                    return true;
            }
        } else if (e instanceof CertificateFingerprintException) {
            promptChangeCertificateDialog((CertificateFingerprintException) e);
            return true;
        } else if (e instanceof RelayException) {
            RelayException relayException = (RelayException) e;
            // 19: tunnel is disabled
            if (relayException.getErrno() == 19) {
                promptErrorDialog(R.string.error_tunnel_disabled);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the password again, sets it on the stored account and sends LOGIN through the
     * handler; a successful login then reposts.
     */
    private void promptChangePasswordDialog(@StringRes int resId) {
        FragmentActivity activity = getActivity();
        View view = View.inflate(activity, R.layout.dialog_link_password, null);
        final EditText passwordView = (EditText) view.findViewById(R.id.password);
        new AlertDialog.Builder(activity, R.style.AppCompat_Dialog_Alert)
                .setView(view)
                .setTitle(R.string.error_auth)
                .setMessage(resId)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String password = passwordView.getText().toString();

                        MyAccount myAccount = mPreferencesHelper.getAccount();
                        // Without a stored account, the click only logs, and the dialog closes
                        // without retrying.
                        if (myAccount == null) {
                            Log.e(TAG, "preference account is null", null);
                            return;
                        }

                        myAccount.password = password;
                        // Log in through the handler rather than directly from the dialog callback
                        mHandler.sendMessage(ShareHandler.LOGIN, myAccount);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Codes 403 and 404 ask for an OTP code and a trust-device choice before retrying the login;
     * code 406 only shows a notice, and any other code shows nothing.
     */
    private void promptEnterOTPDialog(int error) {
        FragmentActivity activity = getActivity();

        switch (error) {
            case 403:
            case 404: {
                View view = View.inflate(activity, R.layout.dialog_enter_otp, null);
                final EditText otpView = (EditText) view.findViewById(R.id.otp);
                final CheckBox trustView = (CheckBox) view.findViewById(R.id.trust_device);
                new AlertDialog.Builder(activity, R.style.AppCompat_Dialog_Alert)
                        .setView(view)
                        .setTitle(R.string.error)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String otpCode = otpView.getText().toString();

                                boolean trustDevice = trustView.isChecked();

                                MyAccount myAccount = mPreferencesHelper.getAccount();
                                if (myAccount == null) {
                                    Log.e(TAG, "preference account is null");
                                    return;
                                }

                                myAccount.otpCode = otpCode;
                                myAccount.trustDevice = trustDevice;

                                mHandler.sendMessage(ShareHandler.LOGIN, myAccount);
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, null)
                        .show();
                break;
            }
            case 406: {
                new AlertDialog.Builder(getActivity(), R.style.AppCompat_Dialog_Alert)
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_otp_enforced)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
                break;
            }
        }
    }

    private void promptErrorDialog(@StringRes int resId) {
        new AlertDialog.Builder(getActivity(), R.style.AppCompat_Dialog_Alert)
                .setTitle(R.string.error)
                .setMessage(resId)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * Accepting stores the received fingerprint for that host and retries the post through CREATE.
     */
    private void promptChangeCertificateDialog(final CertificateFingerprintException e) {
        final String hostname = e.getHostname();
        final String receivedFingerprint = e.getReceivedFingerprint();
        String message = getString(R.string.replace_certificate_confirm, receivedFingerprint);
        new AlertDialog.Builder(getActivity(), R.style.AppCompat_Dialog_Alert)
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(message)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                        mHandler.sendMessage(ShareHandler.CREATE);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void promptChannelNotExistDialog() {
        new AlertDialog.Builder(getActivity(), R.style.AppCompat_Dialog_Alert)
                .setTitle(R.string.error)
                .setMessage(R.string.channel_not_exist)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * Shows progress while logging in; loginSuccess hides it and calls createPost.
     */
    private void login(MyAccount myAccount) {
        mPresenter.login(myAccount);
        mProgressDialog.show();
    }

    /**
     * Static handler that holds only a weak reference to the fragment.
     */
    private static class ShareHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding on to a destroyed fragment.
         */
        private WeakReference<ShareEditFragment> mFragment;

        static final int LOGIN = 1;
        static final int CREATE = 2;

        ShareHandler(ShareEditFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareEditFragment fragment = mFragment.get();
            // Once the fragment has been collected, pending messages are dropped.
            if (fragment == null) return;

            switch (msg.what) {
                case LOGIN:
                    // LOGIN is acted on only when its payload is an account.
                    if (msg.obj instanceof MyAccount) {
                        fragment.login((MyAccount) msg.obj);
                    }
                    break;
                case CREATE:
                    fragment.createPost();
                    break;
            }
        }

        void sendMessage(int type) {
            // Message.obtain reuses a pooled message instead of allocating a new one.
            Message msg = Message.obtain();
            msg.what = type;
            sendMessage(msg);
        }

        void sendMessage(int type, Object object) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = object;
            sendMessage(msg);
        }
    }

    /**
     * Implemented by the host activity or parent fragment to learn how sharing ended.
     */
    public interface Callbacks {
        void onSuccess();
        void onError(Throwable e);
    }
}
