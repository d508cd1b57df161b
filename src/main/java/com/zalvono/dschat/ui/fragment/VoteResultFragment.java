/*
 * Shows the result of a vote attached to a post, as a dialog fragment. onCreate reads the channel
 * and post ids from the arguments and injects the collaborators. onCreateView binds the views and
 * sets up the toolbar, the option list and a loading dialog, and onResume shows that dialog and
 * asks the presenter to observe the post. The presenter answers through showPost, which fills in
 * the title, attachment, expiry and vote properties and hands the vote to the adapter, or through
 * showError. Adapter callbacks open a list of voters, the attachment row opens a download dialog,
 * and leaving the channel removes the fragment.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.adapter.VoteResultAdapter;
import com.zalvono.dschat.ui.mvpview.VoteResultMvpView;
import com.zalvono.dschat.ui.presenter.VoteResultPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class VoteResultFragment extends BaseDialogFragment implements
    VoteResultMvpView, VoteResultAdapter.Callbacks {
  public interface Callbacks {

  }
  private static final String TAG = VoteResultFragment.class.getSimpleName();

  /**
   * Both ids are read from the arguments in onCreate, and they stay 0 when there are no arguments.
   */
  private int mChannelId;
  private long mPostId;

  @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
  private ProgressDialog mProgressDialog;

  @Bind(R.id.expire_time) TextView mExpireText;
  @Bind(R.id.title) TextView mTitleText;
  @Bind(R.id.property_layout) View mPropertyLayout;
  @Bind(R.id.property_anonymous) TextView mAnonymousView;
  @Bind(R.id.property_line) View mPropertyLine;
  @Bind(R.id.property_multiple) TextView mMultipleView;
  @Bind(R.id.attachment_layout) LinearLayout mAttachmentLayout;
  @Bind(R.id.attachment) TextView mAttachmentView;

  @Inject ApiManager mApiManager;
  @Inject PreferencesHelper mPreferencesHelper;
  @Inject AccountManager mAccountManager;
  @Inject VoteResultPresenter mPresenter;
  @Inject CommonViewBinder mCommonViewBinder;
  @Inject VoteResultAdapter mAdapter;

  private Callbacks mCallbacks;

  private Post mPost;
  private Vote mVote;

  public VoteResultFragment() {
  }

  /**
   * The keys written here are the ones onCreate reads back. Because the ids live in the arguments
   * Bundle, they are still there when the fragment is recreated.
   */
  public static VoteResultFragment newInstance(int channelId, long postId) {
    VoteResultFragment fragment = new VoteResultFragment();
    Bundle args = new Bundle();
    args.putInt("channelId", channelId);
    args.putLong("postId", postId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The dialog style has to be set before the dialog is created, which is why it happens here in
    // onCreate.
    setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
    Bundle args = getArguments();
    if (args != null) {
      mChannelId = args.getInt("channelId");
      mPostId = args.getLong("postId");
    }
    // Injection fills the @Inject fields, including mPresenter and mAdapter, and onCreateView uses
    // both of them next.
    getFragmentComponent().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_vote_result, container, false);
    ButterKnife.bind(this, view);
    // Attaching here and detaching in onDestroyView ties the presenter to the lifetime of the
    // views it writes to.
    mPresenter.attachView(this);

    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends a Back press, down and then up, through the root view, so the toolbar arrow takes
        // the same path as the hardware Back key instead of closing the fragment directly.
        final View parent = v.getRootView();
        parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        parent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
      }
    });

    final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      private int space =
          getContext().getResources().getDimensionPixelSize(R.dimen.vote_option_space);

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state) {
        // Only the bottom offset is set, so every option row, the last one included, gets a
        // vote_option_space gap below it.
        outRect.bottom = space;
      }
    });
    mAdapter.bind(this);
    mRecyclerView.setAdapter(mAdapter);
    SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
    // With change animations turned off, an updated option row is redrawn in place rather than
    // cross-faded.
    itemAnimator.setSupportsChangeAnimations(false);
    mRecyclerView.setItemAnimator(itemAnimator);

    mProgressDialog = new ProgressDialog(getContext());
    // Back cancels the loading dialog but a touch outside it does not. A cancel stops the
    // observe_post request and also closes this fragment.
    mProgressDialog.setCancelable(true);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setMessage(getString(R.string.loading));
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        mPresenter.cancel("observe_post");
        dismiss();
      }
    });

    return view;
  }

  @Override public void onResume() {
    super.onResume();
    // This runs on every resume, so returning to the fragment shows the loading dialog and asks
    // for the post again.
    mProgressDialog.show();
    mPresenter.observePost(mPostId);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.detachView();
    // The null check covers the case where onCreateView never created the dialog. Dismissing it
    // here keeps its window from outliving the fragment's views.
    if (mProgressDialog != null) {
      mProgressDialog.dismiss();
    }
    ButterKnife.unbind(this);
  }

  @OnClick(R.id.attachment_layout)
  void onClickAttachment() {
    // This reads mPost, which showPost sets. A post without a file does nothing.
    FileProp file = mPost.file();
    if (file == null) return;

    String displayName = file.displayName();
    FragmentManager fragmentManager = getChildFragmentManager();
    // The download dialog is shown through the child manager, so it belongs to this fragment.
    DownloadFragment downloadFragment = DownloadFragment.newInstance(mChannelId, mPostId, displayName);
    downloadFragment.show(fragmentManager, DownloadFragment.class.getSimpleName());
  }

  @Override
  public void showPost(Post post) {
    // hide keeps the dialog object, and the next onResume calls show on it again.
    mProgressDialog.hide();
    mPost = post;
    // The vote comes from the post's properties, and the rest of this method reads its options.
    mVote = post.prop().vote();
    SpanUtil.setClickSpanListener(mTitleText);
    mCommonViewBinder.showStickers(mPost.spannable(), mTitleText);
    FileProp file = post.file();
    // The row appears only when there is a file with a name, but the text it shows is the file's
    // display name.
    if (file != null && file.name() != null) {
      mAttachmentLayout.setVisibility(View.VISIBLE);
      mAttachmentView.setText(file.displayName());
    } else {
      mAttachmentLayout.setVisibility(View.GONE);
    }

    VoteOptions options = mVote.options();

    long expireAt = options.expireAt();
    // An expireAt of 0 or less means there is no end time, and the line is hidden. A positive
    // value is formatted as epoch milliseconds with the locale's best pattern, and the result
    // replaces the placeholder in the terminate_at text.
    if (expireAt > 0) {
      mExpireText.setVisibility(View.VISIBLE);
      String pattern = TimeUtil.getBestDateTimePattern();
      String date = new SimpleDateFormat(pattern, Locale.getDefault()).format(expireAt);
      String expireTime = getString(R.string.terminate_at).replace("[_SUBST_1_]", date);
      mExpireText.setText(expireTime);
    } else {
      mExpireText.setVisibility(View.GONE);
    }

    // The four branches cover each pair of the anonymous and multiple flags. The separator line is
    // visible only when both labels are shown. With neither flag set, the whole property layout is
    // hidden and its children are left as they were.
    if (options.isAnonymous() && options.isMultiple()) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.VISIBLE);
      mMultipleView.setVisibility(View.VISIBLE);
      mPropertyLine.setVisibility(View.VISIBLE);
    } else if (options.isAnonymous() && !options.isMultiple()) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.VISIBLE);
      mMultipleView.setVisibility(View.GONE);
      mPropertyLine.setVisibility(View.GONE);
    } else if (!options.isAnonymous() && options.isMultiple()) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.GONE);
      mMultipleView.setVisibility(View.VISIBLE);
      mPropertyLine.setVisibility(View.GONE);
    } else if (!options.isAnonymous() && !options.isMultiple()) {
      mPropertyLayout.setVisibility(View.GONE);
    }

    // The adapter gets the vote last, after the header views above the list have been filled in.
    mAdapter.setVote(mVote);
  }

  @Override
  public void showError(Throwable throwable) {
    mProgressDialog.hide();
    ErrorUtil.showError(getContext(), throwable);
  }

  @Override
  public void onShowUsers(List<Integer> userList) {
    FragmentManager fragmentManager = getChildFragmentManager();
    // The ids are copied into an ArrayList because newInstance stores them with
    // putIntegerArrayList, which takes only that type.
    VoteUsersFragment fragment = VoteUsersFragment.newInstance(mChannelId, new ArrayList<>(userList));
    fragment.show(fragmentManager, VoteUsersFragment.class.getSimpleName());
  }

  @Override
  public void dismissFragmentWhenDisjoinChannel() {
    FragmentManager fragmentManager = getFragmentManager();
    // Removed through the manager that holds it. Allowing state loss lets this run after state is
    // saved, and then the removal may not survive a restore.
    fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
  }

  private void openStreaming(Long postId, String name) {
    // The streaming address comes from the account manager for the given post id.
    Uri uri = Uri.parse(mAccountManager.getStreamingUrlOfPostId(postId));
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    boolean activityHandlesThisIntent = false;
    String extension = FileUtil.getFileExtension(name);
    // The MIME type is looked up from the extension; an extension of mp4, for example, gives
    // video/mp4. If no type is found, or no default activity matches the typed intent, the MIME
    // type dialog is shown instead of starting an activity.
    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    if (type != null) {
      intent.setDataAndType(uri, type);
      PackageManager packageManager = getContext().getPackageManager();
      List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (!list.isEmpty()) {
        activityHandlesThisIntent = true;
      }
    }
    if (activityHandlesThisIntent) {
      getContext().startActivity(intent);
    } else {
      FileUtil.showMimeTypeDialog(getContext(), uri);
    }
  }
}
