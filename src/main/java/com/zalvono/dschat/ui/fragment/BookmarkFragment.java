/*
 * Shows a channel's bookmarked posts in a paged list and turns taps on them into jumps, downloads,
 * shares, file viewers and vote dialogs. The host must implement Callbacks. onCreateView builds
 * and binds the list but returns a progress container, and onActivityCreated puts the list into it
 * and requests the first page. The presenter answers through showPosts, updatePost, deletePost,
 * showEmpty and showError, and adapter changes are followed by showEmptyViewOrNot.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.certmanager.MyVerifyCertsManager;
import com.zalvono.dschat.baidu.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Vote;
import com.zalvono.dschat.ui.adapter.BookmarkAdapter;
import com.zalvono.dschat.ui.mvpview.BookmarkMvpView;
import com.zalvono.dschat.ui.presenter.BookmarkPresenter;
import com.zalvono.dschat.util.EndlessRecyclerViewScrollListener;
import com.zalvono.dschat.util.FileUtil;
import com.zalvono.dschat.util.VideoUtil;

import java.util.List;

import javax.inject.Inject;

public class BookmarkFragment extends BaseProgressFragment implements BookmarkMvpView, BookmarkAdapter.Callbacks,
    ImagePagerFragment.Callbacks {

  private static final String TAG = BookmarkFragment.class.getSimpleName();

  /**
   * Page size for every fetch: the first request uses offset 0 and later ones use the adapter's
   * item count, so with 50 items shown the next call is fetchPosts(channel, 50, 50).
   */
  private static final int SEARCH_LIMIT = 50;

  @Bind(com.zalvono.dschat.R.id.recycler_view) RecyclerView mRecyclerView;
  @Bind(R.id.empty_view) View mEmptyView;
  @Bind(R.id.empty_image_view) ImageView mEmptyImageView;
  @Bind(R.id.empty_text_view) TextView mEmptyTextView;

  @Inject BookmarkPresenter mPresenter;
  @Inject BookmarkAdapter mAdapter;
  @Inject AccountManager mAccountManager;
  @Inject PreferencesHelper mPreferencesHelper;

  private Callbacks mCallbacks;
  /**
   * Stays 0 when no arguments were given; it also decides which presenter updates and deletions
   * apply, and it is passed to every dialog opened here.
   */
  private int mChannelId;
  /**
   * When true, pictures skip the image pager and streamed media takes the encrypted path in
   * onOpen.
   */
  private boolean mEncrypted;

  /**
   * Holds the inflated bookmark layout until onActivityCreated passes it to setContentView.
   */
  private View mView;

  public BookmarkFragment() {
    // Required empty public constructor
  }

  public interface Callbacks {
    void onJump(int channelId, long postId);
    /**
     * Chosen by onJump when the post has a non-zero parent different from itself; that parent is
     * passed as rootId.
     */
    void onJump(int channelId, long postId, long rootId);
  }

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @return A new instance of fragment BookmarkFragment.
   */
  public static BookmarkFragment newInstance(int channelId, boolean encrypted) {
    BookmarkFragment fragment = new BookmarkFragment();
    Bundle args = new Bundle();
    args.putInt("channelId", channelId);
    args.putBoolean("encrypt", encrypted);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    // Failing at attach time surfaces a missing Callbacks implementation before any jump is
    // attempted.
    if (context instanceof Callbacks) {
      mCallbacks = (Callbacks) context;
    } else {
      throw new ClassCastException(context.toString()
          + " must implement " + TAG + ".Callbacks");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    if (args != null) {
      mChannelId = args.getInt("channelId");
      mEncrypted = args.getBoolean("encrypt");
    }

    setHasOptionsMenu(true);
    // Injection must happen before onCreateView, which uses mPresenter and mAdapter straight away.
    getFragmentComponent().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    mView = inflater.inflate(com.zalvono.dschat.R.layout.fragment_bookmark, container, false);
    ButterKnife.bind(this, mView);

    mPresenter.attachView(this);

    mRecyclerView.setAdapter(mAdapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    mRecyclerView.setLayoutManager(layoutManager);
    // Only forward paging exists: onPrev does nothing.
    mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener() {

      @Override
      public void onPrev() {}

      @Override
      public void onNext() {
        mPresenter.fetchPosts(mChannelId, mAdapter.getItemCount(), SEARCH_LIMIT);
      }
    });

    // The progress container is shown first; the bookmark view is set as its content later
    return inflater.inflate(com.zalvono.dschat.R.layout.fragment_progress, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The kept layout becomes the progress container's content, then the first page is requested
    // while progress shows until a presenter callback hides it.
    setContentView(mView);
    mPresenter.fetchPosts(mChannelId, 0, SEARCH_LIMIT);

    showProgress();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // After unbind the bound fields are null, so showEmptyViewOrNot would fail if a presenter
    // callback arrived later.
    mPresenter.detachView();
    ButterKnife.unbind(this);
    mView = null;
  }

  @Override
  public void showPosts(List<Post> posts) {
    hideProgress(false);
    // A null list adds nothing but still hides the progress indicator and refreshes the empty
    // view.
    if (posts != null) {
      mAdapter.addAll(posts);
    }

    showEmptyViewOrNot();
  }

  @Override
  public void updatePost(Post post) {
    // Posts from other channels leave the adapter untouched, though the empty view is still
    // recomputed.
    if (post.channelId() == mChannelId)
      mAdapter.updatePost(post);

    showEmptyViewOrNot();
  }

  @Override
  public void deletePost(int channelId, long postId) {
    if (channelId != mChannelId)
      return;

    mAdapter.remove(postId);
    showEmptyViewOrNot();
  }

  @Override
  public void showEmpty() {
    hideProgress(true);
  }

  @Override
  public void showError(Throwable e) {
    hideProgress(true);
  }

  @Override
  public void onJump(int channelId, long postId, long parentId) {
    // A parent of 0 or equal to the post itself means a root post: onJump(3, 12, 12) calls
    // onJump(3, 12), while onJump(3, 12, 7) forwards 7 as rootId.
    if (parentId != 0 && postId != parentId)
      mCallbacks.onJump(channelId, postId, parentId);
    else
      mCallbacks.onJump(channelId, postId);
  }

  @Override
  public void onRemoveBookmark(long postId) {
    mPresenter.unstar(postId);
    showEmptyViewOrNot();
  }

  @Override
  public void onDownload(Post post) {
    FileProp prop = post.file();
    // Posts without an attached file do nothing, here and in onShare.
    if (prop == null)
      return;

    FragmentManager fm = getFragmentManager();
    // Download shows mode 1 through getFragmentManager, while onShare adds a mode 2 instance to
    // the child manager.
    DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 1);
    fragment.show(fm, DownloadFragment.class.getSimpleName());
  }

  @Override
  public void onShare(Post post) {
    FileProp prop = post.file();
    if (prop == null)
      return;

    DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, post.postId(), prop.name(), 2);

    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.add(fragment, DownloadFragment.class.getSimpleName());
    // Allows the add even after the host's state has been saved, at the cost of losing it on
    // restore.
    transaction.commitAllowingStateLoss();
  }

  @Override
  public void onOpen(long postId, long fileId, String fileName, boolean useThumbnail, int nodeType) {
    FragmentManager fm = getChildFragmentManager();
    // Checked in order: unencrypted picture opens the pager, streamable file goes through the
    // cases below, anything else, including an encrypted non-streamable picture, opens the
    // download dialog.
    if (FileUtil.isPicture(fileName) && !mEncrypted) {
      ImagePagerFragment fragment = ImagePagerFragment.newInstance(mChannelId, postId, fileId, nodeType, "bookmark", "search");
      fragment.show(fm, ImagePagerFragment.class.getSimpleName());
    } else if (FileUtil.isStreaming(fileName))  {
      // The cache check runs before the encryption check, so a cached video opens from the
      // download dialog even in an encrypted channel.
      if (VideoUtil.ExistInDownloadCache(postId, mAccountManager)) {
        DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, postId, fileName, false);
        fragment.show(fm, DownloadFragment.class.getSimpleName());
      } else if (mEncrypted) {
        VideoUtil.handleEncryptedStreaming(getActivity(), fm, postId, fileName, mChannelId, mPreferencesHelper);
      } else {
        // The certificate handler is used only when the saved input field is HTTPS and the
        // certificate manager rejects the certificate; otherwise the stream opens directly.
        if (mPreferencesHelper.getInputField().isHttps && !MyVerifyCertsManager.getInstance().isLegalCertificate()) {
          VideoUtil.handleIllegalCertificateStreaming(getActivity(), fm, postId, fileName, mChannelId, mPreferencesHelper);
        } else {
          VideoUtil.openStreaming(getContext(), mAccountManager, postId, fileName);
        }
      }
    } else {
      DownloadFragment fragment = DownloadFragment.newInstance(mChannelId, postId, fileName, useThumbnail);
      fragment.show(fm, DownloadFragment.class.getSimpleName());
    }
  }

  @Override
  public void onClickUnsafeUrl(Post post) {
    // The post is not used; a null positive listener means OK just closes the warning.
    new AlertDialog.Builder(getContext())
        .setTitle(com.zalvono.dschat.R.string.unsafe_website_title)
        .setMessage(com.zalvono.dschat.R.string.unsafe_website_desc)
        .setPositiveButton(com.zalvono.dschat.R.string.str_ok, null)
        .show();
  }

  @Override
  public void onShowVote(Post post) {
    Vote vote = post.prop().vote();
    if (vote.isOpen()) {
      VoteFragment voteFragment = VoteFragment.newInstance(mChannelId, post.postId());
      voteFragment.show(getChildFragmentManager(), VoteFragment.class.getSimpleName());
    } else if (vote.isClose()) {
      VoteResultFragment voteResultFragment = VoteResultFragment.newInstance(mChannelId, post.postId());
      voteResultFragment.show(getChildFragmentManager(), VoteResultFragment.class.getSimpleName());
    }
  }

  private void showEmptyViewOrNot() {
    // Needs the bound views, so it is valid only between onCreateView and onDestroyView; the empty
    // image and text are reset each time the list is empty.
    if (mAdapter.getItemCount() > 0) {
      mEmptyView.setVisibility(View.GONE);
    } else {
      mEmptyImageView.setImageResource(com.zalvono.dschat.R.drawable.empty_bookmark);
      mEmptyTextView.setText(getString(com.zalvono.dschat.R.string.no_bookmark_available));
      mEmptyView.setVisibility(View.VISIBLE);
    }
  }
}
