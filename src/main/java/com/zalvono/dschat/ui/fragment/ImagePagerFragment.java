/*
 * Full-screen dialog that pages through image posts around a starting post. Arguments are read in
 * onCreate, and onActivityCreated starts the first fetch. The presenter answers through showPosts,
 * which drops duplicates and grows mPosts at the head or tail for the adapter to show. Swiping to
 * the first or last page asks for more in that direction, unless the method forbids paging, that
 * end is exhausted, or a fetch is pending. Tapping an image toggles the toolbar and system bars.
 * The menu hands the current post to the parent fragment's Callbacks.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.ui.adapter.ImagePagerAdapter;
import com.zalvono.dschat.ui.mvpview.ImagePagerMvpView;
import com.zalvono.dschat.ui.presenter.ImagePagerPresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ImagePagerFragment extends BaseDialogFragment implements ImagePagerMvpView,
															 ImagePagerAdapter.Callback {
	public interface Callbacks {
		void onDownload(Post post);
		void onShare(Post post);
	}

	/**
	 * NORMAL shows the toolbar and system bars, and FULL hides both. onImageClick switches between
	 * them.
	 */
	enum ShowMode {
		NORMAL,
		FULL
	}

	/**
	 * Possible values for the type and method arguments. onPageSelected compares mMethod against
	 * LIST, LIST_ONE and REMINDER_LIST.
	 */
	public static final String BOOKMARK = "bookmark";
	public static final String FILE = "file";
	private static final String TAG = ImagePagerFragment.class.getSimpleName();
	public static final String LIST  = "list";
	public static final String LIST_ONE = "list_one";
	public static final String POST = "post";
	public static final String REMINDER_LIST = "reminder_list";
	public static final String SEARCH = "search";
	public static final String THREADING = "threading";
    /**
     * The same flags that setupShowMode applies for FULL mode.
     */
    static final int IMMERSIVE_UI_OPTIONS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
		| View.SYSTEM_UI_FLAG_FULLSCREEN
		| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	/**
	 * Count passed to the presenter for each page fetch.
	 */
	private static final int LIMIT = 50;

	@Inject
	ImagePagerPresenter mPresenter;
	@Inject
	AccountManager mAccountManager;

	@Bind(R.id.view_pager)
	ViewPager mViewPager;
	@Bind(com.zalvono.uiguideline.R.id.toolbar)
	Toolbar mToolbar;

	private Callbacks mCallbacks;
	private int mChannelId;
	/**
	 * Updated as pages change, so each later fetch is anchored on the post currently shown.
	 */
	private Long mPostId;
	private Long mThreadId;
	/**
	 * Grown in place by addPostsToHead and addPostsToTail, which then notify the adapter built
	 * from it.
	 */
	private List<Post> mPosts;
	private int mSearchIndex;
	private String mType;
	private ShowMode mShowMode = ShowMode.NORMAL;
	private ImagePagerAdapter mAdapter;
	private String mMethod;
	/**
	 * True while a fetch is pending, from each fetch call until showPosts runs. It stops
	 * overlapping page requests.
	 */
	private Boolean mBoolIsLoading = false;
	/**
	 * The stop flags are set once a fetch at that end brings nothing new, which ends paging there
	 * for good.
	 */
	private Boolean mBoolStopLoadMoreHead = false;
	private Boolean mBoolStopLoadMoreTail = false;

	private View mView;

	public static ImagePagerFragment newInstance(int channelId, Long postId, Long threadId, String method) {
		// Search index 0 and a null type.
		return newInstance(channelId, postId, threadId, 0, null, method);
	}

	public static ImagePagerFragment newInstance(int channelId, Long postId, Long threadId, int searchIndex, String type, String method) {
		ImagePagerFragment fragment = new ImagePagerFragment();
		Bundle args = new Bundle();
		args.putInt("channelId", channelId);
		// postId and threadId are unboxed by putLong, so both must be non-null.
		args.putLong("postId", postId);
		args.putLong("threadId", threadId);
		args.putInt("index", searchIndex);
		args.putString("type", type);
        args.putString("method", method);
		fragment.setArguments(args);
		return fragment;
	}

	public ImagePagerFragment() {
		// required empty constructor
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		Fragment fragment = getParentFragment();
		// Only a parent fragment that implements Callbacks is accepted. Being hosted straight by
		// an activity fails here.
		if (!(fragment instanceof Callbacks)) {
			throw new ClassCastException(fragment.toString()
				+ " must implement " + TAG + ".Callbacks");
		}
		mCallbacks = (Callbacks) fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mChannelId = bundle.getInt("channelId");
			mPostId = bundle.getLong("postId");
			mThreadId = bundle.getLong("threadId");
			// Created only when arguments exist. Later code uses mPosts without a null check.
			mPosts = new ArrayList<>();
			mSearchIndex = bundle.getInt("index");
			mType = bundle.getString("type");
			mMethod = bundle.getString("method");
		}
		setStyle(STYLE_NO_FRAME, R.style.ImageTheme);
		getFragmentComponent().inject(this);
		mPresenter.attachView(this);
	}

	@Override
	public View onCreateView(
		LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState
	) {
		mView = inflater.inflate(R.layout.fragment_image_pager, container, false);
		// The fetch starts only in onActivityCreated, so the pager and its adapter exist before
		// showPosts can run.
		ButterKnife.bind(this, mView);

		mAdapter = new ImagePagerAdapter(mPosts, mAccountManager, getActivity());
		mAdapter.bind(this);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(new OnPageChangeListener());

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts like a hardware back press by sending a back key down and up to the root
				// view.
				View rootView = view.getRootView();
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		mToolbar.setOverflowIcon(getResources().getDrawable(R.drawable.tool_more_white));
		mToolbar.inflateMenu(R.menu.menu_image_post_action);
		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// With no posts, getCurrentItem has no post to index, so the click is consumed and
				// nothing happens.
				if (mPosts.size() == 0) {
					return true;
				}
				Post post = mPosts.get(mViewPager.getCurrentItem());

				switch (item.getItemId()) {
					case R.id.image_download:
						if (mCallbacks != null) {
							mCallbacks.onDownload(post);
						}
						break;
					case R.id.image_share:
						if (mCallbacks != null) {
							mCallbacks.onShare(post);
						} else {
							if (mCallbacks != null) {
								mCallbacks.onDownload(post);
							}
						}
						break;
					default:
						break;
				}

				return true;
			}
		});

		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before the first fetch so page selections during the initial load do not start
		// paging.
		mBoolIsLoading = true;
		// The first fetch passes LIMIT for both counts. Head paging passes LIMIT and 0, and tail
		// paging passes 0 and LIMIT.
		mPresenter.fetchImagePostsIntoTail(mChannelId, mPostId, mThreadId, LIMIT, LIMIT, mSearchIndex, mType, mMethod);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mPresenter.detachView();
		ButterKnife.unbind(this);
	}

	@Override
	public void showPosts(List<Post> posts, Boolean boolLoadMoreToHead) {
		final List<Post> tmp = new ArrayList<>();
		// Removes posts already in mPosts. With no scheduler this runs synchronously, so tmp is
		// full before the branch below.
		Observable.from(posts)
			.filter(new Func1<Post, Boolean>() {
				@Override
				public Boolean call(Post post) {
					return !mPosts.contains(post);
				}
			})
			.subscribe(new Action1<Post>() {
				@Override
				public void call(Post post) {
					tmp.add(post);
				}
			});

		// The first batch is appended, and the pager jumps to the post the fragment was opened
		// with.
		if (mPosts.size() == 0) {
			addPostsToTail(tmp);
			setSelectedImagePosition();
		}
		else if (boolLoadMoreToHead) {
			addPostsToHead(tmp);
		}
		else {
			addPostsToTail(tmp);
		}

		// Cleared even when tmp is empty, so the next swipe to an end that is not exhausted can
		// fetch again.
		mBoolIsLoading = false;
	}

	@Override
	public void showError(Throwable throwable) {
		// Skipped when the fragment is no longer attached. Otherwise any button on the error
		// dialog dismisses this dialog.
		if (getContext() == null) {
			return;
		}

		ErrorUtil.showError(getContext(), throwable,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	@Override
	public void dismissFragmentWhenDisjoinChannel() {
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public void onImageClick() {
		// The mode flips first, then the toolbar and system UI are set to match it.
		toggleShowMode();
		setupShowMode();
	}

	private void toggleShowMode() {
		if (mShowMode == ShowMode.NORMAL) {
			mShowMode = ShowMode.FULL;
		}
		else if (mShowMode == ShowMode.FULL) {
			mShowMode = ShowMode.NORMAL;
		}
	}

	private void setupShowMode() {
		if (mShowMode == ShowMode.FULL) {
			mToolbar.setVisibility(View.GONE);
			mView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
		else if (mShowMode == ShowMode.NORMAL) {
			mToolbar.setVisibility(View.VISIBLE);
			mView.setSystemUiVisibility(0);
		}
	}

    public void addPostsToHead(List<Post> posts) {
        // An empty batch marks the head exhausted. Otherwise the posts are prepended and the
        // current item moves forward by the batch size, so the same image stays on screen.
        // Example: viewing index 0, 50 new posts are prepended and the pager moves to 50.
        if (posts.size() == 0) {
            mBoolStopLoadMoreHead = true;
        }
        else {
            mPosts.addAll(0, posts);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();

                mViewPager.setCurrentItem(posts.size(), false);
            }
        }
    }

    public void addPostsToTail(List<Post> posts) {
        // An empty batch marks the tail exhausted. Otherwise the posts are appended, and the
        // current page keeps its index.
        if (posts.size() == 0) {
            mBoolStopLoadMoreTail = true;
        }
        else {
            mPosts.addAll(mPosts.size(), posts);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

	public void setSelectedImagePosition() {
		// Finds the index of mPostId with a linear search. If it is not found, the pager starts at
		// 0.
		int position = 0;
		for (int i = 0; i < mPosts.size(); i++) {
			if (mPosts.get(i).postId() == mPostId) {
				position = i;
				break;
			}
		}

		if (mPosts != null && position < mPosts.size()) {
			mViewPager.setCurrentItem(position, false);
			updateTitleAndPostId(position);
		}
	}

	private void updateTitleAndPostId(int position) {
		// Records the shown post as the anchor for the next fetch. The title is set only when the
		// post has a file.
		mPostId = mPosts.get(position).postId();
		if (mPosts != null && mPosts.get(position).file() != null) {
			mToolbar.setTitle(mPosts.get(position).file().name());
		}
	}

	private class OnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			updateTitleAndPostId(position);
			// Acts only on the first or last page with no fetch pending. REMINDER_LIST and
			// LIST_ONE never page. Head paging is only for LIST at position 0. Example: five
			// posts, method SEARCH, position 0 takes the else branch and returns, since 0 is not
			// the last index.
			if (!mBoolIsLoading && (position == 0 || position == mPosts.size() - 1)) {
				if (mMethod.equals(REMINDER_LIST) ||
						mMethod.equals(LIST_ONE)) {
					return;
				}
				else if (position == 0 && mMethod.equals(LIST)) {
					if (mBoolStopLoadMoreHead) {
						return;
					} else {
						mBoolIsLoading = true;
						mPresenter.fetchImagePostsIntoHead(
							mChannelId,
							mPostId,
							mThreadId,
							LIMIT,
							0,
							mMethod
						);
					}
				}
				else {
					if (position == mPosts.size() - 1) {
						if (mBoolStopLoadMoreTail) {
							return;
						} else {
							mBoolIsLoading = true;
							mPresenter.fetchImagePostsIntoTail(
								mChannelId,
								mPostId,
								mThreadId,
								0,
								LIMIT,
								mSearchIndex,
								mType,
								mMethod
							);
						}
					} else {
						return;
					}
				}
				// Reached only when a fetch was just started, because every other path returns
				// before this line.
				Toast.makeText(getActivity(), R.string.loading, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
