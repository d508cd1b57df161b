/*
 * Lists the users whose ids it is given, in an alert dialog. newInstance stores a channel id and
 * the user ids in the arguments, and onCreate reads them back and injects the presenter and
 * adapter. onCreateDialog attaches the presenter and builds a titled list dialog on the adapter.
 * Once the activity is created, the presenter is asked to observe those users and to fetch the
 * channel's members, and the users it returns through showUsers are added to the adapter. Leaving
 * the channel removes the fragment.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.VoteUsersAdapter;
import com.zalvono.dschat.ui.mvpview.VoteUsersMvpView;
import com.zalvono.dschat.ui.presenter.VoteUsersPresenter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class VoteUsersFragment extends BaseDialogFragment implements VoteUsersMvpView {
  public interface Callbacks {

  }
  private static final String TAG = VoteUsersFragment.class.getSimpleName();

  private int mChannelId;
  private List<Integer> mUserIds;

  @Inject VoteUsersPresenter mPresenter;
  @Inject VoteUsersAdapter mAdapter;

  private Callbacks mCallbacks;

  public VoteUsersFragment() {
  }

  public static VoteUsersFragment newInstance(int channelId, ArrayList<Integer> userIds) {
    VoteUsersFragment fragment = new VoteUsersFragment();
    Bundle args = new Bundle();
    args.putInt("channelId", channelId);
    args.putIntegerArrayList("userIds", userIds);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The hosting activity is checked first. The parent fragment is used only when the activity
    // does not implement Callbacks, and if neither does, mCallbacks stays null.
    if (context instanceof Callbacks) {
      mCallbacks = (Callbacks) context;
    } else if (getParentFragment() instanceof Callbacks) {
      mCallbacks = (Callbacks) getParentFragment();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
    Bundle args = getArguments();
    if (args != null) {
      mChannelId = args.getInt("channelId");
      // mUserIds stays null when there are no arguments, and that null is what observeUsers then
      // receives.
      mUserIds = args.getIntegerArrayList("userIds");
    }
    getFragmentComponent().inject(this);
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The presenter is attached here because this fragment builds a dialog rather than inflating a
    // view of its own; onDestroyView detaches it.
    mPresenter.attachView(this);

    AlertDialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.members)
            .setAdapter(mAdapter, null)
            .setPositiveButton(R.string.str_ok, null)
            .create();
    ListView listView = dialog.getListView();
    // A transparent selector removes the highlight when a row is pressed. Since setAdapter got no
    // item listener, the rows only display users.
    listView.setSelector(android.R.color.transparent);
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // This runs after onCreateDialog, so the presenter is already attached when it starts
    // delivering users.
    mPresenter.observeUsers(mUserIds);
    mPresenter.fetchMembers(mChannelId);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.detachView();
    ButterKnife.unbind(this);
  }

  @Override
  public void showUsers(List<User> users) {
    // A null list is ignored. Every other list is passed to addAll, which adds to what the adapter
    // already holds.
    if (users == null) return;
    mAdapter.addAll(users);
  }

  @Override
  public void showError(Throwable throwable) {
  }

  @Override
  public void dismissFragmentWhenDisjoinChannel() {
    // Removed via the manager that holds it, allowing state loss, as in VoteResultFragment.
    FragmentManager fragmentManager = getFragmentManager();
    fragmentManager.beginTransaction()
        .remove(this)
        .commitAllowingStateLoss();
  }
}
