/*
 * Shows a dialog in which the user picks channels and direct-message recipients and forwards one
 * post to them. Two child tab pages, channels and conversations, report picks through callbacks
 * that land in the chip adapter shown in a horizontal strip. Each change goes through
 * onSelectChannelChange, which syncs the forward menu item, the strip's visibility and the toolbar
 * title. The forward menu hands the post id and the chosen recipients to the presenter behind a
 * cancellable progress dialog, and the presenter answers through onForwardSuccess or showError.
 * Views and presenter are bound in onCreateView and released in onDestroyView.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.SelectChangeEvent;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.ui.adapter.RecipientChipAdapter;
import com.zalvono.dschat.ui.mvpview.TabForwardMvpView;
import com.zalvono.dschat.ui.presenter.TabForwardPresenter;
import com.zalvono.dschat.util.ErrorUtil;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class TabForwardFragment extends BaseDialogFragment implements TabForwardMvpView,
        ForwardChannelsFragment.Callbacks, ForwardConversationsFragment.Callbacks,
        RecipientChipAdapter.Callbacks, SimpleMemberFragment.Callbacks {
    public static final String TAG = "TabForwardFragment";
    /**
     * Bundle key for the selected tab index; it is read back in onActivityCreated with 0 as the
     * default.
     */
    private static final String KEY_POSITION = "position";

    @Inject TabForwardPresenter mPresenter;
    @Inject ApiManager mApiManager;
    @Inject RecipientChipAdapter mSelectAdapter;
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.tabs) TabLayout mTabLayout;
    @Bind(R.id.recycler_layout) RelativeLayout mRecyclerLayout;
    @Bind(R.id.pager) ViewPager mViewPager;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    /**
     * Read from the "postId" argument; stays 0 when the fragment was created without arguments.
     */
    private long mPostId;
    /**
     * May stay null, in which case a successful forward only closes the dialog.
     */
    private Callbacks mCallbacks;
    private MenuItem mForwardMenu;

    private ForwardChannelsFragment mForwardChannelsFragment;
    private ForwardConversationsFragment mForwardConversationsFragment;
    private ProgressDialog mProgressDialog;

    /**
     * Storing the id in the arguments bundle lets it come back when the system recreates the
     * fragment; the plain constructor leaves mPostId at 0.
     */
    public static TabForwardFragment newInstance(long postId) {
        TabForwardFragment fragment = new TabForwardFragment();
        Bundle args = new Bundle();
        args.putLong("postId", postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }

        // The parent fragment is checked second, so when both it and the activity implement
        // Callbacks the parent wins.
        Fragment parent = getParentFragment();
        if (parent instanceof Callbacks) {
            mCallbacks = (Callbacks) parent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        Bundle bundle = getArguments();

        if (bundle != null) {
            mPostId = bundle.getLong("postId");
        }

        // Injection runs before onCreateView because the presenter and chip adapter are used as
        // soon as the view is built.
        getFragmentComponent().inject(this);

        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        // Outside touches are ignored, so cancelling means pressing back, which passes "forward"
        // to the presenter's cancel.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPresenter.cancel("forward");
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_forward, container, false);
        ButterKnife.bind(this, root);

        mPresenter.attachView(this);
        // The adapter reports chip removals back here through RecipientChipAdapter.Callbacks.
        mSelectAdapter.bind(this);
        mRecyclerView.setAdapter(mSelectAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Each chip gets channel_chip_space on its right; only the chip at adapter position 0 also
        // gets channel_chip_top_space on its left, giving the strip a leading margin.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int space = getContext().getResources().getDimensionPixelSize(R.dimen.channel_chip_space);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = space;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = getContext().getResources().getDimensionPixelSize(R.dimen.channel_chip_top_space);
                }
            }
        });

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // simulate a back key press
                View root = view.getRootView();
                // Both the down and the up event are sent so the key reaches any handler as a
                // complete press.
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        mToolbar.inflateMenu(R.menu.menu_tab_forward);
        // The item is kept so onSelectChannelChange can toggle it; that method therefore needs
        // this line to have run first.
        mForwardMenu = mToolbar.getMenu().findItem(R.id.forward);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.forward:
                        forward();
                        break;
                }
                // Returns true for every item, so menu clicks never fall through to other
                // handlers.
                return true;
            }
        });

        // The pages live in the child fragment manager, nested inside this dialog, and fresh page
        // instances are made each time the view is built.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        mForwardChannelsFragment = ForwardChannelsFragment.newInstance();
        mForwardConversationsFragment = ForwardConversationsFragment.newInstance();
        // Page order matters: index 0 is channels and 1 is direct messages, which is what the
        // saved KEY_POSITION refers to.
        adapter.addFragment(mForwardChannelsFragment, getString(R.string.channels));
        adapter.addFragment(mForwardConversationsFragment, getString(R.string.direct_message));

        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab index is restored only on recreation; a first show starts on the channels page.
        if (savedInstanceState != null) {
            int pos = savedInstanceState.getInt(KEY_POSITION, 0);
            mViewPager.setCurrentItem(pos);
        }

        // Brings the menu, strip and title in line with the adapter's current contents, for
        // example disabling forward while nothing is selected.
        onSelectChannelChange();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mViewPager is null once ButterKnife.unbind has run, so the position is saved only while
        // the view exists.
        if (mViewPager != null) {
            outState.putInt(KEY_POSITION, mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
        // Dismissing here keeps the progress dialog from outliving the fragment's view.
        mProgressDialog.dismiss();
        ButterKnife.unbind(this);
    }

    private void forward() {
        List<Recipient> recipients = mSelectAdapter.getRecipients();
        // With nothing selected the call is ignored and no dialog or request starts.
        if (recipients.size() == 0) {
            return;
        }

        mProgressDialog.show();
        mPresenter.forward(mPostId, recipients);
    }

    @Override
    public void onForwardSuccess(List<Integer> postIdList) {
        // hide rather than dismiss keeps the progress dialog for reuse; it is dismissed for good
        // in onDestroyView.
        mProgressDialog.hide();
        // Dismissal is requested before the callback, so the listener gets the new post ids as the
        // forward screen closes.
        dismiss();

        if (mCallbacks != null) {
            mCallbacks.onForwardSuccess(postIdList);
        }
    }

    @Override
    public void showError(Throwable error) {
        mProgressDialog.hide();
        // The dialog stays open after an error, so the user can retry with the same selection.
        ErrorUtil.showError(getContext(), error);
    }

    @Override
    public void onAddChannel(Channel channel) {
        // A Channel is passed as a Recipient, so channels and direct-message recipients share one
        // chip list.
        addRecipient(channel);
    }

    @Override
    public void onRemoveChannel(Channel channel) {
        removeRecipientFromAdapter(channel);
    }

    @Override
    public void onAddRecipient(Recipient recipient) {
        addRecipient(recipient);
    }

    @Override
    public void onRemoveRecipient(Recipient recipient) {
        removeRecipientFromAdapter(recipient);
    }

    private void addRecipient(Recipient recipient) {
        mSelectAdapter.add(recipient);
        onSelectChannelChange();
    }

    @Override
    public void removeRecipient(Recipient recipient) {
        removeRecipientFromAdapter(recipient);
        EventBus.getDefault().post(SelectChangeEvent.recipientRemove(recipient));
    }

    @Override
    public void showMembers(Channel channel) {
        // Opens the channel's member list as a nested dialog in the child fragment manager, tagged
        // with SimpleMemberFragment's simple class name.
        SimpleMemberFragment.newInstance(channel.channelId(), true)
                .show(getChildFragmentManager(), SimpleMemberFragment.class.getSimpleName());
    }

    @Override
    public void onSelectChannel(int channelId) {

    }

    @Override
    public void onUnSelectChannel(int channelId) {
        // Finds the selected Channel with the given id and removes it through removeRecipient,
        // which also broadcasts the change.
        List<Recipient> recipients = mSelectAdapter.getRecipients();
        for (Recipient recipient : recipients) {
            if (recipient instanceof Channel) {
                Channel channel = (Channel) recipient;
                if (channel.channelId() == channelId) {
                    removeRecipient(channel);
                    // Iteration ends right after removal, so the loop never continues over a list
                    // the removal may have changed.
                    break;
                }
            }
        }
    }

    private void removeRecipientFromAdapter(Recipient recipient) {
        mSelectAdapter.remove(recipient);
        onSelectChannelChange();
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // commitAllowingStateLoss lets the removal go through even after state has been saved,
        // where a plain commit would throw.
        getFragmentManager()
                .beginTransaction()
                .remove(this)
                .commitAllowingStateLoss();
    }

    /**
     * Example: with 3 chips the menu is enabled, the strip is shown and the title becomes
     * title_num_of_selected with [_SUBST_1_] replaced by "3"; with 0 chips the menu is disabled,
     * the strip is hidden and the title goes back to title_forward. Visibility changes are posted
     * to the layout's message queue rather than applied at once.
     */
    private void onSelectChannelChange() {
        int size = mSelectAdapter.getItemCount();
        if (size == 0) {
            mForwardMenu.setEnabled(false);
            mRecyclerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerLayout.setVisibility(View.GONE);
                }
            });
            mToolbar.setTitle(R.string.title_forward);
        } else {
            mForwardMenu.setEnabled(true);
            mRecyclerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerLayout.setVisibility(View.VISIBLE);
                }
            });
            String title = getString(R.string.title_num_of_selected).replace("[_SUBST_1_]", size + "");
            mToolbar.setTitle(title);
        }
    }

    /**
     * Pager adapter over a fixed, in-order list of pages; titles and fragments are appended
     * together, so index i of each list belongs to the same page, and getItem returns the stored
     * instance instead of creating one.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<CharSequence> mTitles = new ArrayList<>();
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mTitles.add(title);
            mFragmentList.add(fragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    /**
     * Implemented by the host activity or parent fragment to receive the ids of the forwarded
     * posts.
     */
    public interface Callbacks {
        void onForwardSuccess(List<Integer> postIdList);
    }
}
