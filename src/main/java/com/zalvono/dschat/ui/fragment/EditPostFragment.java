/*
 * Shows a dialog for editing or deleting one chat post, with mention autocomplete and an emoji
 * panel. newInstance packs the channel, post id and state into arguments. onCreate reads them and
 * injects dependencies, onCreateView binds the views and attaches the presenter, and
 * onActivityCreated asks the presenter to load the post. The presenter answers through view
 * methods such as showPost, showUsers, editComplete and showError. The save and delete actions
 * choose a temporary or a regular request from mState, and the emoji panel lives on the child back
 * stack that tryPopBackStack closes.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.AutocompleteAdapter;
import com.zalvono.dschat.ui.mvpview.EditPostMvpView;
import com.zalvono.dschat.ui.presenter.EditPostPresenter;
import com.zalvono.dschat.util.ActivityUtil;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.KeyboardUtil;
import com.zalvono.dschat.util.MentionUtil;
import com.zalvono.dschat.util.UDCHelper;
import com.zalvono.dschat.widget.KeyboardImageView;
import com.zalvono.dschat.widget.MsgMultiAutoCompleteTextView;
import com.zalvono.dschat.widget.ToggleImageView;

import java.util.List;

import javax.inject.Inject;

public class EditPostFragment extends BaseDialogFragment
                              implements EditPostMvpView,
                                         EmojiPagerFragment.Callbacks,
                                         AutocompleteAdapter.CallBacks {
    private static final String TAG = "EditPostFragment";

    /* Callbacks start */
    private Callbacks mCallbacks;

    /**
     * Implemented by a parent fragment to hear about finished edits and deletes. deleteSuccess
     * receives the ids this fragment was created with.
     */
    public interface Callbacks {
        void editSuccess(Post post);

        void deleteSuccess(int channelId, long postId, long threadId);
    }
    /* Callbacks end */

    @Inject PreferencesHelper mPreferencesHelper;
    @Inject AccountManager    mAccountManager;
    @Inject EditPostPresenter mPresenter;
    @Inject ApiManager        mApiManager;
    @Inject AutocompleteAdapter mAutocompleteAdapter;

    /**
     * The ids are read from the arguments in onCreate. newInstance stores no threadId, so
     * mThreadId falls back to -1 for fragments built through it.
     */
    private int mChannelId;
    private long mThreadId;
    private long mPostId;

    /**
     * Selects which presenter call save and delete make: 2 and 3 use the temporary calls, 0 uses
     * the regular ones, and any other value matches no case.
     */
    @Post.State
    private int mState;

    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.message)        MsgMultiAutoCompleteTextView mMessageView;
    @Bind(R.id.keyboard)       KeyboardImageView mMentionView;
    @Bind(R.id.sticker)        ToggleImageView   mStickerView;

    private ProgressDialog mProgressDialog;

    /**
     * Set by showPost and null until then. afterMessageChanged only toggles the save item when
     * this equals "normal".
     */
    private String mPostType;
    /**
     * Set from the presenter. It turns off rich text in save even when the API supports it.
     */
    private boolean mIsEncryptedChannel;

    private boolean mIsPoppingBackStack; // A flag that indicates a pop back stack action is processing.

    /**
     * Create EditPostFragment instance
     * @param channelId id of the channel contains the post to be edited
     * @param postId    id of the post to be edited
     * @return          EditPostFragment instance
     */
    public static EditPostFragment newInstance(int channelId, long postId, @Post.State int state) {
        EditPostFragment fragment = new EditPostFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        args.putLong("postId", postId);
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Use the parent fragment as callbacks if it implements the callback interface.
        Fragment fragment = getParentFragment();
        if (fragment != null && fragment instanceof Callbacks) {
            mCallbacks = (Callbacks) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog with getTheme().
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mChannelId = arguments.getInt("channelId");
            mThreadId = arguments.getLong("threadId", -1);
            mPostId = arguments.getLong("postId");
            mState = arguments.getInt("state");
        }

        // Injection fills the @Inject fields that onCreateView uses, so it must come before the
        // view is created.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.fragment_edit_post, container, false);
        ButterKnife.bind(this, dialogView);

        // The view is attached before onActivityCreated calls init, so the presenter's results
        // reach bound views.
        mPresenter.attachView(this);

        // Toolbar
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a back key down and up through the window, so the toolbar arrow follows
                // the same path as the hardware key: the dialog's onBackPressed closes the emoji
                // panel first and dismisses the dialog only when nothing was popped.
                View view = v.getRootView();
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });
        mToolbar.inflateMenu(R.menu.menu_edit_post);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.save:
                    save();
                    break;
                case R.id.delete:
                    delete();
                    break;
                }
                return true;
            }
        });

        // Progress dialog
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.uploading));
        // Cancelling the progress dialog cancels both request keys. Either save or delete may be
        // running, so both are cancelled.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPresenter.cancel("setPost");
                mPresenter.cancel("deletePost");
            }
        });

        // Setup Mention View
        mAutocompleteAdapter.setCallBacks(this);
        mMessageView.setAdapter(mAutocompleteAdapter);
        mMessageView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMessageView.setDropDownAnchor(R.id.chipBorder);
        mMessageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                // Anything that isn't a User is ignored, so only user picks turn into mention
                // spans.
                if (!(object instanceof User)) {
                    return;
                }
                User user = (User) object;
                MentionUtil.createUserImageSpanInTextView(getContext(), user, mMessageView);
                // The mention icon is reset 100 ms later on the current thread's looper, after the
                // span has been inserted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMentionView.toStateNone();
                    }
                }, 100);
            }
        });

        // Remove UserImageSpan when BackSpace is pressed
        mMessageView.addTextChangedListener(new MentionUtil.TextChangeWatcher(mMessageView));

        // Handle the case that the text cursor is placed inside a MentionUserSpan
        mMessageView.setTokenizer(new MsgMultiAutoCompleteTextView.SpaceTokenizer());

        // Detecting Backspace key event on an empty field
        mMessageView.setOnBackKeyPressListener(new MsgMultiAutoCompleteTextView.OnBackKeyPressListener() {
            @Override
            public void onBackKeyPress() {
                mMentionView.toStateNone();
            }
        });

        mMessageView.requestFocus();
        return dialogView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the post and supporting data for the ids read in onCreate, and the results come
        // back through showPost, showUsers and related methods.
        mPresenter.init(mChannelId, mPostId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden while the views are still bound, because hideKeyboard uses
        // mMessageView and mMentionView. ButterKnife.unbind therefore has to stay last.
        hideKeyboard();
        mPresenter.detachView();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        ButterKnife.unbind(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key first tries to pop the child back stack. Only when nothing was popped does
        // the default handling dismiss the dialog.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Close the emoji wheel if it is showing, or dismiss the Edit Post Dialog
                if (!tryPopBackStack()) {
                    super.onBackPressed();
                }
            }
        };
        // Resize the dialog when the soft keyboard shows.
        Window window = dialog.getWindow();
        if (window != null) {
            // With adjust-resize, the dialog shrinks when the soft keyboard opens, which keeps the
            // input row visible.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void showUsers(List<User> users) {
        if (users != null) {
            mAutocompleteAdapter.setUsers(users);
        }
    }

    @Override
    public void showIsChannelEncrypted(Boolean isEncrypted) {
        mIsEncryptedChannel = isEncrypted;
    }

    @Override
    public void showHashtags(List<String> hashtags) {
        if (hashtags != null) {
            mAutocompleteAdapter.setHashtags(hashtags);
        }
    }

    @Override
    public void showPost(Post post) {
        // The stored spannable is rendered with emoji images into the editor. The post type
        // recorded next decides whether empty text disables saving.
        ChatUtil.showEmojiInTextView(post.spannable(), mMessageView, mAccountManager, this);
        mMessageView.requestFocus();
        mPostType = post.type();
    }

    @Override
    public void editSuccess(Post post) {
        if (mCallbacks != null) {
            mCallbacks.editSuccess(post);
        }
    }

    @Override
    public void deleteSuccess() {
        if (mCallbacks != null) {
            mCallbacks.deleteSuccess(mChannelId, mPostId, mThreadId);
        }
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void editComplete() {
        // The text is cleared only after the presenter reports completion. The progress dialog is
        // then hidden and the dialog dismissed.
        mMessageView.setText("");
        mProgressDialog.hide();
        dismiss();
    }

    @Override
    public void editSticker(Sticker sticker) {
        // Only emoji stickers are inserted; any other sticker is ignored. The insertion result is
        // re-rendered so the new emoji shows as an image.
        if (sticker.isEmoji()) {
            Spannable editable = ChatUtil.insertEmojiInEditText(sticker, mMessageView);
            ChatUtil.showEmojiInTextView(editable, mMessageView, mAccountManager, this);
        }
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

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        FragmentManager fragmentManager = getFragmentManager();
        // commitAllowingStateLoss lets the removal go through even if the fragment's state has
        // already been saved.
        fragmentManager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    @Override
    public void showSticker() {
    }

    @Override
    public void deleteEmoji() {
        // Dispatch a DEL event to mMessageView so that the emoji can be deleted.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        mMessageView.dispatchKeyEvent(event);
    }

    @Override
    public void getAutoCompleteUserCount(int count) {
        // Let mMentionView toggle icon.
        if (count == 0) {
            mMentionView.toStateNone();
        } else {
            mMentionView.toStateMention();
        }
    }

    /**
     * Try to pop the child back stack, e.g. the emoji wheel.
     * @return  True if a back stack entry is popped.
     */
    private boolean tryPopBackStack() {
        // Returns false while a pop is already in progress, so a call that re-enters during
        // toStateNone or popBackStack does not pop a second entry.
        if (mIsPoppingBackStack) {
            return false;
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        Log.e(TAG, "tryPopBackStack(): " + childFragmentManager.getBackStackEntryCount());
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            // If emoji wheel is showing, turn off the sticker toggle button.
            if (childFragmentManager.findFragmentById(R.id.widget_container) instanceof EmojiPagerFragment) {
                mStickerView.setChecked(false);
            }
            // Guard against nested pops while popping.
            mIsPoppingBackStack = true;
            mMentionView.toStateNone();
            // popBackStack is asynchronous, so the flag only covers calls made during this method.
            // The return value means a pop was queued.
            childFragmentManager.popBackStack();
            // Relieve the lock.
            mIsPoppingBackStack = false;
            return true;
        }
        return false;
    }

    private void delete() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.delete_post_confirm)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UDCHelper.recordMoreOptions("delete");

                        // The same state split as in save: states 2 and 3 delete a temporary post,
                        // and state 0 deletes a regular one.
                        switch (mState) {
                        case 2:
                        case 3:
                            mPresenter.deleteTemp(mPostId);
                            break;
                        case 0:
                            mPresenter.deletePost(mPostId);
                            break;
                        }

                        // The progress dialog is shown after the request is started. Cancelling it
                        // cancels the pending request through the listener set in onCreateView.
                        mProgressDialog.show();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void save() {
        UDCHelper.recordMoreOptions("edit");
        // Rich text needs the post API's max version to be at least 4, and the channel must not be
        // encrypted. With version 3, or version 4 on an encrypted channel, the message is read as
        // plain text.
        boolean supportRichText = mApiManager.get("SYNO.Chat.Post").maxVersion >= 4;
        boolean isRichText = supportRichText && !mIsEncryptedChannel;
        String text = ChatUtil.getMessageInEditText(mMessageView, isRichText).toString();

        switch (mState) {
        case 2:
        case 3:
            mPresenter.setTemp(mChannelId, mThreadId, mPostId, text);
            break;
        case 0:
            mPresenter.setPost(mChannelId, mThreadId, mPostId, text);
            break;
        }

        // The text is cleared only once the save has completed, so a failed or cancelled save
        // keeps it for another try.
        mProgressDialog.show();
    }

    /* View Event Listeners Start */
    @OnTextChanged(value = R.id.message, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterMessageChanged(Editable s) {
        // Only "normal" posts have their save item toggled. Text that trims to empty, such as "
        // ", disables it, and the item is re-enabled once any non-space character appears.
        if ("normal".equals(mPostType)) {
            MenuItem item = mToolbar.getMenu().findItem(R.id.save);
            String text = s.toString().trim();
            if (item != null) {
                item.setEnabled(!TextUtils.isEmpty(text));
            }
        }
    }

    @OnClick(R.id.message)
    public void onClickMessage() {
        // Tapping the editor closes the emoji panel and resets the mention icon, so the keyboard
        // and the panel don't show together.
        tryPopBackStack();
        mMentionView.toStateNone();
    }

    @OnFocusChange(R.id.message)
    public void onMessageFocusChange(boolean focus) {
        // Only gaining focus closes the panel. hideKeyboard clears focus, and that loss of focus
        // is ignored here.
        if (focus) {
            tryPopBackStack();
            mMentionView.toStateNone();
        }
    }

    @OnClick(R.id.keyboard)
    public void onKeyboardClick() {
        // The mention icon has three states. 0 closes any panel and resets the icon, 1 resets the
        // icon and clears the autocomplete results, and 2 closes any panel, appends mention text
        // to the editor and switches to the mention state. In every case the keyboard is shown
        // afterwards.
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
        }
        KeyboardUtil.showKeyboard(mMessageView);
    }

    @OnClick(R.id.sticker)
    public void onShowEmoji() {
        // The sticker toggle's checked state is read after the click has flipped it. Checked hides
        // the keyboard and replaces any open panel with a new emoji panel; unchecked just closes
        // the panel.
        if (mStickerView.isChecked()) {
            hideKeyboard();
            tryPopBackStack();
            showEmoji();
        } else {
            tryPopBackStack();
        }
    }

    public void showEmoji() {
        FragmentManager fragmentManager = getChildFragmentManager();
        mMentionView.toStateNone();
        // The panel is added to the child back stack in widget_container. That is what lets
        // tryPopBackStack and the back key close it later.
        ActivityUtil.replaceFragmentWithBackStackAndAnimation(fragmentManager,
                                                              EmojiPagerFragment.newInstance(),
                                                              R.id.widget_container,
                                                              EmojiPagerFragment.TAG);
    }

    /* View Event Listeners End */

    private void hideKeyboard() {
        KeyboardUtil.hideKeyboard(getView());
        // Clearing focus matters: the next tap on the editor regains focus, which fires
        // onMessageFocusChange and closes the emoji panel.
        mMessageView.clearFocus();
        mMentionView.toStateNone();
    }
}
