/*
 * Shows a channel's pinned-post, file and URL pages as a tab strip tied to a pager, and leaves out
 * the URL page for encrypted channels. onCreate reads the channel id and starting tab, lets a
 * saved pager position override that tab, and picks the tab title resources by subscribe API
 * support. showChannel builds the adapter. On each page change it sends the host a pane title,
 * plus either the file menu or an empty menu, through Callbacks.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.mvpview.TabPostMvpView;
import com.zalvono.dschat.ui.presenter.TabPostPresenter;
import com.zalvono.dschat.util.KeyboardUtil;

import javax.inject.Inject;

public class TabPostFragment extends BaseFragment implements
    TabPostMvpView {

  public static final String TAG = TabPostFragment.class.getSimpleName();

  private static final String KEY_POSITION = "position";

  /**
   * Title string ids indexed by tab position. The field is static, so every instance shares it and
   * each onCreate overwrites it.
   */
  private static int[] resId;

  public static final int TAB_POST = 0;
  public static final int TAB_FILE = 1;
  /**
   * ENC_FRAGMENT_ITEM and FRAGMENT_ITEM are page counts for encrypted and unencrypted channels,
   * not tab indexes, although ENC_FRAGMENT_ITEM shares the value 2 with TAB_URL.
   */
  public static final int ENC_FRAGMENT_ITEM = 2;
  public static final int TAB_URL = 2;
  public static final int FRAGMENT_ITEM = 3;

  @Bind(R.id.tabs)
  TabLayout mTabLayout;
  @Bind(R.id.pager)
  ViewPager mViewPager;

  private int mChannelId;
  private int mTabIndex;
  private ViewPagerAdapter mAdapter;
  private Callbacks mCallbacks;

  @Inject TabPostPresenter mPresenter;
  @Inject ApiManager mApiManager;

  public static TabPostFragment newInstance(int channelId, int type) {
    TabPostFragment instance = new TabPostFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("channelId", channelId);
    bundle.putInt("index", type);
    instance.setArguments(bundle);
    return instance;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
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
    getFragmentComponent().inject(this);

    if (savedInstanceState != null) {
      mTabIndex = savedInstanceState.getInt(KEY_POSITION, 0);
    }

    // Only the first title differs: a pinned-post title when the subscribe API is supported, and a
    // plain post title otherwise.
    if (mApiManager.support("SYNO.Chat.Post.Subscribe", 1)) {
      resId = new int[]{
          R.string.title_pinned_post,
          R.string.file,
          R.string.url
      };
    } else {
      resId = new int[]{
          R.string.post,
          R.string.file,
          R.string.url
      };
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_post_tab, container, false);
    ButterKnife.bind(this, view);
    mPresenter.attachView(this);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPresenter.init(mChannelId);
    KeyboardUtil.hideKeyboard(getView());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    mPresenter.detachView();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mViewPager != null) {
      outState.putInt(KEY_POSITION, mViewPager.getCurrentItem());
    }
  }

  @Override
  public void showChannel(final Channel ch) {
    // The adapter takes the channel id from the Channel object rather than from the arguments, and
    // sets the page count from its encryption state.
    mAdapter = new ViewPagerAdapter(getChildFragmentManager(),
        ch.channelId(), ch.encrypted());
    mViewPager.setAdapter(mAdapter);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        mCallbacks.showPaneTitle(getString(resId[position]), true);
        // The menu is recomputed on every page change, so the file menu appears only while the
        // file tab is selected.
        invalidateMenu(ch, position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {}

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    });
    mTabLayout.setupWithViewPager(mViewPager);
    initAllTabsIcon();
    // The starting tab is used as given, both for the pager and for the title lookup in resId.
    mViewPager.setCurrentItem(mTabIndex);
    mCallbacks.showPaneTitle(getString(resId[mTabIndex]), true);
    invalidateMenu(ch, mTabIndex);
  }

  private void initAllTabsIcon() {
    // getTabAt returns null past the tab count, so on an encrypted channel the URL tab is skipped.
    TabLayout.Tab tabPost = mTabLayout.getTabAt(TAB_POST);
    if (tabPost != null) {
      tabPost.setIcon(R.drawable.tab_pinned_icon).setText(resId[TAB_POST]);
    }
    TabLayout.Tab tabFile = mTabLayout.getTabAt(TAB_FILE);
    if (tabFile != null) {
      tabFile.setIcon(R.drawable.tab_file_icon).setText(resId[TAB_FILE]);
    }
    TabLayout.Tab tabUrl = mTabLayout.getTabAt(TAB_URL);
    if (tabUrl != null) {
      tabUrl.setIcon(R.drawable.tab_url_icon).setText(resId[TAB_URL]);
    }
  }

  private void invalidateMenu(Channel ch, int position) {
    // For example, position 1 on an unencrypted channel installs the file menu, while position 1
    // on an encrypted channel, or any other position, clears the menu.
    if (position == TAB_FILE && !ch.encrypted()) {
      mCallbacks.showPanelMenu(R.menu.menu_file, new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
          if (item.getItemId() == R.id.view) {
            if (mAdapter != null && mViewPager != null) {
              // instantiateItem returns the page already held for that position or creates it
              // through getItem, which yields a FileFragment at TAB_FILE, so the cast holds; the
              // toggle runs only while that page is visible.
              FileFragment f = (FileFragment) mAdapter.instantiateItem(mViewPager, TAB_FILE);
              if (f.isVisible()) {
                f.toggleView();
              }
            }
          }
          // Every item click is reported as handled, including items other than view.
          return true;
        }
      });
    } else {
      mCallbacks.clearPanelMenu();
    }
  }

  class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private int channelId;
    private boolean isEncrypted;
    private int numItem;

    ViewPagerAdapter(FragmentManager fm, int channelId, boolean isEncrypted) {
      super(fm);
      this.channelId = channelId;
      this.isEncrypted = isEncrypted;
      // Encrypted channels get 2 pages (post, file) and others get 3, so getItem's URL case is
      // never reached for encrypted channels.
      numItem = isEncrypted ? ENC_FRAGMENT_ITEM : FRAGMENT_ITEM;
    }

    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case TAB_POST:
          return PostFragment.newInstance(channelId, isEncrypted);
        case TAB_FILE:
          return FileFragment.newInstance(channelId, isEncrypted);
        case TAB_URL:
          return UrlFragment.newInstance(channelId);
        default:
          return null;
      }
    }

    @Override
    public int getCount() {
      return numItem;
    }
  }

  public interface Callbacks {
    /**
     * Implemented by the host activity to show the pane title and to install or remove the pane's
     * toolbar menu.
     */
    void showPaneTitle(String str, boolean back);
    void showPanelMenu(int id, Toolbar.OnMenuItemClickListener listener);
    void clearPanelMenu();
  }
}
