/*
 * Dialog fragment that lists users and channels so the user can pick where to forward something.
 * Dependencies are injected in onCreate. Views are bound and the presenter attached in
 * onCreateView, and observation starts only in onActivityCreated, so presenter results always find
 * bound views. The presenter returns data through showChannels and showSelf, which fill the
 * injected adapter. The adapter and member dialog call back here, and recipient picks go on to the
 * host's Callbacks. The filter field narrows the adapter by keyword.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Recipient;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.adapter.ConversationListAdapter;
import com.zalvono.dschat.ui.mvpview.ForwardConversationsMvpView;
import com.zalvono.dschat.ui.presenter.ForwardConversationsPresenter;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.List;

import javax.inject.Inject;

public class ForwardConversationsFragment extends BaseDialogFragment implements ForwardConversationsMvpView,
        ConversationListAdapter.Callbacks, SimpleMemberFragment.Callbacks {

    private static final String TAG = ForwardConversationsFragment.class.getSimpleName();

    /**
     * The host that receives recipient additions and removals. onAttach finds it on the context or
     * on the parent fragment.
     */
    public interface Callbacks {
        void onAddRecipient(Recipient recipient);
        void onRemoveRecipient(Recipient recipient);
    }

    public static ForwardConversationsFragment newInstance() {
        ForwardConversationsFragment fragment = new ForwardConversationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Inject
    ForwardConversationsPresenter mPresenter;

    @Inject
    ConversationListAdapter mAdapter;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.filter)
    AutoCompleteTextView mFilterView;

    /**
     * Set in onAttach before any view exists, so the recipient callbacks below use it without a
     * null check.
     */
    private Callbacks mCallbacks;

    /**
     * Kept as a field because showChannels must invalidate its cached headers each time the data
     * changes.
     */
    private StickyRecyclerHeadersDecoration mStickyRecyclerHeadersDecoration;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked first. If both the activity and the parent fragment implement
        // Callbacks, the activity wins.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
        else if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        }

        // Fails fast when neither host implements Callbacks, so later calls on mCallbacks cannot
        // find it null.
        if (mCallbacks == null) {
            throw new ClassCastException(context.toString()
                    + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which uses the injected presenter and adapter.
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forward_conversations, container, false);
        ButterKnife.bind(this, view);
        mPresenter.attachView(this);
        mStickyRecyclerHeadersDecoration =
                new StickyRecyclerHeadersDecoration(mAdapter);
        mRecyclerView.addItemDecoration(mStickyRecyclerHeadersDecoration);

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(getContext(), R.drawable.divider);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        // Adapter events come to this fragment, which forwards recipient choices to mCallbacks.
        mAdapter.bind(this);
        WidgetUtil.addTextClearButton(mFilterView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView, so results arrive with the list and adapter ready.
        mPresenter.observeChannels();
        mPresenter.observeUser();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached before ButterKnife nulls the bound fields.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable editable) {
        String keyword = editable.toString();
        mAdapter.keywordChange(keyword);
    }

    // MVP APIs
    @Override
    public void showChannels(List<User> users, List<Channel> channels) {
        if (mAdapter != null) {
            mAdapter.addAll(users, channels);
        }

        // Sticky headers are cached by the decoration. Clearing them and rebinding the visible
        // rows makes the on-screen headers and rows reflect the new lists. Example: visible
        // positions 3 to 9 lead to seven notifyItemChanged calls.
        mStickyRecyclerHeadersDecoration.invalidateHeaders();
        mRecyclerView.invalidateItemDecorations();

        int first = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();
        int last = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                .findLastVisibleItemPosition();

        for (int i = first; i <= last; i++) {
            mAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void showSelf(User self) {
        // The adapter offers the anonymous option only when the user holds the "channel_anonymous"
        // privilege.
        boolean hasPermission = self.hasPrivilege("channel_anonymous");
        mAdapter.showAnonymous(hasPermission);
    }

    @Override
    public void onSelectRecipient(Recipient recipient) {
        mCallbacks.onAddRecipient(recipient);
    }

    @Override
    public void onRemoveRecipient(Recipient recipient) {
        mCallbacks.onRemoveRecipient(recipient);
    }

    @Override
    public void onShowMembers(int channelId, boolean isAnonymous) {
        // Shown through the child fragment manager, which makes this fragment the dialog's parent.
        // Its SimpleMemberFragment.Callbacks come back to the methods below.
        SimpleMemberFragment.newInstance(channelId, isAnonymous).show(
                getChildFragmentManager(), SimpleMemberFragment.class.getSimpleName());
    }

    @Override
    public void removeRecipient(Recipient recipient) {
        mAdapter.remove(recipient);
    }

    @Override
    public void onSelectChannel(int channelId) {
        // Adds every adapter recipient that is a Channel with a matching id. If nothing matches,
        // nothing changes.
        for (Recipient recipient : mAdapter.getRecipients()) {
            if (recipient instanceof Channel) {
                Channel channel = (Channel) recipient;
                if (channel.channelId() == channelId) {
                    mAdapter.add(channel);
                }
            }
        }
    }

    @Override
    public void onUnSelectChannel(int channelId) {
        // Mirrors onSelectChannel, removing matching channels instead of adding them.
        for (Recipient recipient : mAdapter.getRecipients()) {
            if (recipient instanceof Channel) {
                Channel channel = (Channel) recipient;
                if (channel.channelId() == channelId) {
                    mAdapter.remove(channel);
                }
            }
        }
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // commitAllowingStateLoss lets the removal go through even after the host's state has been
        // saved.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void showError(Throwable throwable) {
    }
}
