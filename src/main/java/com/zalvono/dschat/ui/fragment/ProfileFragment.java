/*
 * Shows one user's profile as a dialog and, from its floating button, either opens profile editing
 * for the current user or starts a conversation with another user. newInstance stores the user ID
 * in the arguments, and onCreate reads it and injects the presenter and helpers. onCreateView
 * binds the views and attaches the presenter, then onActivityCreated asks the presenter to load
 * the user, whose data comes back through showUser. Starting a conversation shows a cancellable
 * progress dialog until the presenter calls initiateSuccess or showError; on success, the channel
 * ID goes to the host activity through Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ProfileMvpView;
import com.zalvono.dschat.ui.presenter.ProfilePresenter;
import com.zalvono.dschat.util.AvatarLoader;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class ProfileFragment extends BaseDialogFragment implements ProfileMvpView,
    ProfileEditFragment.Callbacks {

  private static final String TAG = ProfileFragment.class.getSimpleName();

  @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.avatar) ImageView mAvatarView;
  @Bind(R.id.name) TextView mNameView;
  @Bind(R.id.time) TextView mTimeView;
  @Bind(R.id.email) TextView mEmailView;
  @Bind(R.id.description_layout) LinearLayout mDescriptionLayout;
  @Bind(R.id.description) TextView mDescriptionView;
  @Bind(R.id.operation) FloatingActionButton operationButton;

  @Inject ProfilePresenter mPresenter;
  @Inject PreferencesHelper mPreferencesHelper;
  @Inject AccountManager mAccountManager;

  private ProgressDialog mProgressDialog;
  /**
   * Stays 0 when no arguments were set, because it is assigned only from the bundle in onCreate.
   */
  private int mUserId;
  private Callbacks mCallbacks;

  /**
   * The "userId" key must match the one onCreate reads.
   */
  public static ProfileFragment newInstance(int userId) {

    ProfileFragment fragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putInt("userId", userId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);
    // The host activity must implement Callbacks, or attaching throws a ClassCastException naming
    // TAG. This makes the mistake show at attach time instead of at the first initiateSuccess.
    if (context instanceof Callbacks) {
      mCallbacks = (Callbacks) context;
    } else {
      throw new ClassCastException(context.toString() +
          " must implement " + TAG + ".Callbacks");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);

    Bundle bundle = getArguments();
    if (bundle != null) {
      mUserId = bundle.getInt("userId");
    }

    // Injection must happen before onCreateView, which uses mPresenter.
    getFragmentComponent().inject(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.fragment_profile, container, false);
    ButterKnife.bind(this, v);
    // The presenter is attached before onActivityCreated calls loadUser, so showUser runs only
    // after the views are bound.
    mPresenter.attachView(this);

    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Sending a back key down/up pair to the root view makes the navigation icon behave like
        // the device back button.
        final View decorView = v.getRootView();
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decorView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    });

    mProgressDialog = new ProgressDialog(getContext());
    // The dialog can be cancelled with back but not by touching outside. Cancelling asks the
    // presenter to cancel the work tagged "initiate".
    mProgressDialog.setCancelable(true);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setMessage(getString(R.string.processing));
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {

        mPresenter.cancel("initiate");
      }
    });

    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    mPresenter.loadUser(mUserId);
  }

  @Override
  public void onStart() {

    super.onStart();

    Dialog dialog = getDialog();
    if (dialog != null && dialog.getWindow() != null) {
      // Resize only Tablet case
      if (DeviceUtil.isTablet(getContext())) {
        // getDimension returns pixels as a float, and the cast truncates any fraction.
        int width = (int) getResources().getDimension(R.dimen.profile_dialog_width);
        int height = (int) getResources().getDimension(R.dimen.profile_dialog_height);
        dialog.getWindow().setLayout(width, height);
      }
    }
  }

  @Override
  public void onResume() {

    super.onResume();
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    mPresenter.detachView();
    // Dismissing here keeps the progress dialog from outliving this fragment's view.
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
    ButterKnife.unbind(this);
  }

  @Override
  public void showUser(User user) {

    AvatarLoader.AvatarModel avatarModel = new AvatarLoader.AvatarModel(user, "L");

    // Compares the profile being shown with the signed-in user's ID.
    boolean isMySelf = (mUserId == mPreferencesHelper.getMyUserId());
    // Reads the signed-in user's database record and blocks until the first emission. If the
    // stream ends without a value, firstOrDefault gives true, and a null user also counts as a
    // guest.
    boolean isMyselfGuest =
        Observable.just(mPreferencesHelper.getMyUserId())
            .flatMap(new Func1<Integer, Observable<User>>() {
              @Override
              public Observable<User> call(Integer myUserId) {

                return mAccountManager.observeDBUser(myUserId);
              }
            })
            .map(new Func1<User, Boolean>() {
              @Override
              public Boolean call(User user) {

                return (user == null || user.isGuest());
              }
            })
            .toBlocking().firstOrDefault(true);
    boolean isOpponentGuest = user.isGuest();

    // The button is hidden only when viewing someone else and either side is a guest. On your own
    // profile it always stays. The icon below is set in every case.
    if (!isMySelf && (isMyselfGuest || isOpponentGuest)) {
      operationButton.setVisibility(View.GONE);
    }
    operationButton.setImageResource(isMySelf ? R.drawable.bt_edit_profile : R.drawable.bt_talk);

    Glide.with(this)
        .using(new AvatarLoader(mAccountManager))
        .load(avatarModel)
        .placeholder(R.drawable.bg_no_profile)
        .error(R.drawable.bg_no_profile)
        .centerCrop()
        .into(mAvatarView);

    // Example: username "user1" with nickname "nick" gives "user1 (nick)"; an empty nickname
    // leaves just "user1".
    StringBuilder name = new StringBuilder(user.username());
    if (!TextUtils.isEmpty(user.nickname())) {
      name.append(" (");
      name.append(user.nickname());
      name.append(")");
    }
    mNameView.setText(name.toString());

    if (!TextUtils.isEmpty(user.timezoneUTC())) {
      // An unknown zone ID gives GMT. Calendar.HOUR is 0–11, and 0 is shown as 12.
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(user.timezoneUTC()));
      // Example: 13:05 in the user's zone gives HOUR 1, MINUTE 5 and AM_PM 1, so the text is
      // "01:05 pm". Locale.US keeps the digits ASCII.
      String time = String.format(Locale.US, "%02d:%02d %s",
          calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR),
          calendar.get(Calendar.MINUTE),
          calendar.get(Calendar.AM_PM) == 0 ? "am" : "pm");
      mTimeView.setText(time);
      mTimeView.setVisibility(View.VISIBLE);
    }

    // Each optional row is filled and made visible only when its value is non-empty.
    if (!TextUtils.isEmpty(user.email())) {
      mEmailView.setText(user.email());
      mEmailView.setVisibility(View.VISIBLE);
    }

    if (!TextUtils.isEmpty(user.description())) {
      mDescriptionView.setText(user.description());
      mDescriptionLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showEmpty() {
  }

  @Override
  public void initiateSuccess(int channelId) {

    // The host receives the channel ID before the progress dialog is hidden and this dialog
    // closes.
    mCallbacks.onSelectChannel(channelId);
    mProgressDialog.hide();
    dismiss();
  }

  @Override
  public void showError(Throwable e) {

    // Hides the progress dialog so the user can retry with the button, then reports the error
    // through ErrorUtil.
    mProgressDialog.hide();
    ErrorUtil.showError(getContext(), e);
  }

  @Override
  public void onDismiss() {

    // Forwards to the superclass's onDismiss, passing this fragment's current dialog.
    super.onDismiss(getDialog());
  }

  @OnClick(R.id.operation)
  public void operate() {

    // On your own profile, the edit dialog opens through the child fragment manager, which makes
    // this fragment its parent. This matches the class implementing ProfileEditFragment.Callbacks.
    if (mUserId == mPreferencesHelper.getMyUserId()) {
      FragmentManager childFragmentManager = getChildFragmentManager();
      ProfileEditFragment
          .newInstance(mUserId)
          .show(childFragmentManager, ProfileEditFragment.class.getSimpleName());
    } else {
      // Starts the conversation request, then shows progress; the result arrives through
      // initiateSuccess or showError.
      mPresenter.initiateAnonymous(mUserId);
      mProgressDialog.show();
    }
  }

  /**
   * Implemented by the host activity, which receives the channel ID of the started conversation.
   */
  public interface Callbacks {

    void onSelectChannel(int channelId);
  }
}
