/*
 * Shows one vote post in a dialog-styled fragment and lets the user vote, add choices, view
 * voters, open the attachment, or edit, close and delete the vote. onCreate reads the channel and
 * post ids from the arguments and runs injection; onCreateView binds views, attaches the presenter
 * and sets up the toolbar, list and a shared progress dialog. Each onResume shows that dialog and
 * asks the presenter to observe the post. The presenter answers through showPost, onVoteClose,
 * onVoteDelete or showError, and each of these hides the dialog. showPost stores mPost and mVote,
 * which the click and adapter callbacks read later.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.ui.adapter.CommonViewBinder;
import com.zalvono.dschat.ui.adapter.VoteAdapter;
import com.zalvono.dschat.ui.mvpview.VoteMvpView;
import com.zalvono.dschat.ui.presenter.VotePresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.SpanUtil;
import com.zalvono.dschat.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class VoteFragment extends BaseDialogFragment implements VoteMvpView,
    AddVoteChoiceFragment.Callbacks, VoteAdapter.Callbacks {

  private static final String TAG = "VoteFragment";

  @Inject
  AccountManager mAccountManager;
  @Inject
  CommonViewBinder mCommonViewBinder;
  @Inject
  VotePresenter mPresenter;
  @Inject
  VoteAdapter mAdapter;
  @Inject
  PreferencesHelper mPreferencesHelper;
  @Inject
  ApiManager mApiManager;

  @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
  @Bind(R.id.scroll_view) NestedScrollView mScrollView;
  @Bind(R.id.expire_time) TextView mExpireText;
  @Bind(R.id.title_layout) LinearLayout mTitleLayout;
  @Bind(R.id.title) TextView mTitleText;
  @Bind(R.id.property_layout) View mPropertyLayout;
  @Bind(R.id.property_anonymous) TextView mAnonymousView;
  @Bind(R.id.property_line) View mPropertyLine;
  @Bind(R.id.property_multiple) TextView mMultipleView;
  @Bind(R.id.attachment_layout) LinearLayout mAttachmentLayout;
  @Bind(R.id.attachment) TextView mAttachmentView;
  @Bind(R.id.add_option) TextView mAddOptionView;

  private Vote mVote;
  private int mChannelId;
  private long mPostId;
  private Callbacks mCallbacks;
  private Post mPost;
  private ProgressDialog mProgressDialog;

  /**
   * The "channelId" and "postId" keys stored here must match the ones read back in onCreate.
   */
  public static VoteFragment newInstance(int channelId, long postId) {
    VoteFragment fragment = new VoteFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("channelId", channelId);
    bundle.putLong("postId", postId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
    Bundle bundle = getArguments();
    // With no arguments, both ids stay at their default of 0.
    if (bundle != null) {
      mChannelId = bundle.getInt("channelId");
      mPostId = bundle.getLong("postId");
    }
    // Injection runs here so the presenter, adapter and helpers exist before onCreateView uses
    // them.
    getFragmentComponent().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_vote, container, false);
    ButterKnife.bind(this, view);
    // The presenter stays attached until onDestroyView, so its results reach this fragment only
    // while the views are bound.
    mPresenter.attachView(this);

    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A back-key down and up pair is sent to the window's root view. The navigation icon
        // therefore goes through the same key handling as the hardware back button.
        View rootView = v.getRootView();
        rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
            KeyEvent.KEYCODE_BACK));
        rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
            KeyEvent.KEYCODE_BACK));
      }
    });
    mToolbar.inflateMenu(R.menu.menu_vote);
    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // Every menu click is reported as handled by returning true, including ids that match no
        // case.
        switch (item.getItemId()) {
          case R.id.edit:
            editVote();
            break;
          case R.id.close:
            closeVote();
            break;
          case R.id.delete:
            deleteVote();
            break;
        }
        return true;
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    mRecyclerView.setLayoutManager(layoutManager);
    mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

      // The spacing is read once, when the decoration is created, and reused for every item.
      private int space = getContext().getResources()
          .getDimensionPixelSize(R.dimen.vote_option_space);

      @Override
      public void getItemOffsets(Rect outRect, View view,
          RecyclerView parent,
          RecyclerView.State state) {
        // Only the bottom offset is set, so each option, including the last one, gets the same gap
        // below it.
        outRect.bottom = space;
      }
    });

    mAdapter.bind(this);
    mRecyclerView.setAdapter(mAdapter);
    SimpleItemAnimator animator = new DefaultItemAnimator();
    // Change animations are turned off so an item updated by the adapter is redrawn in place,
    // without a cross-fade.
    animator.setSupportsChangeAnimations(false);
    mRecyclerView.setItemAnimator(animator);

    mProgressDialog = new ProgressDialog(getContext());
    // The progress dialog can be cancelled with back but not by touching outside it.
    mProgressDialog.setCancelable(true);
    mProgressDialog.setCanceledOnTouchOutside(false);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setMessage(getString(R.string.loading));
    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        // Cancelling stops the presenter work tagged "observe_post" and "vote", then closes the
        // whole fragment.
        mPresenter.cancel("observe_post");
        mPresenter.cancel("vote");
        dismiss();
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // This runs on every resume, so returning to the screen reloads the post behind a progress
    // dialog.
    mProgressDialog.show();
    mPresenter.observePost(mPostId);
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

  @OnClick(R.id.attachment_layout)
  void onClickAttachment() {
    // If the post has no file, the method returns without doing anything.
    FileProp fileProp = mPost.file();
    if (fileProp == null) {
      return;
    }

    FragmentManager fragmentManager = getChildFragmentManager();
    // The download dialog is shown with the child fragment manager, so it belongs to this
    // fragment.
    DownloadFragment.newInstance(mChannelId, mPostId, fileProp.name(), fileProp.isSnippet())
        .show(fragmentManager, DownloadFragment.class.getSimpleName());
  }

  @OnClick(R.id.add_option)
  void addChoice() {
    // Choice texts are copied into an array in list order. For example, choices "Yes" and "No"
    // become ["Yes", "No"].
    List<VoteChoice> voteChoices = mVote.voteChoices();
    String[] choices = new String[voteChoices.size()];

    for (int i = 0; i < voteChoices.size(); ++i) {
        choices[i] = voteChoices.get(i).text();
    }

    AddVoteChoiceFragment fragment =
        AddVoteChoiceFragment.newInstance(mPostId, choices);
    fragment.show(getChildFragmentManager(), fragment.getClass().getSimpleName());
  }

  @Override
  public void showPost(Post post) {
    // hide is used instead of dismiss so the same dialog can be shown again on the next onResume.
    mProgressDialog.hide();

    mPost = post;
    mVote = post.prop().vote();

    // The deleted check comes first, so a vote that is both deleted and closed shows the "no
    // longer exists" message. Dismissing that alert in any way also dismisses this fragment.
    if (mVote.isDelete()) {
      new AlertDialog.Builder(getContext())
          .setMessage(R.string.vote_nolonger_exist)
          .setPositiveButton(R.string.str_ok, null)
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              dismiss();
            }
          })
          .show();
      return;
    } else if (mVote.isClose()) {
      // The result dialog goes on the parent's fragment manager because this fragment is dismissed
      // right after, and its child manager goes with it.
      VoteResultFragment fragment =
          VoteResultFragment.newInstance(mChannelId, mPost.postId());
      fragment.show(getFragmentManager(), VoteResultFragment.class.getSimpleName());
      dismiss();
      return;
    }

    // The editable menu group is visible only when the post's creator id equals the stored user
    // id.
    boolean editable = post.creatorId() == mPreferencesHelper.getMyUserId();
    mToolbar.getMenu().setGroupVisible(R.id.editable, editable);

    SpanUtil.setClickSpanListener(mTitleText);
    mCommonViewBinder.showStickers(mPost.spannable(), mTitleText);

    if (mVote.options().isAddOption()) {
      mAddOptionView.setVisibility(View.VISIBLE);
    } else {
      mAddOptionView.setVisibility(View.GONE);
    }

    FileProp fileProp = mPost.file();
    // A file with a null name is treated the same as no file.
    if (fileProp == null || fileProp.name() == null) {
      mAttachmentLayout.setVisibility(View.GONE);
    } else {
      mAttachmentLayout.setVisibility(View.VISIBLE);
      mAttachmentView.setText(fileProp.displayName());
    }

    VoteOptions voteOptions = mVote.options();
    long expireTime = voteOptions.expireAt();
    // A non-positive expireAt hides the expiry line. Otherwise the value is formatted with the
    // locale's pattern and placed into the string's substitution marker.
    if (expireTime > 0) {
      mExpireText.setVisibility(View.VISIBLE);
      String expireFormat = TimeUtil.getBestDateTimePattern();
      SimpleDateFormat dateFormat = new SimpleDateFormat(expireFormat, Locale.getDefault());
      String expire = dateFormat.format(expireTime);
      mExpireText.setText(getString(R.string.terminate_at).replace("[_SUBST_1_]", expire));
    } else {
      mExpireText.setVisibility(View.GONE);
    }

    boolean anonymous = voteOptions.isAnonymous();
    boolean multiple = voteOptions.isMultiple();
    // Each of the four flag combinations is handled. The separator line shows only when both
    // labels do, and with neither flag the whole property row is hidden.
    if (anonymous && multiple) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.VISIBLE);
      mMultipleView.setVisibility(View.VISIBLE);
      mPropertyLine.setVisibility(View.VISIBLE);
    } else if (anonymous && !multiple) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.VISIBLE);
      mMultipleView.setVisibility(View.GONE);
      mPropertyLine.setVisibility(View.GONE);
    } else if (!anonymous && multiple) {
      mPropertyLayout.setVisibility(View.VISIBLE);
      mAnonymousView.setVisibility(View.GONE);
      mMultipleView.setVisibility(View.VISIBLE);
      mPropertyLine.setVisibility(View.GONE);
    } else if (!anonymous && !multiple) {
      mPropertyLayout.setVisibility(View.GONE);
    }

    // The adapter receives the vote last, after all header views reflect it.
    mAdapter.setVote(mVote);
  }

  @Override
  public void onVoteClose() {
    // Closing and deleting both end by hiding the progress dialog and dismissing the fragment.
    mProgressDialog.hide();
    dismiss();
  }

  @Override
  public void onVoteDelete() {
    mProgressDialog.hide();
    dismiss();
  }

  @Override
  public void showError(Throwable throwable) {
    mProgressDialog.hide();
    ErrorUtil.showError(getContext(), throwable);
  }

  @Override
  public void onVote() {
    // The selection is rebuilt from the model: a choice's id is sent when its voters contain the
    // current user id. For example, with user 7, choice c1 voters [3, 7] and c2 voters [5], the
    // call gets ["c1"].
    int userId = mPreferencesHelper.getMyUserId();
    List<String> choiceIds = new ArrayList<>();
    List<VoteChoice> choices = mVote.voteChoices();
    for (VoteChoice choice : choices) {
      List<Integer> voters = choice.voters();
      if (voters.contains(userId)) {
        choiceIds.add(choice.id());
      }
    }

    mPresenter.vote(mPostId, choiceIds);
  }

  @Override
  public void onShowUsers(List<Integer> users) {
    // The users are copied into a new ArrayList before being passed to the voter list dialog.
    VoteUsersFragment fragment =
        VoteUsersFragment.newInstance(mChannelId, new ArrayList<>(users));
    fragment.show(getChildFragmentManager(), VoteUsersFragment.class.getSimpleName());
  }

  @Override
  public void dismissFragmentWhenDisjoinChannel() {
    // commitAllowingStateLoss lets the removal go through even after the activity has saved its
    // state.
    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
  }

  private void openStreaming(Long postId, String name) {
    // The streaming URL for the post is opened with a VIEW intent whose MIME type comes from the
    // file name's extension.
    String url = mAccountManager.getStreamingUrlOfPostId(postId);

    Uri uri = Uri.parse(url);
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

    String ext = FileUtil.getFileExtension(name);
    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    String type = mimeTypeMap.getMimeTypeFromExtension(ext);

    // The intent is launched only when the type is known and at least one activity resolves it;
    // otherwise the MIME type dialog is shown for the URI.
    boolean canBeOpen = false;
    if (type != null) {
      intent.setDataAndType(uri, type);

      PackageManager pm = getContext().getPackageManager();
      List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      canBeOpen = !activities.isEmpty();
    }

    if (canBeOpen) {
      getContext().startActivity(intent);
    } else {
      FileUtil.showMimeTypeDialog(getContext(), uri);
    }
  }

  private void editVote() {
    EditVoteFragment fragment = EditVoteFragment.newInstance(mChannelId, mPostId);
    fragment.show(getChildFragmentManager(), EditVoteFragment.class.getSimpleName());
  }

  private void closeVote() {
    mPresenter.closeVote(mPostId);
  }

  private void deleteVote() {
    // Deletion needs confirmation. Only the positive button calls the presenter, and cancel just
    // closes the alert.
    new AlertDialog.Builder(getContext())
        .setMessage(R.string.warn_del_vote)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            mPresenter.deleteVote(mPostId);
          }
        })
        .setNegativeButton(R.string.str_cancel, null)
        .show();
  }

  public interface Callbacks {}
}
