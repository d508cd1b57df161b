/*
 * Shows a channel's side pane as a tab strip tied to a pager. Its pages and titles depend on
 * whether the server supports the Post.Subscribe and Post.Reminder APIs and on whether the channel
 * is encrypted. Arguments give the channel id and the starting tab, a saved pager position
 * overrides that tab, and the host must implement Callbacks to receive pane titles. The presenter
 * is attached after views are bound and detached before they are unbound, and showChannel and
 * showUnreadThreads use the bound views.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.mvpview.TabBookmarkMvpView;
import com.zalvono.dschat.ui.presenter.TabBookmarkPresenter;
import com.zalvono.dschat.util.KeyboardUtil;

import javax.inject.Inject;

public class TabBookmarkFragment extends BaseFragment implements
    TabBookmarkMvpView {

  public static final String TAG = TabBookmarkFragment.class.getSimpleName();
  private static final String KEY_POSITION = "position";

  /**
   * Tab indexes when the subscribe API is supported; the two TAB_BOOKMARK constants index the
   * two-page layout used otherwise, so both sets reuse the values 0 and 1.
   */
  public static final int TAB_THREADS = 0;
  public static final int TAB_MENTION = 1;
  public static final int TAB_REMINDER = 2;
  public static final int TAB_SCHEDULE_POST = 3;
  public static final int TAB_BOOKMARK_OLD = 0;
  public static final int TAB_BOOKMARK_NEW = 1;

  @Bind(R.id.tabs)
  TabLayout mTabLayout;
  @Bind(R.id.pager)
  ViewPager mViewPager;

  private int mChannelId;
  private int mTabIndex;

  private ViewPagerAdapter mAdapter;
  private Callbacks mCallbacks;

  @Inject
  TabBookmarkPresenter mPresenter;
  @Inject
  ApiManager mApiManager;

  /**
   * The type argument is stored under "index" and read in onCreate as the tab to open first.
   */
  public static TabBookmarkFragment newInstance(int channelId, int type) {
    TabBookmarkFragment instance = new TabBookmarkFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("channelId", channelId);
    bundle.putInt("index", type);
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement Callbacks fails here at attach time rather than later, when a
    // page is selected.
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
    Bundle bundle = getArguments();
    if (bundle != null) {
      mChannelId = bundle.getInt("channelId");
      mTabIndex = bundle.getInt("index");
    }
    setHasOptionsMenu(true);
    // Injection must happen before onActivityCreated, which uses both mPresenter and mApiManager.
    getFragmentComponent().inject(this);

    // A saved pager position wins over the argument index, so a recreated fragment reopens the tab
    // the user was on; it falls back to 0 if the key is missing.
    if (savedInstanceState != null) {
      mTabIndex = savedInstanceState.getInt(KEY_POSITION, 0);
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_post_tab, container, false);
    ButterKnife.bind(this, view);
    mPresenter.attachView(this);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPresenter.init(mChannelId);
    // New-thread observation starts only when the server supports version 1 of the subscribe API,
    // the same check that selects the four-tab layout.
    if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
      mPresenter.observeNewThreadsOrOutdatedComments(mChannelId);
    }
    KeyboardUtil.hideKeyboard(getView());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // The pager is null when no view exists. In that case no position is saved, and a later
    // restore falls back to tab 0.
    if (mViewPager != null) {
      outState.putInt(KEY_POSITION, mViewPager.getCurrentItem());
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.detachView();
    ButterKnife.unbind(this);
  }

  @Override
  public void showChannel(Channel ch) {
    Boolean hasSubscribe = mApiManager.support("SYNO.Chat.Post.Subscribe", 1);
    Boolean hasReminder = mApiManager.support("SYNO.Chat.Post.Reminder", 1);
    // The adapter captures the API support flags and the channel's encryption state, which fix the
    // number and kind of pages until showChannel builds a new adapter.
    mAdapter = new ViewPagerAdapter(getChildFragmentManager(),
        hasSubscribe, ch.encrypted(), hasReminder);
    mViewPager.setAdapter(mAdapter);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        mCallbacks.showPaneTitle(mAdapter.getPageTitleName(position), true);
      }

      @Override
      public void onPageScrollStateChanged(int state) {}

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    });
    mTabLayout.setupWithViewPager(mViewPager);
    // Tabs are decorated after setupWithViewPager, because that call creates one tab per adapter
    // page.
    initAllTabsIcon();
    // Clamps the requested tab to the last page. For example, a saved index of 3 on an encrypted
    // channel, where getCount returns 2, opens page 1.
    int tabIndex = Math.min(mTabIndex, mAdapter.getCount() - 1);
    mViewPager.setCurrentItem(tabIndex);
    mCallbacks.showPaneTitle(mAdapter.getPageTitleName(tabIndex), true);
  }

  /**
   * getTabAt returns null for indexes past the tab count, so only existing tabs get an icon and
   * title; on an encrypted channel with the four-tab indexes, only threads and bookmark are set.
   */
  private void initAllTabsIcon() {
    if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
      TabLayout.Tab tabThread = mTabLayout.getTabAt(TAB_THREADS);
      if (tabThread != null) {
        tabThread.setIcon(R.drawable.tab_threaded_icon).setText(mAdapter.getPageTitleName(TAB_THREADS));
      }
      TabLayout.Tab tabBookmark = mTabLayout.getTabAt(TAB_MENTION);
      if (tabBookmark != null) {
        tabBookmark.setIcon(R.drawable.tab_bookmark_icon).setText(mAdapter.getPageTitleName(TAB_MENTION));
      }
      TabLayout.Tab tabReminder = mTabLayout.getTabAt(TAB_REMINDER);
      if (tabReminder != null) {
        tabReminder.setIcon(R.drawable.tab_reminder_icon).setText(mAdapter.getPageTitleName(TAB_REMINDER));
      }
      TabLayout.Tab tabSchedule = mTabLayout.getTabAt(TAB_SCHEDULE_POST);
      if (tabSchedule != null) {
        tabSchedule.setIcon(R.drawable.tab_schedule_icon).setText(mAdapter.getPageTitleName(TAB_SCHEDULE_POST));
      }
    } else {
      TabLayout.Tab tabBookmark = mTabLayout.getTabAt(TAB_BOOKMARK_OLD);
      if (tabBookmark != null) {
        tabBookmark.setIcon(R.drawable.tab_bookmark_icon).setText(mAdapter.getPageTitleName(TAB_BOOKMARK_OLD));
      }
      TabLayout.Tab tabMention = mTabLayout.getTabAt(TAB_BOOKMARK_NEW);
      if (tabMention != null) {
        tabMention.setIcon(R.drawable.tab_mention).setText(mAdapter.getPageTitleName(TAB_BOOKMARK_NEW));
      }
    }
  }

  @Override
  public void showUnreadThreads(Boolean has) {
    // Only the first tab's icon changes; when no tabs exist yet, the call does nothing.
    TabLayout.Tab tabThread = mTabLayout.getTabAt(TAB_THREADS);
    if (tabThread == null) {
      return;
    }
    if (has) {
      tabThread.setIcon(R.drawable.tab_thread_notification_icon);
    } else {
      tabThread.setIcon(R.drawable.tab_threaded_icon);
    }
  }

  /**
   * The title arrays are filled with getString when the adapter is constructed, so it must be
   * created while the fragment is attached; pages themselves are built on demand through getItem.
   */
  class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] mTitles = {
        getString(R.string.threads),
        getString(R.string.bookmark),
        getString(R.string.reminder),
        getString(R.string.schedule_post)
    };
    private final String[] mOldTitles = {
        getString(R.string.bookmark),
        getString(R.string.mention_me)
    };
    private boolean mIsSupportThreadMessage;
    private boolean mIsEncrypted;
    private boolean mIsSupportReminder;

    private ViewPagerAdapter(FragmentManager fm, boolean isSupportThreadMessage
        , boolean isEncrypted, boolean isSupportReminder) {
      super(fm);
      this.mIsSupportThreadMessage = isSupportThreadMessage;
      this.mIsEncrypted = isEncrypted;
      this.mIsSupportReminder = isSupportReminder;
    }

    @Override
    public Fragment getItem(int position) {
      // Positions map to page fragments according to the active layout; positions outside that
      // layout return null.
      if (mIsSupportThreadMessage) {
        switch (position) {
          case TAB_THREADS:
            return CommentsFragment.newInstance(mChannelId, mIsEncrypted);
          case TAB_MENTION:
            return BookmarkFragment.newInstance(mChannelId, mIsEncrypted);
          case TAB_REMINDER:
            return ReminderFragment.newInstance(mChannelId);
          case TAB_SCHEDULE_POST:
            return SchedulePostFragment.newInstance(mChannelId);
          default:
            return null;
        }
      } else {
        switch (position) {
          case TAB_BOOKMARK_OLD:
            return BookmarkFragment.newInstance(mChannelId, mIsEncrypted);
          case TAB_BOOKMARK_NEW:
            return MentionFragment.newInstance(mChannelId);
          default:
            return null;
        }
      }
    }

    /**
     * Worked counts: with subscribe, reminder and an unencrypted channel there are 4 pages. With
     * subscribe but an encrypted channel or no reminder there are 2 (threads, bookmark). Without
     * subscribe, an encrypted channel gets 1 (bookmark) and any other channel gets 2.
     */
    @Override
    public int getCount() {
      // reminder and scheduled-post tabs are only shown for unencrypted channels
      if (mIsSupportThreadMessage) {
        if (mIsEncrypted || !mIsSupportReminder) {
          return 2;
        }
        return 4;
      } else {
        if (mIsEncrypted) {
          return 1;
        }
        return 2;
      }
    }

    /**
     * Indexes the active layout's title array directly, so position must be below 4 with subscribe
     * support and below 2 without.
     */
    private String getPageTitleName(int position) {
      if (mIsSupportThreadMessage) {
        return mTitles[position];
      } else {
        return mOldTitles[position];
      }
    }
  }

  /**
   * Implemented by the host activity; both calls here pass true as back.
   */
  public interface Callbacks {
    void showPaneTitle(String str, boolean back);
  }
}
