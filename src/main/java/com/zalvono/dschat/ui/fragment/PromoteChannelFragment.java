/*
 * Shows a dialog form that collects a title and description for promoting a channel and sends them
 * to the presenter. The title is checked on every change, which turns the toolbar's done item on
 * or off. done reads both fields and the channel ID from the arguments, asks the presenter to
 * promote, and shows a cancellable progress dialog. The presenter answers through promoteSuccess,
 * which notifies a parent fragment that implements Callbacks and closes the dialog, or through
 * showError.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.ui.mvpview.PromoteChannelMvpView;
import com.zalvono.dschat.ui.presenter.PromoteChannelPresenter;
import com.zalvono.dschat.util.ChatUtil;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Locale;

import javax.inject.Inject;

public class PromoteChannelFragment extends BaseDialogFragment implements PromoteChannelMvpView {

  private static final String TAG = "PromoteChannelFragment";

  @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.title_input_Layout) TextInputLayout mTitleInputLayout;
  @Bind(R.id.title) EditText mTitleText;
  @Bind(R.id.description) EditText mDescriptionText;

  @Inject PromoteChannelPresenter mPresenter;
  @Inject PreferencesHelper mPreferencesHelper;

  private ProgressDialog mProgressDialog;
  private Callbacks mCallbacks;

  public static PromoteChannelFragment newInstance(int channelId) {

    PromoteChannelFragment fragment = new PromoteChannelFragment();
    Bundle args = new Bundle();
    // The "channelId" key must match the one done reads.
    args.putInt("channelId", channelId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * No arguments are set, so done finds no bundle and sends no request.
   */
  public static PromoteChannelFragment newInstance() {

    return new PromoteChannelFragment();
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    // Callbacks come only from a parent fragment, not the activity. Without one, mCallbacks stays
    // null and promoteSuccess skips the notification.
    Fragment parentFragment = getParentFragment();
    if (parentFragment != null && parentFragment instanceof Callbacks) {
      mCallbacks = (Callbacks) parentFragment;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
    getFragmentComponent().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_promote_channel, container, false);
    ButterKnife.bind(this, v);
    mPresenter.attachView(this);

    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        final View decorView = v.getRootView();
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    });
    // afterInputChanged later looks up the done item in this menu.
    mToolbar.inflateMenu(R.menu.menu_create_channel);
    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.done) {
          done();
        }
        // Returns true for every item, so each menu click counts as handled.
        return true;
      }
    });

    mProgressDialog = new ProgressDialog(getContext());
    mProgressDialog.setCancelable(true);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setMessage(getString(R.string.processing));
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {

        // Cancelling asks the presenter to cancel the work tagged "promote_channel".
        mPresenter.cancel("promote_channel");
      }
    });

    return v;
  }

  @Override
  public void onResume() {

    super.onResume();
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    mPresenter.detachView();
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
    ButterKnife.unbind(this);
  }

  @OnTextChanged(value = R.id.title,
      callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
  public void afterInputChanged(Editable editable) {

    // If last char is '\n',delete it.
    if (editable.length() > 0 && editable.charAt(editable.length() - 1) == '\n') {
      // Deleting changes the Editable, which runs this method again on the shorter text. Example:
      // "abc\n" becomes "abc", and both runs validate "abc".
      editable.delete(editable.length() - 1, editable.length());
    }

    String name = editable.toString();
    boolean enabled = false;

    // Done is enabled only in the middle branch. A name with a space, such as "my channel", is
    // rejected even if ChatUtil.validChannelName accepts it.
    if (name.length() == 0) {
      mTitleInputLayout.setError(
          String.format(Locale.getDefault(), getString(R.string.is_required),
              getString(R.string.channel_name)));
    } else if (ChatUtil.validChannelName(name) && !name.contains(" ")) {
      mTitleInputLayout.setError(null);
      enabled = true;
    } else {
      mTitleInputLayout.setError(getString(R.string.error_invalid_name));
    }

    MenuItem doneItem = mToolbar.getMenu().findItem(R.id.done);
    // The lookup can return null if the menu lacks a done item, so this check skips that case.
    if (doneItem != null) {
      doneItem.setEnabled(enabled);
    }
  }

  @Override
  public void showError(Throwable e) {

    // Closes the progress dialog and shows the error; the form stays open.
    mProgressDialog.dismiss();
    ErrorUtil.showError(getContext(), e);
  }

  @Override
  public void promoteSuccess() {

    // The parent is notified before the progress dialog and this form close.
    if (mCallbacks != null) {
      mCallbacks.onChannelPromoted();
    }
    mProgressDialog.dismiss();
    dismiss();
  }

  @Override
  public void dismissFragmentWhenDisjoinChannel() {

    // Removed through the manager that holds it, and commitAllowingStateLoss lets this run even
    // after state has been saved.
    getFragmentManager().beginTransaction().remove(this)
        .commitAllowingStateLoss();
  }

  /** Private Methods **/

  private void done() {

    // Sends the text exactly as typed; the title is not checked again here.
    String title = mTitleText.getText().toString();
    String description = mDescriptionText.getText().toString();
    Bundle bundle = getArguments();
    if (bundle != null) {
      int channelId = bundle.getInt("channelId");
      mPresenter.promoteChannel(channelId, title, description);
      mProgressDialog.show();
    }
  }

  /**
   * Implemented by a parent fragment to learn that the promotion succeeded.
   */
  public interface Callbacks {

    void onChannelPromoted();
  }
}
