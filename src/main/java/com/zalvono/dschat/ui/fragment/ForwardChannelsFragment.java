/*
 * Shows channels from ForwardChannelsPresenter in a filterable list and reports each choice to its
 * host. The presenter is attached when the view is built and starts observing channels once the
 * activity exists, pushing lists and removals into ChannelListAdapter. The adapter calls back here
 * on a check or an uncheck, and this fragment relays it to the Callbacks found in onAttach. Typed
 * filter text goes straight to the adapter.
 */
package com.zalvono.dschat.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.adapter.ChannelListAdapter;
import com.zalvono.dschat.ui.mvpview.ForwardChannelsMvpView;
import com.zalvono.dschat.ui.presenter.ForwardChannelsPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.WidgetUtil;

import java.util.List;

import javax.inject.Inject;

/**
 * Forward tab listing the channels a post can be forwarded to, with a name filter. Checked and
 * unchecked channels go to the host through Callbacks.
 */
public class ForwardChannelsFragment extends BaseDialogFragment implements ForwardChannelsMvpView,
        ChannelListAdapter.Callbacks {
    private static final String TAG = ForwardChannelsFragment.class.getSimpleName();

    public interface Callbacks {
        void onAddChannel(Channel channel);
        void onRemoveChannel(Channel channel);
    }

    @Inject ForwardChannelsPresenter mPresenter;
    @Inject ChannelListAdapter mAdapter;

    private Callbacks mCallbacks;

    public static ForwardChannelsFragment newInstance() {
        ForwardChannelsFragment fragment = new ForwardChannelsFragment();
        // Gives the fragment an empty argument Bundle; this class reads nothing from it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity wins over a parent fragment when both implement Callbacks. If neither
        // does, attaching fails at once rather than on the first selection, so mCallbacks is
        // non-null wherever it is used.
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        } else if (getParentFragment() instanceof Callbacks) {
            mCallbacks = (Callbacks) getParentFragment();
        } else {
            throw new ClassCastException(context.toString() + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forward_conversations, container, false);
        // Attached here and detached in onDestroyView, bracketing the view's lifetime. Observing
        // starts later, in onActivityCreated.
        mPresenter.attachView(this);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Makes this fragment the adapter's Callbacks, so its checks and unchecks arrive at
        // onSelectChannel and onRemoveChannel.
        mAdapter.bind(this);

        AutoCompleteTextView filterView = view.findViewById(R.id.filter);
        WidgetUtil.addTextClearButton(filterView);
        filterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit passes the whole current text, so emptying the field sends an empty
                // string.
                mAdapter.keywordChange(s.toString());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.observeChannels();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    @Override
    public void showChannels(List<Channel> channels) {
        // The list goes to the adapter as given; how it merges with rows already shown is decided
        // by addAll.
        mAdapter.addAll(channels);
    }

    @Override
    public void removeChannel(Channel channel) {
        mAdapter.remove(channel);
    }

    @Override
    public void onSelectChannel(Channel channel) {
        mCallbacks.onAddChannel(channel);
    }

    @Override
    public void onRemoveChannel(Channel channel) {
        mCallbacks.onRemoveChannel(channel);
    }

    @Override
    public void showError(Throwable e) {
        ErrorUtil.showError(getContext(), e);
    }
}
