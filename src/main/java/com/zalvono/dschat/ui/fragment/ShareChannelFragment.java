/*
 * Shows a filterable list of channels in a dialog fragment and reports the channel the user picks
 * to a listening activity or parent fragment. The presenter pushes drawers to showDrawers, which
 * fills the injected adapter, and typing in the filter narrows that adapter. Setup needs injection
 * in onCreate, view binding and presenter attach in onCreateView, then presenter init in
 * onActivityCreated; onDestroyView detaches and unbinds. A direct pick from the list and a pick
 * made through the anonymous-invite child both forward the id and then dismiss.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Drawer;
import com.zalvono.dschat.ui.adapter.ShareChannelAdapter;
import com.zalvono.dschat.ui.mvpview.ShareChannelMvpView;
import com.zalvono.dschat.ui.presenter.ShareChannelPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.WidgetUtil;
import com.zalvono.dschat.widget.DividerItemDecoration;

import java.util.List;

import javax.inject.Inject;

public class ShareChannelFragment extends BaseDialogFragment
        implements ShareChannelMvpView,
        ShareChannelAdapter.Callbacks,
        AnonymousInviteFragment.Callbacks {
    public final static String TAG = "ShareChannelFragment";

    @Inject ShareChannelPresenter mPresenter;
    @Inject ShareChannelAdapter mAdapter;
    @Bind(com.zalvono.uiguideline.R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;
    @Bind(R.id.filter) AutoCompleteTextView mFilterView;
    private Callbacks mCallbacks;
    private int mChannelId;

    public interface Callbacks {
        void onSelectChannel(int channelId);
    }

    public static ShareChannelFragment newInstance(int channelId) {
        ShareChannelFragment fragment = new ShareChannelFragment();
        Bundle args = new Bundle();
        args.putInt("channelId", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When both the activity and the parent fragment implement Callbacks, the parent fragment
        // wins because it is assigned second; if neither does, mCallbacks stays null and a
        // selection only dismisses.
        if (context instanceof Callbacks) mCallbacks = (Callbacks) context;

        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof  Callbacks) mCallbacks = (Callbacks) parentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_DialogWhenLarge);
        // Arguments are only set by newInstance, so creating the fragment any other way leaves
        // getArguments null and this line throws.
        mChannelId = getArguments().getInt("channelId");
        getFragmentComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_channel, container, false);
        ButterKnife.bind(this, rootView);
        mPresenter.attachView(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon acts as the back key: a full down and up pair is dispatched
                // to the window's root view so the dialog handles it like a hardware back press.
                final View rootView = v.getRootView();
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
        });

        // The adapter receives the channel id before it is attached to the list.
        mAdapter.bind(mChannelId);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.divider));

        WidgetUtil.addTextClearButton(mFilterView);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here, after onCreateView has attached this view to the presenter.
        mPresenter.init();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Detaching here pairs with the attach in onCreateView, so each recreated view is attached
        // once.
        mPresenter.detachView();
        ButterKnife.unbind(this);
    }

    @OnTextChanged(value = R.id.filter, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterFilterChanged(Editable s) {
        // Strip a trailing newline before using the text as the filter
        if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
            // Deleting from the Editable fires afterTextChanged again and re-enters this method;
            // each pass removes one trailing newline until none is left. For example, "abc\n"
            // becomes "abc" and the adapter is filtered by "abc".
            s.delete(s.length() - 1, s.length());
        }

        String filter = s.toString();
        mAdapter.filter(filter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void showDrawers(List<Drawer> drawers) {
        // mAdapter is set by injection in onCreate; drawers delivered while it is null are
        // dropped.
        if (mAdapter != null) mAdapter.addAll(drawers);
    }

    @Override
    public void showError(Throwable throwable) {
        ErrorUtil.showError(getContext(), throwable);
    }

    @Override
    public void onSelectChannel(Channel channel) {
        if (mCallbacks != null)
            mCallbacks.onSelectChannel(channel.channelId());

        dismiss();
    }

    @Override
    public void onInviteAnonymous() {
        // The invite dialog is shown through the child fragment manager, so this fragment is its
        // parent fragment.
        AnonymousInviteFragment fragment = AnonymousInviteFragment.newInstance(true);
        fragment.show(getChildFragmentManager(), AnonymousInviteFragment.class.getSimpleName());
    }

    @Override
    public void onSelectChannel(int channelId) {
        if (mCallbacks != null)
            mCallbacks.onSelectChannel(channelId);

        dismiss();
    }
}
